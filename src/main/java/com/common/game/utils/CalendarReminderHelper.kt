/*
 * Writes reminder events into the device calendar through the CalendarContract provider and
 * deletes them again by title. scheduleReminders and deleteEventsInBackground check calendar
 * permissions and then move the provider work to a new thread. Every insert first resolves a
 * calendar id through findOrCreateCalendarId, which creates a local sync-adapter calendar when the
 * query finds no calendar rows. It then inserts the event row and uses the returned event id for a
 * reminder row. A failure at any of these steps ends the call by returning early, and the caller
 * gets no result.
 */
package com.common.game.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils

import com.blankj.utilcode.util.TimeUtils

import java.util.Calendar
import java.util.TimeZone

object CalendarReminderHelper {
    private const val CALENDARS_URI = "content://com.android.calendar/calendars"
    private const val EVENTS_URI = "content://com.android.calendar/events"
    private const val REMINDERS_URI = "content://com.android.calendar/reminders"

    /**
     * Name, account and display values for the calendar that insertCalendar creates; the account
     * name and type also go into the insert URI as query parameters.
     */
    private const val CALENDAR_NAME = "gamecal"
    private const val ACCOUNT_NAME = "gamecal@gamecal.example"
    private const val ACCOUNT_TYPE = "com.android.gamecal"
    private const val DISPLAY_NAME = "gamecal"
    /**
     * One hour in milliseconds, the fixed length of each daily reminder event.
     */
    private const val HOUR_MILLIS = (60 * 60 * 1000).toLong()

    /**
     * Fallback title, used by insertReminderEvent whenever the caller passes a null title; it is
     * mutable, so a change affects only later inserts.
     */
    var eventTitle = "【猜歌达人】提醒你签到领取现金红包啦,(如已签到可忽略)"

