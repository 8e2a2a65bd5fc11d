/*
 * Shows one ongoing custom notification whose content is chosen from a JSON config passed in
 * through start. start puts the config into an Intent extra, and onStartCommand stores it and
 * posts a delayed MSG_REFRESH to the handler. The handler's callback then runs buildRemoteViews
 * followed by showNotification. buildRemoteViews parses the config, picks a type with chooseType,
 * fills the RemoteViews, and records that type and the current time in AppPrefs, which chooseType
 * reads on the next pass. showNotification wraps the views in a foreground notification on Android
 * 8+ or a plain ongoing notification below that, always under one fixed id.
 */
package com.tornetra.animal_elimination.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.DateTimeUtils
import com.tornetra.animal_elimination.utils.AppPrefs
import java.lang.ref.WeakReference
import org.json.JSONObject

class NotificationService : Service() {
    companion object {
        /**
         * Type codes are ordered on purpose: chooseType compares the stored last type with "<", so
         * a higher code can follow a lower one on the same day but not the reverse.
         */
        const val TYPE_COIN_UNWITHDRAWN = 0
        const val TYPE_TASK_REWARD = 1
        const val TYPE_COIN_WITHDRAWN = 2
        const val TYPE_LEVEL_TASK = 3
        const val TYPE_STAR_TASK = 4
        const val TYPE_SYNTHESIS = 5
        /**
         * Initial value of notificationType before any config has been parsed; chooseType itself
         * never returns it.
         */
        const val TYPE_NONE = -1
        private const val MSG_REFRESH = 1

        /**
         * Entry point for callers; the JSONObject is serialized to a string because it travels as
         * an Intent extra and is parsed again in buildRemoteViews.
         */
        fun start(context: Context?, config: JSONObject?) {
            // Nothing is started when either argument is null or when AppContext reports
            // isStoreCheckHide.
            if (context == null || config == null || AppContext.instance.isStoreCheckHide()) {
                return
            }
            val intent = Intent(context, NotificationService::class.java)
            intent.putExtra("notifyConfig", config.toString())
            // From Android 8 a background start must use startForegroundService, which is why
            // showForegroundNotification calls startForeground on that path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

    /**
     * Fixed id, so each refresh replaces the existing notification instead of adding a new one.
     */
    private val notificationId = 28291
    /**
     * Held in a field so the strong reference keeps it alive while WeakHandler only holds it
     * weakly.
     */
    private val callback = object : Handler.Callback {
        override fun handleMessage(message: Message?): Boolean {
            when (message?.what) {
                MSG_REFRESH -> {
                    // Order matters: showNotification does nothing unless buildRemoteViews has
                    // left remoteViews non-null.
                    buildRemoteViews()
                    showNotification()
                }
            }
            return true
        }
    }
    /**
     * Handler() with no Looper binds to the thread that constructs the service, which is the
     * thread the refresh callback then runs on.
     */
    private val handler = WeakHandler(callback)
    private var remoteViews: RemoteViews? = null
    private var notification: Notification? = null
    private var lastNotifyTime = 0L
    private var notificationType = TYPE_NONE
    private var notifyConfig = ""

    private var eventName: String? = null

    private var builder: Notification.Builder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending MSG_REFRESH so the callback does not run against a destroyed service.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBind(intent: Intent?): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId)
        // A null intent or missing extra leaves an empty config; buildRemoteViews then skips
        // building, and nothing is shown unless views exist from an earlier pass.
        notifyConfig = intent?.getStringExtra("notifyConfig") ?: ""
        // Each start posts its own refresh one second later, so several quick starts queue several
        // refreshes, each reading whatever notifyConfig holds when it runs.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000L)

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Builds the tap action that opens TransferActivity with the chosen type, then posts the
     * notification by platform version; errors while posting are printed and not rethrown.
     */
    private fun showNotification() {
        if (remoteViews != null) {
            val intent = Intent(this, TransferActivity::class.java)
            // Carries the type chosen in buildRemoteViews so the opened screen can tell which
            // notification was tapped.
            intent.putExtra("notificationType", notificationType)
            // Needed because the activity is launched from a notification rather than from an
            // existing activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("startFromNotify", true)
            // PushAutoTrackHelper hooks wrap the PendingIntent creation for the analytics SDK and
            // do not change the intent that gets built.
            PushAutoTrackHelper.hookIntentGetActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the latest notificationType is what a tap delivers.
            val contentIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            PushAutoTrackHelper.hookPendingIntentGetActivity(
                contentIntent,
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showForegroundNotification(contentIntent)
                } else {
                    showNormalNotification(contentIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Recorded only when remoteViews existed, even if posting threw inside the try block.
            lastNotifyTime = System.currentTimeMillis()
        }
    }

    /**
     * Pre-Android 8 path, which sets fields on a bare Notification instead of using a builder.
     */
    private fun showNormalNotification(contentIntent: PendingIntent) {
        notification = Notification()
        notification?.let { notification ->
            notification.tickerText = "答题大侠"
            notification.icon = R.mipmap.ic_launcher
            notification.contentView = remoteViews
            // FLAG_ONGOING_EVENT keeps the notification from being swiped away by the user.
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
            notification.contentIntent = contentIntent
            notification.priority = Notification.PRIORITY_MAX
            notification.defaults = Notification.DEFAULT_LIGHTS
            val manager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(notificationId, notification)
            PushAutoTrackHelper.onNotify(manager, notificationId, notification)
        }
    }

    /**
     * Android 8 及以上通过通知渠道以前台服务方式显示通知
     */
    private fun showForegroundNotification(contentIntent: PendingIntent) {
        // Creating a channel whose id already exists is allowed, so repeating this on every
        // refresh does not fail.
        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel =
            NotificationChannel(
                "1000",
                "答题大侠",
                NotificationManager.IMPORTANCE_HIGH
            )
        // Lights, vibration and sound are turned off so the high-importance channel posts
        // silently.
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.setSound(null, null)
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        manager.createNotificationChannel(channel)
        builder = Notification.Builder(this, "1000")
        builder?.let { builder ->
            notification = builder
                .setContentTitle("答题大侠")
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY)
                .setCustomContentView(remoteViews)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentIntent(contentIntent)
                .build()
            // Calling startForeground here, one second after start, meets the requirement that
            // follows startForegroundService, and reusing notificationId updates the same
            // foreground notification.
            startForeground(notificationId, notification)
        }
    }

    /**
     * 根据配置选择要显示的通知类型
     */
    private fun chooseType(config: JSONObject): Int {
        // opt* readers return defaults for missing keys: 0 for ints, false for booleans and NaN
        // for doubles. Because NaN > 0 is false, a missing amount or synthesis never qualifies.
        val gold = config.optInt("gold")
        val hasFirstWithdraw = config.optBoolean("hasFirstWithdraw")
        val hasTaskReward = config.optBoolean("hasTaskReward")
        val amount = config.optDouble("amount")
        val level = config.optInt("level")
        val totalLevel = config.optInt("totalLevel")
        val star = config.optInt("star")
        val totalStar = config.optInt("totalStar")
        val synthesis = config.optDouble("synthesis")
        // Highest priority and exempt from the daily record: with gold 500 and hasFirstWithdraw
        // true, type 0 is returned on every pass.
        if (gold > 0 && hasFirstWithdraw) {
            return TYPE_COIN_UNWITHDRAWN
        }
        // Both values are written by buildRemoteViews on each successful pass; before any pass
        // lastType defaults to -1, which is lower than every type.
        val isShownToday =
            DateTimeUtils.isToday(AppPrefs.getLong("lastNotificationShowTime"))
        val lastType = AppPrefs.getInt("lastNotificationType", -1)
        if (hasTaskReward) {
            // Each later candidate is taken if nothing was shown today or today's last type is
            // lower, so within one day the types move upward through the list.
            if (!isShownToday || lastType < TYPE_TASK_REWARD) {
                return TYPE_TASK_REWARD
            }
        }
        // Example: last shown today as type 1, with gold 500 and amount 0.3, gives 1 < 2, so type
        // 2 is returned.
        if (gold > 0 && amount > 0) {
            if (!isShownToday || lastType < TYPE_COIN_WITHDRAWN) {
                return TYPE_COIN_WITHDRAWN
            }
        }
        // Requires levels still remaining. With level 7 and totalLevel 10 this qualifies; with
        // level 10 and totalLevel 10 it does not.
        if (level > 0 && totalLevel > 0 && totalLevel > level) {
            if (!isShownToday || lastType < TYPE_LEVEL_TASK) {
                return TYPE_LEVEL_TASK
            }
        }

        if (star > 0 && totalStar > 0 && totalStar > star) {
            if (!isShownToday || lastType < TYPE_STAR_TASK) {
                return TYPE_STAR_TASK
            }
        }
        if (synthesis > 0) {
            if (!isShownToday || lastType < TYPE_SYNTHESIS) {
                return TYPE_SYNTHESIS
            }
        }
        // Fallback when no candidate qualifies. For example, after type 5 was shown today every
        // check fails, and type 1 is shown again regardless of hasTaskReward.
        return TYPE_TASK_REWARD
    }

    /**
     * Resets the optional views so each type only turns on the ones it fills, since each pass
     * starts from a fresh layout.
     */
    private fun hideCustomViews() {
        remoteViews?.setViewVisibility(R.id.tv_notify_title, View.GONE)
        remoteViews?.setViewVisibility(R.id.tv_notify_content, View.GONE)
        remoteViews?.setViewVisibility(R.id.pb_notify, View.GONE)
        remoteViews?.setViewVisibility(R.id.tv_task_tips, View.GONE)
    }

    /**
     * Returns null and leaves the previous remoteViews untouched when notifyConfig is empty;
     * otherwise it always replaces remoteViews with a new instance.
     */
    private fun buildRemoteViews(): RemoteViews? {
        if (!TextUtils.isEmpty(notifyConfig)) {
            remoteViews = RemoteViews(packageName, R.layout.layout_notification_custom)

            hideCustomViews()

            // JSONObject throws JSONException if notifyConfig is not valid JSON text, and nothing
            // in this method catches it.
            val config = JSONObject(notifyConfig)
            // Also stored in a field so showNotification can put it into the tap intent.
            notificationType = chooseType(config)

            when (notificationType) {
                TYPE_COIN_UNWITHDRAWN -> {
                    val gold = config.optInt("gold")
                    remoteViews?.setImageViewResource(
                        R.id.iv_nofity_icon,
                        R.mipmap.ic_notify_redpackage
                    )
                    remoteViews?.setTextViewText(R.id.tv_notify_title, "可立即提现0.3元")
                    remoteViews?.setTextViewText(R.id.tv_notify_content, "我的金币：${gold}")
                    remoteViews?.setTextViewText(R.id.tv_confirm, "去提现")
                    remoteViews?.setViewVisibility(R.id.tv_notify_title, View.VISIBLE)
                    remoteViews?.setViewVisibility(R.id.tv_notify_content, View.VISIBLE)
                    // Every branch saves its type and time here, before the notification is
                    // posted, so chooseType's daily rotation counts a type as shown even if
                    // posting fails.
                    AppPrefs.putInt(
                        "lastNotificationType",
                        TYPE_COIN_UNWITHDRAWN
                    )
                    AppPrefs.putLong(
                        "lastNotificationShowTime",
                        System.currentTimeMillis()
                    )
                    // eventName is set alongside each analytics call and keeps the most recent
                    // label.
                    eventName = "金币提现通知-未提现"
                    Analytics.trackNotificationShow("金币提现通知-未提现")
                }
                TYPE_TASK_REWARD -> {
                    remoteViews?.setTextViewText(R.id.tv_confirm, "去领取")
                    // This type shows only the tips view and keeps the layout's own icon and
                    // texts.
                    remoteViews?.setViewVisibility(R.id.tv_task_tips, View.VISIBLE)
                    AppPrefs.putInt(
                        "lastNotificationType",
                        TYPE_TASK_REWARD
                    )
                    AppPrefs.putLong(
                        "lastNotificationShowTime",
                        System.currentTimeMillis()
                    )
                    eventName = "每日任务通知-奖励未领取"
                    Analytics.trackNotificationShow("每日任务通知-奖励未领取")
                }
                TYPE_COIN_WITHDRAWN -> {
                    val amount = config.optDouble("amount")
                    val gold = config.optInt("gold")
                    remoteViews?.setImageViewResource(
                        R.id.iv_nofity_icon,
                        R.mipmap.ic_notify_redpackage
                    )
                    remoteViews?.setTextViewText(R.id.tv_notify_title, "可提现金额：${amount}元")
                    remoteViews?.setTextViewText(R.id.tv_notify_content, "我的金币：${gold}")
                    remoteViews?.setTextViewText(R.id.tv_confirm, "去提现")

                    remoteViews?.setViewVisibility(R.id.tv_notify_title, View.VISIBLE)
                    remoteViews?.setViewVisibility(R.id.tv_notify_content, View.VISIBLE)

                    AppPrefs.putInt(
                        "lastNotificationType",
                        TYPE_COIN_WITHDRAWN
                    )
                    AppPrefs.putLong(
                        "lastNotificationShowTime",
                        System.currentTimeMillis()
                    )
                    eventName = "金币提现通知-已提现"
                    Analytics.trackNotificationShow("金币提现通知-已提现")
                }
                TYPE_LEVEL_TASK -> {
                    val level = config.optInt("level")
                    val totalLevel = config.optInt("totalLevel")

                    remoteViews?.setImageViewResource(
                        R.id.iv_nofity_icon,
                        R.mipmap.ic_launcher
                    )

                    // Shows the remaining count: totalLevel 10 and level 7 give 3, while the
                    // progress bar shows 7 of 10.
                    remoteViews?.setTextViewText(
                        R.id.tv_notify_title, "再闯${totalLevel - level}关领奖励"
                    )

                    remoteViews?.setTextViewText(R.id.tv_confirm, "去玩一把")

                    remoteViews?.setProgressBar(
                        R.id.pb_notify, totalLevel, level, false
                    )
                    remoteViews?.setViewVisibility(R.id.tv_notify_title, View.VISIBLE)
                    remoteViews?.setViewVisibility(R.id.pb_notify, View.VISIBLE)

                    AppPrefs.putInt(
                        "lastNotificationType",
                        TYPE_LEVEL_TASK
                    )
                    AppPrefs.putLong(
                        "lastNotificationShowTime",
                        System.currentTimeMillis()
                    )
                    eventName = "每日任务通知-闯关任务"
                    Analytics.trackNotificationShow("每日任务通知-闯关任务")
                }

                TYPE_STAR_TASK -> {
                    val star = config.optInt("star")
                    val totalStar = config.optInt("totalStar")
                    remoteViews?.setImageViewResource(
                        R.id.iv_nofity_icon,
                        R.mipmap.ic_launcher
                    )
                    // Same pattern as the level branch, for example totalStar 30 and star 12 give
                    // 18 remaining and a bar at 12 of 30.
                    remoteViews?.setTextViewText(
                        R.id.tv_notify_title,
                        "再获得${totalStar - star}颗星星领奖励"
                    )
                    remoteViews?.setTextViewText(R.id.tv_confirm, "去玩一把")
                    remoteViews?.setProgressBar(
                        R.id.pb_notify, totalStar, star, false
                    )
                    remoteViews?.setViewVisibility(R.id.tv_notify_title, View.VISIBLE)
                    remoteViews?.setViewVisibility(R.id.pb_notify, View.VISIBLE)
                    AppPrefs.putInt(
                        "lastNotificationType",
                        TYPE_STAR_TASK
                    )
                    AppPrefs.putLong(
                        "lastNotificationShowTime",
                        System.currentTimeMillis()
                    )
                    eventName = "每日任务通知-星星任务"
                    Analytics.trackNotificationShow("每日任务通知-星星任务")
                }

                TYPE_SYNTHESIS -> {
                    val synthesis = config.optDouble("synthesis")

                    remoteViews?.setImageViewResource(
                        R.id.iv_nofity_icon,
                        R.mipmap.ic_launcher
                    )

                    remoteViews?.setTextViewText(R.id.tv_notify_title, "今日分红：${synthesis}元")
                    remoteViews?.setTextViewText(R.id.tv_notify_content, "离线收益已满")
                    remoteViews?.setTextViewText(R.id.tv_confirm, "领收益")

                    remoteViews?.setViewVisibility(R.id.tv_notify_title, View.VISIBLE)
                    remoteViews?.setViewVisibility(R.id.tv_notify_content, View.VISIBLE)

                    AppPrefs.putInt(
                        "lastNotificationType",
                        TYPE_SYNTHESIS
                    )
                    AppPrefs.putLong(
                        "lastNotificationShowTime",
                        System.currentTimeMillis()
                    )
                    eventName = "常驻通知-合成升级"
                    Analytics.trackNotificationShow("常驻通知-合成升级")
                }
                else -> {
                    // Clearing remoteViews makes showNotification skip posting for an unrecognized
                    // type.
                    remoteViews = null
                }
            }
        }
        return remoteViews
    }

    /**
     * Forwards messages to a weakly held callback, so the handler alone does not keep the callback
     * alive, and a cleared reference silently drops the message.
     */
    private class WeakHandler(callback: Handler.Callback): Handler() {
        private val callbackRef = WeakReference<Callback>(callback)

        override fun handleMessage(msg: Message) {
            callbackRef.get()?.handleMessage(msg)
        }
    }
}
