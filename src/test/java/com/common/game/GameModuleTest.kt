/*
 * Exercises the shared game module under Robolectric the way the app calls it. It covers
 * permission requests and the settings round trip, calendar reminders through an in-memory
 * calendar provider, apk install and share intents, notch checks, and the web fragment that hosts
 * the game page and its bridge. System answers are driven by hand: permission results through
 * answer, network loss through the connectivity shadow, and page errors through the fragment's
 * WebViewClient.
 */
package com.common.game

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.tornetra.animal_elimination.ui.widget.CommonErrorView
import com.common.game.utils.ApkInstaller
import com.common.game.utils.CalendarReminderHelper
import com.common.game.utils.NotchUtils
import com.common.game.utils.PermissionDeniedHandler
import com.common.game.utils.PermissionRequest
import com.common.game.utils.ShareHelper
import com.common.game.web.X5WebFragment
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.TestSupport
import com.tornetra.animal_elimination.utils.PermissionRequester
import com.tornetra.animal_elimination.utils.PermissionDeniedListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import wendu.dsbridgex5.DWebView
import java.io.File
import java.util.Calendar

/** The game module's public calls (com.common.game), called as their callers call them. */
@RunWith(RobolectricTestRunner::class)
class GameModuleTest {
    private val app get() = AppContext.instance
    /**
     * Two permissions, so answer takes two booleans, in this order.
     */
    private val phone = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val calendar = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    @Before
    fun freshFileProviderRoots() = TestSupport.freshFileProviderRoots()

    /**
     * setup takes the activity through create, start and resume, so requests and fragments can run
     * on it.
     */
    private fun activity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The system's answer to the pending permission request (or settings screen) of [activity]. */
    private fun answer(activity: Activity, vararg granted: Boolean) {
        // Takes the intent the request started. For the settings screen it carries no names, so
        // the result goes back with null data.
        val asked = shadowOf(activity).nextStartedActivityForResult
        val names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        // One flag per asked name, in order: answer(a, true, false) yields the results 0 and -1,
        // the granted and denied codes. Passing fewer flags than names would throw.
        val data = names?.let {
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", it)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(it.size) { i -> if (granted[i]) 0 else -1 })
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data)
        // Delivery runs on the main looper, so the looper is drained before the caller looks at
        // results.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun permissionRequestAsTheGameActivityMakesIt() {
        val results = ArrayList<Boolean>()
        val denied = ArrayList<String>()
        val a = activity()
        val request = PermissionRequester.of(*phone).withDeniedHandler(object : PermissionDeniedListener {
            override fun onDenied(permission: Array<out String>, activity: Activity) { denied += permission }
        }).withCallback { results += it }
        // Rationale true marks phone[1] as refused but still askable.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(phone[1], true)
        request.request(a)
        answer(a, true, false) // denied, may ask again
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(phone[1], false)
        request.request(a)
        answer(a, true, false) // denied with "don't ask again"
        // The two refusals give only one false in all, and the handler sees only phone[1], never
        // the granted phone[0].
        assertEquals(listOf(false), results)
        assertEquals(listOf(phone[1]), denied)
        shadowOf(app).grantPermissions(*phone)
        request.request(a)
        assertEquals(listOf(false, true), results) // all granted: no asking
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }

    @Test
    fun deniedHandlerSettingsRoundTripAndFinishingActivity() {
        val results = ArrayList<Boolean>()
        val a = activity()
        // Rationale false makes the refusal of phone[0] final, so the handler runs and opens the
        // app's settings page.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(phone[0], false)
        PermissionRequest.of(*phone).withRationale(object : PermissionDeniedHandler() {
            override fun onDenied(permissions: Array<String>, activity: Activity) = goToSettings(activity)
        }).withCallback { results += it }.request(a)
        answer(a, false, true)
        // peek leaves the settings intent queued, so the next answer call consumes it.
        val settings = shadowOf(a).peekNextStartedActivityForResult().intent
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        shadowOf(app).grantPermissions(*phone)
        answer(a) // back from settings: asked again, now granted
        assertEquals(listOf(true), results)

        a.finish()
        // A finishing activity is not asked: the callback gets false at once, with no looper
        // idling needed.
        PermissionRequest.of(Manifest.permission.CAMERA).withCallback { results += it }.request(a)
        assertEquals(listOf(true, false), results)
    }