    /**
     * 录入日历提醒事件，加入后台运行
     */
    fun scheduleReminders(
        context: Context?,
        title: String?
    ) {
        // A null context throws at the !! before the permission check; without permissions nothing
        // is scheduled and the caller is not told.
        if (!CalendarPermissionHelper.hasCalendarPermissions(context!!)) {
            return
        }

        try {
            // The catch covers only creating and starting the thread, not failures inside
            // addDailyReminderEvents.
            Thread(Runnable {
                addDailyReminderEvents(context, title)
            }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addDailyReminderEvents(context: Context, title: String?) {
        val calendar = java.util.Calendar.getInstance()
        // Ten iterations: the first adds zero days and each later one adds one day, so a run on
        // the 5th creates events for the 5th through the 14th.
        for (i in 0..9) {
            calendar.add(java.util.Calendar.DATE, if (i < 1) 0 else 1)
            val stringDate = TimeUtils.date2String(calendar.time, "yyyy-MM-dd")
            // The date comes from the shifted calendar and the time of day is fixed, so today's
            // event is still created when 19:30 has already passed.
            val taskTime = "$stringDate 19:30:00"
            val formatTime = TimeUtils.string2Millis(taskTime)
            // Each call resolves the calendar id again, so the ten inserts also run at least ten
            // calendar queries.
            insertReminderEvent(context, formatTime, title)
        }
    }

    /**
     * 删除后台运行
     */
    fun deleteEventsInBackground(context: Context?, title: String) {
        if (!CalendarPermissionHelper.hasCalendarPermissions(context!!)) {
            return
        }
        // Deletion also runs on a new thread and is skipped when permissions are missing.
        Thread(Runnable {
            deleteEventsByTitle(context, title)
        }).start()
    }

    private fun deleteEventsByTitle(context: Context, title: String) {
        removeEventsWithTitle(context, title)
    }

    /**
     * 插入日历事件
     */
    fun insertEvent(
        context: Context?,
        startTime: Long,
        duration: String?,
        title: String?,
        description: String?
    ) {
        if (context == null) {
            return
        }
        val calId = findOrCreateCalendarId(context)
        if (calId < 0) {
            return  //添加日历失败直接返回
        }
        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title)
        event.put(CalendarContract.Events.DESCRIPTION, description)
        event.put(CalendarContract.Events.CALENDAR_ID, calId) //插入账户的id
        event.put(CalendarContract.Events.DTSTART, startTime)
        event.put(CalendarContract.Events.DURATION, duration)
        // A daily rule with COUNT=1 yields a single occurrence, and its length comes from DURATION
        // instead of DTEND.
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=1")
        event.put(CalendarContract.Events.HAS_ALARM, 1) //设置有闹钟提醒
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)

        val newEvent = context.contentResolver
            .insert(CalendarContract.Events.CONTENT_URI, event) ?: return //添加事件失败直接返回
        //事件提醒的设定
        val values = ContentValues()
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent))
        // 事件开始时提醒
        values.put(CalendarContract.Reminders.MINUTES, 0)
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        val uri = context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
            ?: return //添加事件提醒失败直接返回
    }

    private fun findOrCreateCalendarId(context: Context): Int {
        // When no calendar exists, one is inserted and its id is then read back with a second
        // query instead of using the inserted id directly.
        val calId = queryCalendarId(context)
        if (calId < 0) {
            val id = insertCalendar(context)
            return if (id >= 0L) queryCalendarId(context) else -1
        }
        return calId
    }

    private fun queryCalendarId(context: Context): Int {
        // Starts at -1, so a null or empty cursor reports no calendar.
        var calId = -1
        val cursor = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)
            ?: return -1
        try {
            // Takes the _ID of the first row of an unfiltered query over all calendars, whatever
            // account that row belongs to.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                calId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID))
            }
        } finally {
            cursor?.close()
        }

        return calId
    }

    /**
     * Creates a visible, owner-access, synced local calendar and returns its row id, or -1 when
     * the provider returns no URI.
     */
    private fun insertCalendar(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        // Holds the column-name constant, not the account value, and serves as a query parameter
        // key below.
        val account = CalendarContract.Calendars.ACCOUNT_NAME
        val event = ContentValues()
        event.put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
        event.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        event.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
        event.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, DISPLAY_NAME)
        event.put(CalendarContract.Calendars.VISIBLE, 1)
        event.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        event.put(
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.CAL_ACCESS_OWNER
        )
        event.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        event.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        event.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        event.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        // The sync-adapter flag plus account name and type on the URI let the provider accept a
        // calendar row owned by this account.
        val calendarUri: Uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(account, ACCOUNT_NAME)
            .appendQueryParameter(
                CalendarContract.Calendars.ACCOUNT_TYPE,
                ACCOUNT_TYPE
            )
            .build()

        val uri = context.contentResolver.insert(calendarUri, event)

        return if (uri == null) {
            -1L
        } else ContentUris.parseId(uri)
    }

    //插入消息提醒
    private fun insertReminderEvent(context: Context?, startTime: Long, title: String?) {
        if (context == null) {
            return
        }
        // Same calendar lookup as insertEvent; a negative id ends the call with no event.
        val calId = findOrCreateCalendarId(context)
        if (calId < 0) {
            return  //添加日历失败直接返回
        }
        var calendar = java.util.Calendar.getInstance()
        calendar.timeInMillis = startTime
        // Going through Calendar leaves start equal to startTime; end is exactly one hour later,
        // e.g. 19:30 to 20:30.
        val start = calendar.time.time
        calendar.timeInMillis = start + HOUR_MILLIS
        val end = calendar.time.time
        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title ?: eventTitle)
        event.put(CalendarContract.Events.DESCRIPTION, "签到啦")
        event.put(CalendarContract.Events.CALENDAR_ID, calId) //插入账户的id
        event.put(CalendarContract.Events.DTSTART, start)
        event.put(CalendarContract.Events.DTEND, end)
        event.put(CalendarContract.Events.HAS_ALARM, 1) //设置有闹钟提醒
        // Unlike insertEvent, the event time zone is fixed here rather than taken from the device.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")

        val newEvent = context.contentResolver
            .insert(CalendarContract.Events.CONTENT_URI, event) ?: return //添加事件失败直接返回
        //事件提醒的设定
        val values = ContentValues()
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent))
        // Unlike insertEvent, no MINUTES value is put on this reminder row.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        val uri = context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
            ?: return //添加事件提醒失败直接返回
    }

    //删除提醒
    private fun removeEventsWithTitle(context: Context?, title: String) {
        if (context == null) {
            return
        }
        // Queries every event in every calendar with no selection, so matching happens row by row
        // in the loop below.
        val eventCursor =
            context.contentResolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)
                ?: //查询返回空值
                return
        try {
            if (eventCursor.count > 0) {
                //遍历所有事件，删除标题匹配的事件
                eventCursor.moveToFirst()
                do {
                    val eventTitle =
                        eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE))
                    // An empty title matches nothing; otherwise each event whose title equals it
                    // exactly is removed, in any calendar.
                    if (!TextUtils.isEmpty(title) && title == eventTitle) {
                        val id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID))
                        val deleteUri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id.toLong())
                        val rows: Int = context.contentResolver.delete(deleteUri, null, null)
                        // A result of -1 stops the whole loop and leaves later matches in place;
                        // the finally block still closes the cursor.
                        if (rows == -1) {
                            //事件删除失败
                            return
                        }
                    }
                } while (eventCursor.moveToNext())
            }
        } finally {
            eventCursor?.close()
        }
    }
}
