/*
 * Runs NotificationService through its public start call under Robolectric and reads back the
 * foreground notification it posts. The post helper takes the recorded start intent, runs the
 * service with it, idles the main looper and returns the notification. The tests inflate the
 * notification's RemoteViews into a FrameLayout to read the texts it shows, and a hidden TextView
 * reads as null. They check the coin layout and where a tap on it leads. They then check the order
 * in which notification types follow one another across posts, and how a show time stored from an
 * earlier day changes that order.
 */
package com.tornetra.animal_elimination

import android.app.Notification
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tornetra.animal_elimination.service.NotificationService
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResidentNotificationTest {
    private val app get() = AppContext.instance

    /** Starts the service as NotificationService.start does and answers the notification it posts. */
    private fun post(config: String): Notification {
        NotificationService.start(app, JSONObject(config))
        // start only records the intent. nextStartedService takes it off the queue, so each call
        // to post sees its own start.
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1).get()
        // Gives the main looper up to one second so that work the service posted while starting
        // has run before the notification is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(service).lastForegroundNotification
    }

    /**
     * Returns null for a view that is not VISIBLE, so callers can tell which of the layout's text
     * views the notification uses.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun startPostsNotificationThatOpensTransfer() {
        app.setStoreCheckHide(false)
        val n = post("""{"gold":1200,"hasFirstWithdraw":true}""")
        // RemoteViews hold no views of their own, so apply inflates them under a FrameLayout
        // parent before they can be searched.
        val view = n.contentView.apply(app, FrameLayout(app))
        assertEquals("可立即提现0.3元", text(view, R.id.tv_notify_title))
        assertEquals("我的金币：1200", text(view, R.id.tv_notify_content))
        assertEquals("去提现", text(view, R.id.tv_confirm))
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(TransferActivity::class.java.name, tap.component?.className)
        assertEquals(NotificationService.TYPE_COIN_UNWITHDRAWN, tap.getIntExtra("notificationType", -1))
    }

    @Test
    fun typesStepThroughOncePerDayAndStoreCheckPostsNothing() {
        NotificationService.start(app, JSONObject("{}"))
        // The store check is still not hidden here, and with it start launches no service at all.
        assertNull(shadowOf(app).nextStartedService)
        app.setStoreCheckHide(false)
        val config = """{"hasTaskReward":true,"gold":100,"amount":2.5,"level":3,"totalLevel":10,"star":4,"totalStar":9,"synthesis":1.5}"""
        // All six posts use the same config. Only the type chosen for each post changes between
        // them.
        val views = (1..6).map { post(config).contentView.apply(app, FrameLayout(app)) }
        // The 7 in the third title is totalLevel 10 minus level 3. The 5 in the fourth is
        // totalStar 9 minus star 4. The sixth post shows the first type again.
        assertEquals(listOf("你有任务奖励待领取", "可提现金额：2.5元", "再闯7关领奖励", "再获得5颗星星领奖励", "今日分红：1.5元", "你有任务奖励待领取"),
            views.map { text(it, R.id.tv_notify_title) ?: text(it, R.id.tv_task_tips) })
        val bar = views[2].findViewById<ProgressBar>(R.id.pb_notify)
        // The level task's progress bar is visible and uses totalLevel as its max and level as its
        // progress.
        assertEquals(View.VISIBLE to 10, bar.visibility to bar.max)
        assertEquals(3, bar.progress)

        // Makes the level task the last type shown, one day's worth of milliseconds ago. The next
        // post is expected to show the first type, not the one after the level task.
        AppPrefs.putInt("lastNotificationType", NotificationService.TYPE_LEVEL_TASK)
        AppPrefs.putLong("lastNotificationShowTime", System.currentTimeMillis() - 86400000L)
        assertEquals("你有任务奖励待领取", text(post(config).contentView.apply(app, FrameLayout(app)), R.id.tv_task_tips))
    }
}
