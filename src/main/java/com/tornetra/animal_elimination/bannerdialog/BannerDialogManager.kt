package com.tornetra.animal_elimination.bannerdialog

import android.text.format.DateUtils
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.utils.b
import java.util.Calendar

/** The out-of-app dialog's state: the app in the foreground or since when in the background, the config switch, and each dialog type's shows and clicks of the day. */
object BannerDialogManager {
    private const val MAX_SHOWS_A_DAY = 3
    private const val MIN_BACKGROUND = 5 * DateUtils.MINUTE_IN_MILLIS
    private const val MIN_GAP = 30 * DateUtils.MINUTE_IN_MILLIS
    private val NAMES = arrayOf("体力已满", "老用户回归", "闯关领红包", "闯关领金币", "闯关任务", "午饭后", "晚饭后")

    /** The app is in the foreground. */
    var ivan = false
    /** When the app went to the background. */
    var simon = 0L
    /** Switched on by the server config (kept for the next start). */
    var jasmin: Boolean
        get() = b.samuel.samantha("banner_dialog_enabled")
        set(value) = b.samuel.samantha("banner_dialog_enabled", value)

    fun samantha() = jasmin && !AppContext.instance.isStoreCheckHide()

    @JvmStatic fun getDialogName(type: Int) = NAMES.getOrElse(type) { "未知" }

    @JvmStatic fun getShowCount(type: Int) =
        if (DateUtils.isToday(b.samuel.evelyn("banner_dialog_show_time_$type"))) b.samuel.samuel("banner_dialog_show_count_$type", 0) else 0

    @JvmStatic fun recordShow(type: Int, count: Int, time: Long) {
        b.samuel.samantha("banner_dialog_show_count_$type", count)
        b.samuel.samantha("banner_dialog_show_time_$type", time)
    }

    @JvmStatic fun saveShowTime(time: Long) = b.samuel.samantha("banner_dialog_last_show_time", time)

    @JvmStatic fun recordClick(type: Int, clicked: Boolean) =
        b.samuel.samantha("banner_dialog_click_time_$type", if (clicked) System.currentTimeMillis() else 0L)

    /**
     * The dialog type to show now, or null: only after 5 minutes in the background and 30 since the last dialog;
     * after-meal at lunch and dinner time, the return gift after a day away, else the type shown least today;
     * never a type clicked today or shown 3 times today.
     */
    fun nextType(now: Long): Int? {
        if (ivan || now - simon < MIN_BACKGROUND || now - b.samuel.evelyn("banner_dialog_last_show_time") < MIN_GAP) return null
        val types = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            11, 12 -> listOf(5)
            17, 18 -> listOf(6)
            else -> if (now - simon > DateUtils.DAY_IN_MILLIS) listOf(1) else listOf(0, 2, 3, 4)
        }
        return types.filter { getShowCount(it) < MAX_SHOWS_A_DAY && !DateUtils.isToday(b.samuel.evelyn("banner_dialog_click_time_$it")) }
            .minByOrNull { getShowCount(it) }
    }
}

typealias samuel = BannerDialogManager
