/*
 * Drives the page's bridge methods under Robolectric by calling DWebView's dispatch entry
 * directly, with a method name and a JSON argument string. It then checks what the host did:
 * preferences, started intents, dialogs, toasts, evaluated JavaScript and rows the local stub
 * server stored. Synchronous calls return a string. Asynchronous ones collect every completion in
 * an Answers list, so a test can assert how many answers came and in what order. Work the bridge
 * posts to the main looper runs only when idle() advances it, and network-backed calls are polled
 * with TestSupport.waitUntil. load() replays the client callbacks of a real page load.
 */
package com.tornetra.animal_elimination.web

import android.Manifest
import android.app.AlertDialog
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.TestSupport
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.utils.DeviceInfo
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import wendu.dsbridgex5.DWebView
import java.io.File
import java.time.Duration

/** The page's bridge calls, made through the DWebView's dispatch entry as the page makes them. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    /**
     * A getter, not a stored value, so each use reads AppContext.instance at that moment rather
     * than when the test object was built.
     */
    private val app get() = AppContext.instance
    /**
     * Mode 0 is MODE_PRIVATE; this is the preferences file that the bridge storage calls write and
     * that the activity flags are set in.
     */
    private val prefs get() = app.getSharedPreferences("app_prefs", 0)
    /**
     * Tests compare lastLoadedUrl against these exact strings, so any rewrite of the loaded URL
     * would fail them.
     */
    private val SHARE = "http://127.0.0.1:8765/share.html"
    private val AGREEMENT = "http://127.0.0.1:8765/agreement.html"

    /** An asynchronous call's answers: a value, null for a completion without one, "progress:" + value. */
    private class Answers : wendu.dsbridgex5.CompletionHandler {
        /**
         * Entries keep callback order; nullable so a value-less complete() stays distinct from an
         * empty-string value.
         */
        val list = ArrayList<String?>()
        override fun complete() { list.add(null) }
        override fun complete(value: String) { list.add(value) }
        /**
         * Progress updates share the list under a prefix, which status() strips before parsing.
         */
        override fun setProgressData(value: String) { list.add("progress:$value") }
    }

    /**
     * Synchronous form for methods without arguments: an empty JSON object is passed.
     */
    private fun DWebView.call(method: String): String = call(method, "{}")
    /**
     * Registers a fresh Answers as the completion handler and returns it. Anything answered at
     * once is already in list; later answers need idle() or waitUntil.
     */
    private fun DWebView.ask(method: String, arg: String = "{}") = Answers().also { call(method, arg, it) }
    /**
     * DWebView holds a platform WebView in view. Its shadow records loaded URLs, extra headers,
     * evaluated JavaScript, the client and goBack counts.
     */
    private val DWebView.sys get() = shadowOf(view as android.webkit.WebView)
    /**
     * Moves the main looper's clock forward by ms and runs what falls due; with 0 it runs only
     * tasks already due, such as bridge work posted to the UI thread.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Example: "progress:{\"status\":\"onAdLoaded\"}" gives "onAdLoaded". The JSON type is kept,
     * so numeric statuses compare equal to Int literals. A null answer throws through !!.
     */
    private fun status(answer: String?) = JSONObject(answer!!.removePrefix("progress:")).get("status")
    /**
     * Pre-order, depth-first list of a view and all its descendants; used to find dialog widgets
     * without knowing their ids.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Fails with ClassCastException if the last dialog shown is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** A returning user's start of MainGameActivity, up to the game page. */
    private fun gamePage(): Pair<org.robolectric.android.controller.ActivityController<MainGameActivity>, DWebView> {
        TestSupport.ensureServer()
        // commit writes synchronously, so the flag is stored before setup() lets the activity read
        // it.
        prefs.edit().putBoolean("isFirstInto", false).commit()
        val controller = Robolectric.buildActivity(MainGameActivity::class.java).setup()
        var web: DWebView? = null
        // The web view may not exist right after setup, so the lookup is polled until findViewById
        // returns it.
        TestSupport.waitUntil { web = controller.get().findViewById(R.id.web_view); web != null }
        return controller to web!!
    }

    /**
     * By default opens the share page; tests that follow an intent started by the bridge pass that
     * intent instead.
     */
    private fun webActivity(intent: Intent = Intent(app, X5WebActivity::class.java).putExtra("url", SHARE)) =
        Robolectric.buildActivity(X5WebActivity::class.java, intent).setup().get().let { it to it.findViewById<DWebView>(R.id.web_view) }

    /** A page load as the web view reports it to the host's client. */
    private fun load(web: DWebView, failed: Boolean, mainFrame: Boolean = true) {
        // The URL is the one the activity last loaded, so the callbacks describe the page actually
        // shown.
        val (client, view, url) = Triple(web.sys.webViewClient, web.view as android.webkit.WebView, web.sys.lastLoadedUrl)
        client.onPageStarted(view, url, null)
        // mainFrame says whether the error hit the page itself or only a subresource; only
        // main-frame errors are expected to show the error view.
        if (failed) client.onReceivedError(view, object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(url); override fun isForMainFrame() = mainFrame; override fun isRedirect() = false
            override fun hasGesture() = false; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT; override fun getDescription() = "connect failed"
        })
        // Sent after an error too, as a real load ends.
        client.onPageFinished(view, url)
    }

    @Test
    fun storageRoundTripsThroughPreferences() {
        val (_, web) = webActivity()
        // getItem's value is also read straight from app_prefs, showing the bridge stores it under
        // the bare key.
        web.call("saveSpData", """{"key":"level","value":"7"}""")
        assertEquals("7", web.call("getSpData", """{"key":"level"}"""))
        assertEquals("true", web.call("setItem", """{"key":"coins","value":"120"}"""))
        assertEquals("120" to "120", web.call("getItem", """{"key":"coins"}""") to prefs.getString("coins", null))
        // An absent key answers an empty string, not null.
        assertEquals("", web.call("getSpData", """{"key":"missing"}"""))
    }

    @Test
    fun deviceAndEnvironmentAnswers() {
        val (_, web) = webActivity()
        val id = DeviceInfo.deviceId()
        // getPheadString answers the request header as JSON, and its deviceid must equal
        // getPhoneId.
        assertEquals(id to id, web.call("getPhoneId") to JSONObject(web.call("getPheadString")).getString("deviceid"))
        assertEquals(app.getString(R.string.server_host), web.call("getHost"))
        assertEquals("false" to "false", web.call("isDebug") to web.call("isTest"))
        // isTest follows the isDebugMode preference as it is at call time.
        prefs.edit().putBoolean("isDebugMode", true).commit()
        assertEquals("true", web.call("isTest"))
        app.setAdvertShield(true)
        // Both method names report the value set through setAdvertShield.
        assertEquals("true" to "true", web.call("advertShield") to web.call("isCloseAd"))
        val state = web.call("getNetworkState")
        assertTrue(JSONObject(state).has("state"))
        // The async form answers exactly once, with the same JSON as the sync form.
        assertEquals(listOf(state), web.ask("getNetworkState").list)
        // The same zero notch height in two formats: an integer string and a floating-point
        // string.
        assertEquals("0" to "0.0", web.call("getNotchHeight") to web.call("notchHeight"))
        assertTrue(web.call("getStatusBarHeight").toInt() > 0)
        AppContext.mSplashEcpm = 35.5
        // The answer is the Double's string form.
        assertEquals("35.5", web.call("getSplashEcpm"))
        assertEquals(listOf("""{"launchStatus":true}"""), web.ask("getLaunchStatus").list)
    }

    @Test
    fun clipboardCopiesAndReads() {
        val (_, web) = webActivity()
        // The text makes a round trip through the platform clipboard, with non-ASCII characters
        // unchanged.
        web.call("copyToClipboard", """{"content":"邀请码 8K2Q"}""")
        assertEquals("邀请码 8K2Q", web.call("getClipboardText"))
    }

    @Test
    fun systemConfigAnswersServerValues() {
        TestSupport.ensureServer()
        val (_, web) = webActivity()
        // Only keys the server knows appear in the answer: no_such_key is dropped, so the single
        // answer has one field.
        val known = web.ask("getSystemConfig", """{"params":["idiom_need_banner_dialog","no_such_key"]}""")
        TestSupport.waitUntil { known.list.isNotEmpty() }
        assertEquals("""{"idiom_need_banner_dialog":{"15730":true}}""", known.list.single())
        // With the server out of reach the request fails: the call completes with no value.
        val system = java.net.ProxySelector.getDefault()
        // Installing the unreachable selector from LaunchFlowTest makes outgoing connections fail.
        // The finally block restores the original so later requests reach the server again.
        java.net.ProxySelector.setDefault(com.tornetra.animal_elimination.LaunchFlowTest.unreachable)
        try {
            val failed = web.ask("getSystemConfig", """{"params":["idiom_need_banner_dialog"]}""")
            TestSupport.waitUntil { failed.list.isNotEmpty() }
            assertEquals(listOf(null), failed.list)
        } finally {
            java.net.ProxySelector.setDefault(system)
        }
    }

    @Test
    fun trackSendsEventToAnalytics() {
        TestSupport.ensureServer()
        val (_, web) = webActivity()
        val events = java.util.concurrent.ConcurrentHashMap<String, JSONObject>()
        // The callback records each tracked event's properties, keyed by event name.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, props -> events[name] = props; true }
        // properties becomes the event's properties, so level arrives as the int 3.
        web.call("track", """{"eventType":"level_pass","properties":{"level":3}}""")
        TestSupport.waitUntil { events.containsKey("level_pass") }
        assertEquals(3, events["level_pass"]!!.getInt("level"))
        // Flushed, it reaches the stub server's store (sent as gzipped, base64 data_list).
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE) // granted on install
        // Uploads immediately instead of waiting for the SDK's own schedule; the wait allows 20 s
        // for the upload to be stored.
        SensorsDataAPI.sharedInstance().flush()
        TestSupport.waitUntil(20000) { sentEvents().any { "\"level_pass\"" in it } }
    }

    /** The analytics uploads that the stub server stored, each upload's data_list unzipped. */
    private fun sentEvents() = TestSupport.storeRows("select body from events")
        .mapNotNull { (body) -> body!!.split('&').firstOrNull { it.startsWith("data_list=") }?.let { java.net.URLDecoder.decode(it.substring(10), "UTF-8") } }
        .map { java.util.zip.GZIPInputStream(java.util.Base64.getMimeDecoder().decode(it).inputStream()).reader().readText() }

    @Test
    fun launchH5PageOpensWebActivityThatLoadsWithHeaderAndRecoversFromError() {
        // This activity plays the page that calls launchH5Page; the intent it starts is fed to a
        // second X5WebActivity.
        val (host, hostWeb) = webActivity()
        hostWeb.call("launchH5Page", """{"title":"活动","url":"$AGREEMENT"}""")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(X5WebActivity::class.java.name, intent.component!!.className)
        val (page, web) = webActivity(intent)
        // Given a title, the page shows the action bar with it.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.action_bar).visibility)
        assertEquals("活动", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(AGREEMENT, web.sys.lastLoadedUrl)
        // The page load carries a phead header whose JSON holds the same device id as
        // getPheadString.
        assertEquals(DeviceInfo.deviceId(), JSONObject(web.sys.lastAdditionalHttpHeaders["phead"]!!).getString("deviceid"))
        // A failed load shows the error view; its refresh loads the page again, and a good load hides it.
        load(web, failed = true)
        // The visibility that toggles is on the error content's parent, the whole error layer.
        val errorView = page.findViewById<View>(R.id.ll_error_content).parent as View
        assertEquals(View.VISIBLE, errorView.visibility)
        // Loading about:blank first means AGREEMENT can only come back if refresh reloads the
        // remembered page, not the current one.
        web.loadUrl("about:blank")
        page.findViewById<View>(R.id.btn_refresh).performClick()
        assertEquals(AGREEMENT, web.sys.lastLoadedUrl)
        load(web, failed = false)
        assertEquals(View.GONE, errorView.visibility)
        load(web, failed = true, mainFrame = false) // only an image failed
        assertEquals(View.GONE, errorView.visibility)
        assertTrue(TestSupport.alertReturns(web.view as android.webkit.WebView))
    }

    @Test
    fun navigationCallsOpenCloseAndReload() {
        val (activity, web) = webActivity()
        // Starts CustomerServiceActivity from the hosting activity.
        web.call("launchFeedbackPage")
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        web.loadUrl("about:blank")
        // reload runs on the main looper, so idle() comes before the check. It loads SHARE, the
        // URL the activity opened, and not about:blank.
        web.call("reload")
        idle()
        assertEquals(SHARE, web.sys.lastLoadedUrl)
        web.call("logout")
        idle()
        assertEquals("注销账号", shadowOf(dialog()).title)
        // close finishes the activity that hosts the web view.
        web.call("close")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun toastAndNoNetworkDialogRefresh() {
        val (_, web) = webActivity()
        web.call("toast", """{"text":"已领取"}""")
        web.call("showNoNetworkDialog")
        // The toast and the dialog are both posted; one idle() runs both.
        idle()
        assertEquals("已领取", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog()
        web.loadUrl("about:blank")
        // The dialog's refresh button reloads the opened page and dismisses the dialog.
        dialog.findViewById<View>(R.id.btn_refresh).performClick()
        assertEquals(SHARE, web.sys.lastLoadedUrl)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun gameLaunchHidesLoadingAndHandsLifecycleToPage() {
        val (controller, web) = gamePage()
        val main = controller.get()
        // The loading cover is visible until the game reports its launch.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cl_main_progress).visibility)
        web.call("enableOnResumeOnPause", """{"enable":true}""")
        web.call("enableOnBackpressed", """{"enable":true}""")
        // Before the game has launched the page gets no lifecycle calls.
        controller.pause()
        assertNotEquals("onPause()", web.sys.lastEvaluatedJavascript)
        controller.resume()
        web.call("finishCocosLaunch")
        web.call("gameBegin")
        // The cover is hidden after a delay that 1.5 s of looper time covers.
        idle(1500)
        assertEquals(View.GONE, main.findViewById<View>(R.id.cl_main_progress).visibility)
        controller.pause()
        // Lifecycle events reach the page as JavaScript calls evaluated in it.
        assertEquals("onPause()", web.sys.lastEvaluatedJavascript)
        controller.resume()
        assertEquals("onResume()", web.sys.lastEvaluatedJavascript)
        main.onBackPressed()
        assertEquals("onBackPressed()", web.sys.lastEvaluatedJavascript)
        // With back enabled and the game launched, the page takes the back press and the activity
        // stays open.
        assertFalse(main.isFinishing)
    }

    @Test
    fun gamePageShowsErrorViewAndRunsCheckInFragment() {
        val (controller, web) = gamePage()
        val main = controller.get()
        // Saved so that the refresh can be checked against the URL the game page first loaded.
        val url = web.sys.lastLoadedUrl
        load(web, failed = true)
        assertEquals(View.VISIBLE, (main.findViewById<View>(R.id.ll_error_content).parent as View).visibility)
        web.loadUrl("about:blank")
        main.findViewById<View>(R.id.btn_refresh).performClick()
        assertEquals(url, web.sys.lastLoadedUrl)
        load(web, failed = true, mainFrame = false) // only an image failed
        assertEquals(View.GONE, (main.findViewById<View>(R.id.ll_error_content).parent as View).visibility)
        assertTrue(TestSupport.alertReturns(web.view as android.webkit.WebView))
        // The negative button of the check dialog answers status 1, the same outcome as in the
        // X5WebActivity test below.
        val check = web.ask("checkAntiAddictionPage")
        idle()
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("""{"status":1}"""), check.list)
    }

    @Test
    fun backGoesToWebHistoryUntilGameLaunchedAndPageTookIt() {
        val (activity, web) = webActivity()
        web.call("enableOnBackpressed", """{"enable":true}""")
        // With history present, the back press before finishCocosLaunch goes back in web history;
        // the one after goes to the page, so goBack is counted once.
        web.sys.setCanGoBack(true)
        activity.onBackPressed()
        web.call("finishCocosLaunch")
        activity.onBackPressed()
        assertEquals("onBackPressed()", web.sys.lastEvaluatedJavascript)
        assertEquals(1, web.sys.goBackInvocations)
    }

    @Test
    fun adsLoadShowAndHideThroughAdSdk() {
        val (activity, web) = webActivity()
        // The load answers onAdLoaded, and the later show answers onAdShowed through the same
        // handler, so one Answers holds both.
        val ad = web.ask("loadAdSdk", """{"adPosition":"301"}""")
        idle()
        web.call("showAd", """{"adPosition":"301"}""")
        val feed = web.ask("loadAdView", """{"adPosition":"302"}""")
        idle()
        web.call("showAdView", """{"adPosition":"302"}""")
        idle()
        assertEquals(listOf("onAdLoaded", "onAdShowed"), ad.list.map(::status))
        assertEquals(listOf("onAdLoaded", "onAdShowed"), feed.list.map(::status))
        val container = activity.findViewById<ViewGroup>(R.id.feed_ad_container)
        // The feed ad view is added to feed_ad_container as its only child.
        assertEquals(View.VISIBLE to 1, container.visibility to container.childCount)
        web.call("hideAdView")
        idle()
        assertEquals(View.GONE, container.visibility)
        // A load without a position fails and says so.
        val failed = web.ask("loadAdSdk")
        idle()
        assertEquals("onAdFailed", status(failed.list.single()))
    }

    @Test
    fun wechatBindSignsInAndStoresToken() {
        TestSupport.ensureServer()
        val (_, web) = webActivity()
        // Without the messaging app installed, bind answers status 0 at once and shows the
        // not-installed toast.
        assertEquals(0, status(web.ask("bind").list.single()))
        assertEquals(app.getString(R.string.toast_wechat_not_install), ShadowToast.getTextOfLatestToast())
        // With that package present, bind signs in against the server and answers 1.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val bound = web.ask("bind")
        TestSupport.waitUntil { bound.list.isNotEmpty() }
        assertEquals(1, status(bound.list.single()))
        val token = prefs.getString("access_token", "")!!
        assertTrue(token.isNotEmpty())
        // The token saved to app_prefs also appears in the request header the page reads.
        assertEquals(token, JSONObject(web.call("getPheadString")).getString("access_token"))
    }

    @Test
    fun antiAddictionOutcomesReachPageAndLinksOpenWebActivity() {
        AppContext.isAgreePolicy = true // the user agreed to the privacy policy, so the SDKs start
        AppContext.instance.initDangerSDK()
        val (activity, web) = webActivity()
        // Shows the check dialog, types id into its only EditText, presses button and returns the
        // single status answered.
        fun check(button: Int, id: String): Any {
            val answers = web.ask("checkAntiAddictionPage")
            idle()
            views(dialog().window!!.decorView).filterIsInstance<EditText>().single().setText(id)
            dialog().getButton(button).performClick()
            idle()
            return status(answers.list.single())
        }
        // Outcomes seen: -1 for the short input, 2 for the first 18-digit id, 1 for the negative
        // button, 0 for the second id.
        assertEquals(-1, check(BUTTON_POSITIVE, "123"))
        assertEquals(2, check(BUTTON_POSITIVE, "110101202001010011"))
        assertEquals(1, check(BUTTON_NEGATIVE, ""))
        // The dialog's link TextViews each start X5WebActivity with the matching page URL.
        val links = views(dialog().window!!.decorView).filterIsInstance<TextView>()
        for ((text, url) in listOf("《用户协议》" to AGREEMENT, "《隐私政策》" to "http://127.0.0.1:8765/privacy.html")) {
            links.first { it.text == text }.performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(X5WebActivity::class.java.name to url, page.component!!.className to page.getStringExtra("url"))
        }
        assertEquals(0, check(BUTTON_POSITIVE, "110101198001010011"))
        // Passed once, the check answers at once.
        val again = web.ask("checkAntiAddictionPage")
        idle()
        assertEquals(0, status(again.list.single()))
    }

    @Test
    fun configPushPostsStatus() {
        TestSupport.ensureServer()
        val (_, web) = webActivity()
        // What the stub server stored for this device.
        fun stored() = TestSupport.storeRows("select status from push_status where device_id = ?", DeviceInfo.deviceId())
            .firstOrNull()?.get(0)?.toInt()
        // close true makes the server store 0 for this device, and no argument stores 1. The post
        // is asynchronous, hence the polling.
        web.call("configPush", """{"close":true}""")
        TestSupport.waitUntil { stored() == 0 }
        web.call("configPush")
        TestSupport.waitUntil { stored() == 1 }
    }

    @Test
    fun downloadAppNeedsStoragePermissionsThenDownloads() {
        TestSupport.freshFileProviderRoots()
        val (_, web) = gamePage()
        // The host creates the manifest's providers and reports free space: Robolectric leaves both to the test.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider::class.java)
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // Block count, free and available blocks are all 1000, so the download sees free space in
        // the downloads directory.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000)
        // The APK is saved in that directory as packageName plus ".apk".
        val task = """{"taskId":7,"packageName":"com.example.game","appName":"Game","downloadUrl":"http://127.0.0.1:8765/apk/update.apk"}"""
        // Without both storage permissions the task is dropped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The denied task uses another package and taskId; with only the write permission it
        // completes with no value and no file appears.
        assertEquals(listOf(null), web.ask("downloadApp", task.replace("game", "denied").replace(":7,", ":8,")).list)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        web.ask("downloadApp", task)
        var install: Intent? = null
        // Each nextStartedActivity call takes one intent, so the loop skips other intents until
        // the install view intent comes, within 20 s.
        TestSupport.waitUntil(20000) { install = shadowOf(app).nextStartedActivity; install?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The saved APK has the same byte length as the file the server serves.
        assertEquals(File("stubs/server/files/update.apk").length(), File(dir, "com.example.game.apk").length())
        assertFalse(File(dir, "com.example.denied.apk").exists())
    }
}
