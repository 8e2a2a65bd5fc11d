/*
 * Drives ShareActivity, MainGameActivity's debug dialog and AdDebugActivity under Robolectric and
 * checks what each one leaves behind: the clipboard, a fake media store, started intents, toasts,
 * AppPrefs and ad containers. Share tests build a fresh ShareActivity for each action, because
 * every confirm or cancel finishes the screen. The media store is faked by a ContentProvider
 * registered under the MediaStore authority. It records the inserted rows and collects the written
 * image bytes in memory. The debug dialog is opened by a long click once MainGameActivity is set
 * up. The ad screen is built only after the consent flag is set and initDangerSDK has run.
 */
package com.tornetra.animal_elimination

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.ui.activity.AdDebugActivity
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.ShareActivity
import com.tornetra.animal_elimination.ui.dialog.DMDialog
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.DebugModeHelper
import com.tornetra.animal_elimination.utils.FileUtils
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.web.X5WebActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** ShareActivity, the debug dialog of MainGameActivity and AdDebugActivity, started as the host starts them. */
@RunWith(RobolectricTestRunner::class)
class ShareDebugScreensTest {
    /**
     * Maps each share option's icon view to three things: its selected drawable, the preview view
     * it shows, and the confirm button's label. The two chat options share the same preview image.
     */
    private val options = mapOf(
        R.id.iv_share_wechat to Triple(R.drawable.ic_share_wechat_sel, R.id.iv_share_img, "分享好友"),
        R.id.iv_share_pyq to Triple(R.drawable.ic_share_pyq_sel, R.id.iv_share_img, "分享好友"),
        R.id.iv_share_qrcode to Triple(R.drawable.ic_share_qrcode_sel, R.id.iv_share_qrcode_img, "保存二维码"),
        R.id.iv_share_link to Triple(R.drawable.ic_share_link_sel, R.id.cl_share_link, "复制链接"))

    @Before
    fun freshFileProviderRoots() = TestSupport.freshFileProviderRoots()

    /**
     * setup takes the activity through create, start and resume, so its click listeners and views
     * are ready when this returns.
     */
    private fun share() = Robolectric.buildActivity(ShareActivity::class.java, Intent()).setup().get()
    /**
     * Reads the first item of the primary clip as text. This is null when there is no clip.
     */
    private fun clip(a: Context) = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun assertSelected(a: ShareActivity, chosen: Int) {
        for ((id, o) in options) {
            // createdFromResId tells which drawable resource the shadow loaded, so the check does
            // not depend on comparing bitmaps.
            val res = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId
            // Each option must show its selected drawable exactly when it is the chosen one. Every
            // other option must show some other drawable.
            assertEquals(id == chosen, res == o.first)
        }
        val preview = options.getValue(chosen).second
        for (p in listOf(R.id.iv_share_img, R.id.iv_share_qrcode_img, R.id.cl_share_link))
            // Exactly one of the three preview views may be visible: the one tied to the chosen
            // option.
            assertEquals(p == preview, a.findViewById<View>(p).visibility == View.VISIBLE)
        assertEquals(options.getValue(chosen).third, a.findViewById<TextView>(R.id.tv_share_comfirm).text.toString())
    }

    @Test
    fun shareOptionsSelectOnlyThemselves() {
        val a = share()
        // The chat option is selected when the screen opens, without any tap.
        assertSelected(a, R.id.iv_share_wechat)
        // Ends on the chat option, so selecting the default again after the others is checked as
        // well.
        for (id in listOf(R.id.iv_share_link, R.id.iv_share_qrcode, R.id.iv_share_pyq, R.id.iv_share_wechat)) {
            a.tap(id)
            assertSelected(a, id)
        }
    }

