/*
 * Drives the banner dialog scheduler. Once the feature is enabled and the app is in the
 * background, a minute of looper time must start BannerDialogActivity with a type. That type
 * decides the dialog's text and logo, each display raises a per-type show count, and a tap opens
 * the game and stores a per-type click time. When the feature is off, or an activity is in the
 * foreground, nothing starts, and an unknown type leaves the layout as inflated.
 */
package com.tornetra.animal_elimination

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tornetra.animal_elimination.bannerdialog.BannerDialogActivity
import com.tornetra.animal_elimination.bannerdialog.BannerDialogManager
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.bannerdialog.BannerDialogScheduler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerDialogTest {
    private val app get() = AppContext.instance

    /** The next started activity of the app that is the banner dialog, or null. */
    private fun startedDialog(): Intent? {
        while (true) {
            // Drains the started-activity queue, so activities started ahead of the dialog, such
            // as the game screen, are consumed and gone for later checks.
            val next = shadowOf(app).nextStartedActivity ?: return null
            if (next.component?.className == BannerDialogActivity::class.java.name) return next
        }
    }

    @Test
    fun enabledDialogShowsInBackgroundAndTapOpensGame() {
        BannerDialogManager.enabled = true
        BannerDialogScheduler.start()
        // Setting up the only activity and then pausing and stopping it is what puts the app in
        // the background for the scheduler.
        Robolectric.buildActivity(TransferActivity::class.java).setup().pause().stop()
        // Advances the main looper's clock by one minute, running every scheduled check that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val intent = startedDialog()!!
        val type = intent.getIntExtra("type", -1)
        assertEquals(0, type)

        val dialog = Robolectric.buildActivity(BannerDialogActivity::class.java, intent).setup().get()
        val text = dialog.findViewById<TextView>(R.id.tv_content).text
        assertEquals("状元，你的体力值已满，快去闯关 >>", text.toString())
        assertEquals(R.mipmap.ic_banner_dialog_enery_full, shadowOf(dialog.findViewById<ImageView>(R.id.iv_type_logo).drawable).createdFromResId)
        assertEquals(1, BannerDialogManager.getShowCount(0))

        dialog.findViewById<View>(R.id.view_notify).performClick()
        assertEquals(MainGameActivity::class.java.name, shadowOf(dialog).nextStartedActivity.component?.className)
        assertTrue(dialog.isFinishing)
        // The click time is stored under a key ending in the type, here 0.
        assertTrue(AppPrefs.getLong("banner_dialog_click_time_0") > 0)
    }

    @Test
    fun disabledOrForegroundShowsNothingAndUnknownTypeKeepsLayout() {
        BannerDialogScheduler.start()
        Robolectric.buildActivity(TransferActivity::class.java).setup().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertNull(startedDialog())
        BannerDialogManager.enabled = true
        BannerDialogScheduler.start()
        // This activity stays resumed, so the app counts as in the foreground and no dialog may
        // start, even with the feature on.
        Robolectric.buildActivity(TransferActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertNull(startedDialog())

        val ctrl = Robolectric.buildActivity(BannerDialogActivity::class.java,
            Intent(app, BannerDialogActivity::class.java).putExtra("type", 9)).setup()
        val dialog = ctrl.get()
        val logo = dialog.findViewById<ImageView>(R.id.iv_type_logo)
        assertEquals("", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Type 9 has no entry, so the text stays empty and the logo is the one the layout sets.
        assertEquals(R.mipmap.ic_banner_dialog_enery_full, shadowOf(logo.drawable).createdFromResId)

        // The dialog that is already open gets a new intent, rebinds to type 4 and counts that
        // show as well.
        ctrl.newIntent(Intent(app, BannerDialogActivity::class.java).putExtra("type", 4))
        assertEquals("考考你的智力，能闯10关算我输！！", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(R.mipmap.ic_banner_dialog_pass_task, shadowOf(logo.drawable).createdFromResId)
        assertEquals(1, BannerDialogManager.getShowCount(4))

        dialog.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(dialog.isFinishing)
        assertNull(shadowOf(dialog).nextStartedActivity)
        // Closing records no click time, and 0L is what the unset key reads as.
        assertEquals(0L, AppPrefs.getLong("banner_dialog_click_time_4"))
    }
}