    /** The system calendar: rows per table, as the provider keeps them. */
    class CalendarStore : ContentProvider() {
        /**
         * Rows are keyed by the uri's first path segment, such as events, reminders or calendars.
         */
        val tables = HashMap<String, MutableList<ContentValues>>()
        private var nextId = 1L
        override fun onCreate() = true
        /**
         * Returns a copy taken under the provider's lock, the same lock insert, query and delete
         * take. Asking for a missing table adds an empty entry for it.
         */
        fun rows(table: String) = synchronized(this) { tables.getOrPut(table) { ArrayList() }.toList() }
        @Synchronized override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Ids start at 1 and are shared by all tables. Each stored row is a copy of the given
            // values with _id added.
            val id = nextId++
            tables.getOrPut(uri.pathSegments[0]) { ArrayList() }.add(ContentValues(values).apply { put("_id", id) })
            return ContentUris.withAppendedId(uri, id)
        }
        /**
         * Projection, selection and sort are ignored, so every row comes back. The columns are the
         * union of all keys, or just _id when the table is empty, and a key a row lacks reads as
         * null.
         */
        @Synchronized override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val rows = tables[uri.pathSegments[0]].orEmpty()
            val columns = rows.flatMap { it.keySet() }.distinct().ifEmpty { listOf("_id") }.toTypedArray()
            return MatrixCursor(columns).apply { rows.forEach { r -> addRow(columns.map { r.get(it) }) } }
        }
        /**
         * Deletes the one row whose _id matches the id at the end of the uri.
         */
        @Synchronized override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int =
            if (tables[uri.pathSegments[0]]!!.removeIf { it.getAsLong("_id") == ContentUris.parseId(uri) }) 1 else 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun calendarRemindersAreScheduledAddedAndDeleted() {
        // Registers the fake under the calendar provider's authority, so the helper's resolver
        // calls land in it.
        val store = Robolectric.setupContentProvider(CalendarStore::class.java, "com.android.calendar")
        shadowOf(app).grantPermissions(*calendar)
        CalendarReminderHelper.scheduleReminders(app, "sign in")
        // Scheduling runs in the background, so the test waits until all ten reminders are there.
        TestSupport.waitUntil { store.rows("reminders").size == 10 }
        assertEquals(listOf("gamecal"), store.rows("calendars").map { it.getAsString("name") })
        val starts = store.rows("events").map { Calendar.getInstance().apply { timeInMillis = it.getAsLong("dtstart") } }
        assertEquals(List(10) { "19:30" }, starts.map { "%d:%d".format(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) })
        // Consecutive starts differ by exactly 86,400,000 ms, one day, so the ten events fall on
        // ten days in a row.
        assertEquals(List(9) { 86_400_000L }, starts.zipWithNext { x, y -> y.timeInMillis - x.timeInMillis })

        // insertEvent works synchronously, so the eleventh reminder is there without waiting. PT1H
        // is a one-hour duration.
        CalendarReminderHelper.insertEvent(app, System.currentTimeMillis(), "PT1H", "one", "d")
        assertEquals(11, store.rows("reminders").size)
        CalendarReminderHelper.deleteEventsInBackground(app, "sign in") // the caller's own title
        // Only the events titled "sign in" are removed; the one added directly stays.
        TestSupport.waitUntil { store.rows("events").size == 1 }
        assertEquals("one", store.rows("events")[0].getAsString("title"))
        assertEquals(1, store.rows("calendars").size) // the app's calendar is reused
    }

    @Test
    fun calendarIsUntouchedWithoutBothPermissions() {
        val store = Robolectric.setupContentProvider(CalendarStore::class.java, "com.android.calendar")
        // Only read access is granted, so the helper must leave the provider untouched for both
        // scheduling and deleting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        CalendarReminderHelper.scheduleReminders(app, "sign in")
        CalendarReminderHelper.deleteEventsInBackground(app, CalendarReminderHelper.eventTitle)
        // Gives any background work time to run before the check.
        Thread.sleep(300)
        // Reads tables directly, because calling rows would itself add an empty entry.
        assertTrue(store.tables.isEmpty())
    }

    @Test
    fun apkInstallerStartsThePackageInstaller() {
        // The apk lies under filesDir/update, which the provider exposes under the files root seen
        // in the expected uri.
        val apk = File(app.filesDir, "update/game.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        ApkInstaller.install(apk.path, app)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A content uri from the app's FileProvider, not a file uri.
        assertEquals("content://${app.packageName}.fileprovider/files/update/game.apk", install.dataString)
        // Reading through the resolver proves the uri resolves back to the file.
        assertEquals("apk", app.contentResolver.openInputStream(install.data!!)!!.reader().readText())
        // The flag lets the installer read the uri.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun shareHelperSharesOnlyToInstalledApps() {
        val a = activity()
        // The same path that FileUtils.shareImagePath names.
        val img = File(app.filesDir, "share/share_img.png").apply { parentFile!!.mkdirs(); writeText("png") }
        val outcome = ArrayList<String>()
        val listener = object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) {}
            override fun onResult(platform: SHARE_MEDIA) { outcome += "shared $platform" }
            override fun onError(platform: SHARE_MEDIA, t: Throwable) { outcome += "error" }
            override fun onCancel(platform: SHARE_MEDIA) {}
        }
        // With no PKG_WECHAT package installed, the circle share reports through
        // OnNotInstalledListener and the QQ share shows a toast; neither starts an activity.
        ShareHelper.shareUMImageToWeChatCircle(a, UMShareAPI.get(a), UMImage(a, img), listener,
            object : ShareHelper.OnNotInstalledListener { override fun onNotInstalled() { outcome += "missing" } })
        ShareHelper.shareImageToQQ(a, img.path, "share")
        assertEquals(a.getString(R.string.toast_platform_not_install), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)

        // Once PKG_WECHAT is installed, image shares go through a chooser that wraps a send intent
        // aimed at CLS_WECHAT_IMAGE, with a readable stream uri.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = ShareHelper.PKG_WECHAT })
        ShareHelper.shareImageToWeChat(a, img.path, "share")
        val chooser = shadowOf(a).nextStartedActivityForResult
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(ShareHelper.CLS_WECHAT_IMAGE, send.component?.className)
        assertEquals("png", app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.reader().readText())
        // The web page share sends text to that package, ending with the page url.
        ShareHelper.shareWebPage(a, UMShareAPI.get(a), SHARE_MEDIA.WEIXIN, "http://127.0.0.1:8765/share.html", "T", "", null, listener)
        val web = shadowOf(a).nextStartedActivity
        assertEquals(ShareHelper.PKG_WECHAT, web.`package`)
        assertTrue(web.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://127.0.0.1:8765/share.html"))
        // File shares use a plain file uri, not a content uri.
        ShareHelper.shareFileToWeChat(a, UMShareAPI.get(a), img.path)
        assertEquals(Uri.fromFile(img), shadowOf(a).nextStartedActivity.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Only the circle share and the web page share report to the listener: first missing, then
        // a WEIXIN result.
        assertEquals(listOf("missing", "shared WEIXIN"), outcome)
    }

    @Test
    fun notchHeightFromVendorChecks() {
        val a = activity()
        // On a plain Robolectric device no notch is found, and the status bar height is positive.
        assertEquals(0, NotchUtils.getNotchHeight(a))
        assertFalse(NotchUtils.hasNotch(a))
        val statusBar = NotchUtils.getStatusBarHeight(a)
        assertTrue(statusBar > 0)
        // Turning on NotchUtils.OPPO_NOTCH_FEATURE makes a notch appear, with its height the
        // larger of 80 and the status bar height.
        shadowOf(app.packageManager).setSystemFeature(NotchUtils.OPPO_NOTCH_FEATURE, true)
        assertTrue(NotchUtils.hasNotch(a))
        assertEquals(maxOf(80, statusBar), NotchUtils.getNotchHeight(a))
        // A null activity gives 0.
        assertEquals(0, NotchUtils.getStatusBarHeight(null))
    }

    private fun hostGameWebFragment(): Triple<AppCompatActivity, X5WebFragment, DWebView> {
        val a = activity()
        val f = X5WebFragment()
        // commitNow attaches the fragment and builds its view before returning, so the web view
        // can be found at once.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        return Triple(a, f, a.findViewById(R.id.web_view))
    }

    @Test
    fun gameWebFragmentLoadsReloadsAndServesTheBridge() {
        val (a, f, web) = hostGameWebFragment()
        // Here the DWebView's view is the system WebView, whose shadow records loads, reloads and
        // evaluated scripts.
        val page = shadowOf(web.view as android.webkit.WebView)
        f.loadUrl("http://127.0.0.1:8765/game/index.html")
        // A blank url is ignored, so the last loaded url does not change.
        f.loadUrl(" ")
        assertEquals("http://127.0.0.1:8765/game/index.html", page.lastLoadedUrl)

        // Reports the network as lost to every registered callback, and the fragment answers with
        // its no-network dialog.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.btn_refresh).performClick()
        // Refresh reloads the page once and closes the dialog.
        assertEquals(1, page.reloadInvocations)
        assertFalse(dialog.isShowing)

        // The page's reload call also reloads, counted after the main looper is drained.
        web.call("reload", "{}")
        ShadowLooper.idleMainLooper()
        assertEquals(2, page.reloadInvocations)
        web.call("enableOnBackpressed", """{"enable":true}""")
        web.call("finishCocosLaunch", "{}")
        // With back presses enabled by the page and its launch finished, back is handed to the
        // page as onBackPressed() and reported as handled.
        assertTrue(f.onBackPressed())
        assertEquals("onBackPressed()", page.lastEvaluatedJavascript)
        // The page's close call finishes the activity.
        web.call("close", "{}")
        assertTrue(a.isFinishing)
        fun callbacks() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.count { it is X5WebFragment.NetworkStateCallback }
        // Exactly one NetworkStateCallback stays registered while the fragment's view exists.
        assertEquals(1, callbacks())
        a.supportFragmentManager.beginTransaction().remove(f).commitNow()
        assertEquals(0, callbacks()) // unregistered with the fragment's view
    }

    @Test
    fun gameWebFragmentShowsTheErrorViewOfAFailedLoad() {
        val (_, f, web) = hostGameWebFragment()
        val sys = web.view as android.webkit.WebView
        // Failures are fed straight into the fragment's WebViewClient, in the order start, error,
        // finish.
        val client = shadowOf(sys).webViewClient
        val url = "http://127.0.0.1:1/none.html"
        f.loadUrl(url)
        // Builds a failed request for url, where mainFrame tells whether the page itself or only a
        // resource failed.
        fun failed(mainFrame: Boolean) = client.onReceivedError(sys, object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : android.webkit.WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "unreachable"
        })
        client.onPageStarted(sys, url, null)
        failed(mainFrame = true)
        client.onPageFinished(sys, url)
        val root = f.requireView() as android.view.ViewGroup
        // The error view is a direct child of the fragment's root view, and there is exactly one.
        val error = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<CommonErrorView>().single()
        assertEquals(android.view.View.VISIBLE, error.visibility)
        // Refresh reloads the web view once.
        error.findViewById<android.view.View>(R.id.btn_refresh).performClick()
        assertEquals(1, shadowOf(sys).reloadInvocations)
        client.onPageStarted(sys, url, null)
        failed(mainFrame = false) // only a favicon failed
        client.onPageFinished(sys, url) // the reload went through
        // After a finished load with no main-frame error, the error view is hidden.
        assertEquals(android.view.View.GONE, error.visibility)
        assertTrue(TestSupport.alertReturns(sys))
    }
}