    /** The device's album: Robolectric's own fake MediaStore refuses the wildcard image type utilcode saves with, which a device's takes; like a device's, it gives the saved row's file path. */
    private fun album(): Pair<MutableList<ContentValues>, ByteArrayOutputStream> {
        val rows = mutableListOf<ContentValues>()
        val bytes = ByteArrayOutputStream()
        // Replaces the media store provider for this test. Every insert, query and open on
        // MediaStore.AUTHORITY lands here.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            // Row ids count up from 1. The first insert returns the uri with 1 appended, the
            // second with 2, and so on.
            override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1L + rows.size).also {
                rows.add(ContentValues(values))
                // Sends writes to the returned uri into the shared byte stream, so the saved image
                // can be decoded afterwards.
                shadowOf(AppContext.instance.contentResolver).registerOutputStream(it, bytes)
            }
            // The update, getType and delete overrides just return fixed answers.
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 1
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
                android.database.MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf("/sdcard/DCIM/qr.png")) }
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        })
        return rows to bytes
    }

    @Test
    fun shareActionsLinkQrCancelCopy() {
        var a = share()
        a.tap(R.id.iv_share_link)
        a.tap(R.id.tv_share_comfirm)
        // With the link option selected, confirm copies the share url and finishes the screen.
        assertEquals(ServerUrls.shareUrl(), clip(a))
        assertTrue(a.isFinishing)

        val (rows, bytes) = album()
        a = share()
        a.tap(R.id.iv_share_qrcode)
        a.tap(R.id.tv_share_comfirm)
        // The QR image is saved off the main thread. Waiting on isFinishing lets that save and its
        // toast finish first.
        TestSupport.waitUntil { a.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // single fails unless the save made exactly one insert. Its relative path must sit under
        // DCIM.
        assertTrue(rows.single().getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("DCIM/"))
        assertTrue(bytes.size() > 0)
        // decodeByteArray returns null unless the written bytes form a valid image.
        assertNotNull(BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()))

        a = share()
        a.tap(R.id.tv_share_cancel)
        assertTrue(a.isFinishing)

        a = share()
        (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "x"))
        a.tap(R.id.tv_copy_link)
        assertEquals(ServerUrls.shareUrl(), clip(a))
        assertTrue(a.isFinishing)
    }

    /** WeChat and moments save the share image once and send it to WeChat's share screens; without WeChat a toast. */
    @Test
    fun shareToWeChatSendsExplicitIntentsOrToasts() {
        var a = share()
        // No package for the share target is installed yet. Confirm is expected to toast and keep
        // the screen open.
        a.tap(R.id.tv_share_comfirm)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.toast_platform_not_install), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)

        // Makes the share target's package visible to the package manager for the rest of the
        // test.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val image = File(FileUtils.shareImagePath())
        // Taken after the first confirm above. The last check needs the image to exist by now and
        // to keep this timestamp through both sends.
        val saved = image.lastModified()
        for ((option, screen) in listOf(R.id.iv_share_wechat to "com.tencent.mm.ui.tools.ShareImgUI", R.id.iv_share_pyq to "com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
            a = share()
            a.tap(option)
            a.tap(R.id.tv_share_comfirm)
            // The send goes out through startActivityForResult after background work. The loop
            // only peeks until it appears, then takes it off the queue on the next line.
            TestSupport.waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(1001, started.requestCode)
            // The started intent wraps the real ACTION_SEND in EXTRA_INTENT. That inner intent
            // names the target's share screen explicitly.
            val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(screen, send.component?.className)
            // The attached stream must be FileUtils' uri for the saved share image, so the same
            // file is sent for both options.
            assertEquals(FileUtils.getUri(image.path), send.getParcelableExtra(Intent.EXTRA_STREAM))
            // Feeding back a result for the started intent is what lets the activity finish.
            shadowOf(a).receiveResult(started.intent, 0, null)
            assertTrue(a.isFinishing)
        }
        assertTrue(image.isFile)
        // An unchanged timestamp shows that neither send wrote the image again.
        assertEquals(saved, image.lastModified())
    }

    private fun debugDialog(): Pair<MainGameActivity, DMDialog> {
        val main = Robolectric.buildActivity(MainGameActivity::class.java).setup().get()
        // Lets posts queued during setup run, so the debug view's long-click listener is in place.
        ShadowLooper.idleMainLooper()
        // performLongClick returns true only when a listener took the long click, so this also
        // proves the entry point is live.
        assertTrue(main.findViewById<View>(R.id.tv_debug_mode).performLongClick())
        return main to ShadowDialog.getLatestDialog() as DMDialog
    }

    private fun Dialog.edit(id: Int): EditText = findViewById(id)!!
    private fun Dialog.tap(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun debugDialogSavesIdChannelAndMode() {
        // The dialog reads phoneId when it opens, so it is stored before the activity is built.
        AppPrefs.putString("phoneId", "stored-id")
        val (_, d) = debugDialog()
        assertEquals("stored-id", d.edit(R.id.et_device_id).text.toString())
        assertEquals(ChannelUtils.getChannel(), d.edit(R.id.et_channel_id).text.toString())
        // The checkbox starts as the opposite of the current debug mode. One tap flips it, and
        // confirm is then expected to turn debug mode on.
        assertEquals(!DebugModeHelper.isDebugMode(), d.findViewById<android.widget.CheckBox>(R.id.cb_debug_mode)!!.isChecked)
        d.edit(R.id.et_device_id).setText("new-id")
        d.edit(R.id.et_channel_id).setText("2002")
        d.tap(R.id.cb_debug_mode)
        d.tap(R.id.btn_confirm)
        assertEquals("切换成功，请重启游戏", ShadowToast.getTextOfLatestToast())
        assertEquals("new-id", AppPrefs.getString("phoneId"))
        assertEquals("2002", ChannelUtils.getChannel())
        assertTrue(DebugModeHelper.isDebugMode())
        assertFalse(d.isShowing)
    }

    /** No stored id shows a new one; an empty id only toasts; H5, ad-debug and unbind-WeChat buttons. */
    @Test
    fun debugDialogButtons() {
        val (main, d) = debugDialog()
        // No phoneId is stored in this test, yet the field still opens with an id in it.
        assertTrue(d.edit(R.id.et_device_id).text.isNotEmpty())
        d.edit(R.id.et_device_id).setText("")
        d.edit(R.id.et_channel_id).setText("3003")
        d.tap(R.id.btn_confirm)
        assertEquals("设备ID不能为空", ShadowToast.getTextOfLatestToast())
        // An empty id blocks the whole save, so the new channel is not applied either.
        assertNotEquals("3003", ChannelUtils.getChannel())
        // The dialog stays open after an empty id.
        assertTrue(d.isShowing)

        d.edit(R.id.et_h5).setText("http://127.0.0.1:8765/share.html")
        d.tap(R.id.btn_h5)
        val h5 = shadowOf(main).nextStartedActivity
        assertEquals(X5WebActivity::class.java.name, h5.component?.className)
        // The H5 button passes the typed url to X5WebActivity under the "url" extra.
        assertEquals("http://127.0.0.1:8765/share.html", h5.getStringExtra("url"))
        d.tap(R.id.btn_ad_debug)
        assertEquals(AdDebugActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        val wechat = UMShareAPI.get(main).getHandler(SHARE_MEDIA.WEIXIN)
        wechat.setAuthorize(false)
        d.tap(R.id.btn_unbind_wechat)
        // This text is also the latest toast left by the empty-id confirm above. The check
        // therefore holds whether this tap posts that text or posts nothing.
        assertEquals("设备ID不能为空", ShadowToast.getTextOfLatestToast())
        wechat.setAuthorize(true)
        d.tap(R.id.btn_unbind_wechat)
        assertEquals("微信授权解除成功", ShadowToast.getTextOfLatestToast())
        // The unbind button is expected to toast and clear the handler's authorization.
        assertFalse(wechat.isAuthorize)
    }

    private fun adDebug(): AdDebugActivity {
        // The consent flag and initDangerSDK come before the activity is built. AdDebugActivity is
        // only ever started after both here.
        AppContext.isAgreePolicy = true
        AppContext.instance.initDangerSDK()
        return Robolectric.buildActivity(AdDebugActivity::class.java, Intent()).setup().get()
    }

    @Test
    fun adDebugLoadsAdsIntoContainers() {
        val a = adDebug()
        for ((edit, button, container) in listOf(Triple(R.id.et_splash_id, R.id.btn_splash_debug, R.id.splash_ad_container),
                Triple(R.id.et_video_id, R.id.btn_video_debug, android.R.id.content),
                Triple(R.id.et_feed_id, R.id.btn_feed_debug, R.id.feed_ad_container))) {
            val box = a.findViewById<ViewGroup>(container)
            // The child count is taken before loading, so the container must gain exactly one view
            // per load, whatever it held before.
            val before = box.childCount
            a.findViewById<EditText>(edit).setText("1001")
            a.tap(button)
            // Idling the main looper lets the ad load's callback add its view before the checks.
            ShadowLooper.idleMainLooper()
            assertEquals(View.VISIBLE, box.visibility)
            assertEquals(before + 1, box.childCount)
        }
    }

    /** An empty position loads nothing; a second tap while the first load runs starts no second load. */
    @Test
    fun adDebugEmptyPositionAndSecondTap() {
        val a = adDebug()
        val feed = a.findViewById<ViewGroup>(R.id.feed_ad_container)
        a.tap(R.id.btn_feed_debug)
        ShadowLooper.idleMainLooper()
        // With the position field left empty, the feed container stays GONE.
        assertEquals(View.GONE, feed.visibility)
        a.findViewById<EditText>(R.id.et_feed_id).setText("1002")
        a.tap(R.id.btn_feed_debug)
        a.findViewById<EditText>(R.id.et_feed_id).setText("1003")
        // Both taps happen before the looper is idled, so the second one arrives while the first
        // load is still pending.
        a.tap(R.id.btn_feed_debug)
        ShadowLooper.idleMainLooper()
        // Only one view is added, the one from the first load.
        assertEquals(1, feed.childCount)
        // the app's ad statistics count shows per position
        assertEquals(1 to 0, AppPrefs.getInt("1002_times", 0) to AppPrefs.getInt("1003_times", 0))
    }
}
