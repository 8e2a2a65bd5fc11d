/*
 * Covers the launch flow with one job per test: consent and SDK init per process, the channel's
 * shield config, the privacy dialog, the splash ad, permissions, the banner switch, game page
 * progress, back handling, the return from background and request headers. Each launch goes from
 * TransferActivity to MainGameActivity with the launcher intent and then idles 1 s. The tests poll
 * with until() for work done off the main thread, and use idle() to move the main looper's clock
 * through timeouts. Views and state are read through getters that look them up again on each use,
 * because ctl is only set by launch().
 */
package com.tornetra.animal_elimination

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.gson.Gson
import com.tornetra.animal_elimination.bannerdialog.BannerDialogManager
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.push.GAcceptService
import com.tornetra.animal_elimination.push.bean.PushIdBean
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.ui.dialog.PrivacyAgreementDialog
import com.tornetra.animal_elimination.ui.widget.StartView
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.DeviceInfo
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.web.X5WebActivity
import com.tornetra.animal_elimination.web.X5WebFragment
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.bean.AdInfo
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.encode.AESUtils
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import wendu.dsbridgex5.DWebView
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.MessageDigest
import java.time.Duration

/** The launch flow from the launcher against the stub server: one test per job, then the rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    companion object {
        /**
         * Kept so that a test which swaps in the unreachable selector can restore the default in a
         * finally block.
         */
        private val system = ProxySelector.getDefault()

        /** Every connection goes to a closed port, the stub server's too (outside hosts already do: see the pom). */
        val unreachable = object : ProxySelector() {
            // Port 9 on loopback is returned as the HTTP proxy for every URI, and connectFailed
            // ignores the refusals that follow.
            override fun select(uri: URI?) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI?, sa: SocketAddress?, e: IOException?) {}
        }
    }

    private val app get() = AppContext.instance
    private lateinit var ctl: ActivityController<MainGameActivity>
    private val main get() = ctl.get()
    private val sv get() = main.findViewById<StartView>(R.id.sv_main_start)
    private val web get() = main.findViewById<DWebView>(R.id.web_view)
    /**
     * The last script the page was asked to evaluate, read from the platform WebView inside
     * DWebView. It is null until one runs.
     */
    private val js get() = shadowOf(web.view as android.webkit.WebView).lastEvaluatedJavascript
    private val nav get() = main.findNavController(R.id.fragment_main)
    /**
     * The url argument of the current navigation destination, which tells which page the game
     * screen loaded.
     */
    private val url get() = nav.currentBackStackEntry?.arguments?.getString("url")
    private val progressLayer get() = main.findViewById<View>(R.id.cl_main_progress).visibility
    private val dialog get() = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyAgreementDialog>().lastOrNull()

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, so the 1 s, 2 s and 30 s
     * timers are reached without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun until(cond: () -> Boolean) = TestSupport.waitUntil(cond = cond)
    /**
     * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones.
     */
    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }
    private fun Any.get(name: String): Any = field(name).get(this)!!
    /**
     * generateSequence stops at the first null, so each call drains the queue and a later call
     * returns only the starts made since.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case. Only the
     * first match in the ad container is returned, or null.
     */
    private fun adView(text: String) = ArrayList<View>().also {
        main.findViewById<ViewGroup>(R.id.fl_ad_container).findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()

    /** Starts the app from its launcher; [channel] was stored before, [grant] grants the permissions ahead. */
    private fun launch(channel: String? = null, grant: Boolean = true) {
        TestSupport.ensureServer()
        channel?.let { AppPrefs.saveChannel(it) }
        if (grant) shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
        val t = Robolectric.buildActivity(TransferActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val next = shadowOf(t.get()).nextStartedActivity
        // TransferActivity is paused before MainGameActivity is set up and is stopped after it, in
        // the order of a real hand-off.
        t.pause()
        ctl = Robolectric.buildActivity(MainGameActivity::class.java, next).setup()
        t.stop().destroy()
        idle(1000) // the first launch uploads the device info after 1 s
    }

    /** Answers the system permission request as the user would. */
    private fun answerPermissions(granted: Boolean) {
        // Skips other starts-for-result until the platform's permission request appears, and
        // first() fails the test if it never does.
        val req = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        val names = req.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), names.toList())
        if (granted) shadowOf(app).grantPermissions(*names)
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED, with one result
        // per requested name.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (granted) 0 else -1 }))
    }

    /** The splash eCPMs the stub server stored for this device (in the store TestSupport gives it). */
    private fun splashEcpms() =
        TestSupport.storeRows("select ecpm from ecpm where device_id = ? and path like '%/open%'", DeviceInfo.deviceId()).map { it[0]!!.toDouble() }

    @Test
    fun appStart_consentFromPrefsDecidesFullSdkInitOnlyInTheMainProcess() {
        // Before any consent there is the default channel, no policy agreement and no started
        // service.
        assertEquals("1000", ChannelUtils.getChannel())
        assertFalse(AppContext.isAgreePolicy)
        assertNull(shadowOf(app).nextStartedService)
        AppPrefs.putBoolean("isAgreePrivacyAgreement", true)
        // onCreate is run again by hand so that it reads the consent just stored.
        app.onCreate()
        assertTrue(AppContext.isAgreePolicy && SceneAdSdk.hasSdkInit())
        assertEquals(GAcceptService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // another process only gets its own WebView data directory
        val name = app.packageName + ":remote"
        // Both the process name and the running-process list name the :remote process, so
        // whichever one the app consults, it runs outside the main process. The finally block
        // restores the name for the code that follows.
        ShadowApplication.setProcessName(name)
        try {
            shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
                listOf(ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), null)))
            app.onCreate()
        } finally {
            ShadowApplication.setProcessName(app.packageName)
        }
        assertNull(shadowOf(app).nextStartedService)
        // The WebView data directory suffix is read by reflection and must equal the remote
        // process name.
        assertEquals(name, Class.forName("android.webkit.WebViewFactory").getDeclaredMethod("getDataDirectorySuffix").apply { isAccessible = true }.invoke(null))
    }

    @Test
    fun mainStart_storeChannelAsksShieldConfig() {
        // The channel comes from the manifest meta-data and is loaded before launch, so the first
        // start stores it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("CHANNEL", "store-review") }
        ChannelUtils.loadPackagedChannel(app)
        launch()
        until { dialog?.isShowing == true }
        assertEquals("store-review", AppPrefs.getString("channel"))
        assertTrue(app.isStoreCheckHide() && app.isAdvertShield())
    }

    @Test
    fun mainStart_failedUploadKeepsContentHiddenAndAdsShielded() {
        // Every request, the stub server's included, is refused, so the device-info upload fails.
        // The finally block brings the default selector back even if the wait fails.
        ProxySelector.setDefault(unreachable)
        try {
            launch()
            until { nav.currentDestination?.id == R.id.main }
        } finally {
            ProxySelector.setDefault(system)
        }
        assertNull(dialog)
        assertTrue(app.isStoreCheckHide() && app.isAdvertShield())
        assertEquals(ServerUrls.storeCheckUrl(), url)
        assertNull(adView("AD"))
        assertEquals(View.VISIBLE, progressLayer)
        idle(30_000) // the store-check page never reports its launch
        assertEquals(View.GONE, progressLayer)
    }

    @Test
    fun privacyDialog_disagreeStaysLinksOpenPagesAgreeGoesOn() {
        launch()
        until { dialog?.isShowing == true }
        val dialog = dialog!!
        dialog.findViewById<View>(R.id.btn_disagree)!!.performClick()
        assertEquals("请您同意授权，否则将无法使用动物消除", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing && !AppContext.isAgreePolicy)
        val content = dialog.findViewById<TextView>(R.id.tv_content)!!
        // Each clickable span in the policy text is tapped in order and must start exactly one
        // activity. It is recorded as its class and url extra.
        val opened = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java).map {
            it.onClick(content)
            started().single().let { i -> i.component?.className to i.getStringExtra("url") }
        }
        assertEquals(listOf(X5WebActivity::class.java.name to ServerUrls.agreementUrl(), X5WebActivity::class.java.name to ServerUrls.privacyUrl()), opened)
        dialog.findViewById<View>(R.id.btn_agree)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(AppPrefs.getBoolean("isAgreePrivacyAgreement") && SceneAdSdk.hasSdkInit())
        // The default of true proves that the flag was written as false, not just left absent.
        assertFalse(AppPrefs.getBoolean("isFirstInto", true))
        assertEquals(R.id.main, nav.currentDestination?.id)
        until { adView("AD") != null && BannerDialogManager.enabled }
    }

    @Test
    fun splash_shownClickedClosedThenFinishes() {
        // This channel gets no privacy dialog, so the splash ad shows straight away.
        launch("2940004")
        until { adView("AD") != null }
        assertNull(dialog) // not asked for by this channel
        // A tap on the ad leaves the start view up, and only the close button ends the splash.
        adView("AD")!!.performClick()
        assertEquals(View.VISIBLE, sv.visibility)
        adView("✕")!!.performClick()
        until { sv.visibility == View.GONE }
        assertEquals(0.0, AppContext.mSplashEcpm, 0.0)
    }

    @Test
    fun splash_failureAndTimeoutFinishTwoSecondsLaterAndOnlyPositiveEcpmIsUploaded() {
        TestSupport.ensureServer()
        // The StartView is built on a bare activity, so only its own timers and the callbacks
        // below decide when it finishes.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var finished = 0
        // The worker is destroyed right after startAd, so no SDK callback can arrive. Each call
        // makes a new view, and start() returns that view's worker.
        fun view(ready: Boolean) = StartView(activity).apply {
            setFinishStartViewCallback(object : StartView.FinishCallback {
                override fun finishStartView() { finished++ }
                override fun onAdLoaded() {}
            })
            setPageReady(ready)
            startAd(activity)
        }.also { (it.get("adWorker") as AdWorker).destroy() } // the SDK does not answer
        fun start() = view(true).get("adWorker")
        start()
        // With no answer, nothing finishes within 30 s, and the finish comes 2 s after that.
        idle(30_000)
        assertEquals(0, finished)
        idle(2_000)
        assertEquals(1, finished)
        (start().get("listener") as SimpleAdListener).onAdFailed("no fill")
        // After a failure the finish is exactly 2 s late: it has not come at 1999 ms and has come
        // at 2000 ms.
        idle(1_999)
        assertEquals(1, finished)
        idle(1)
        assertEquals(2, finished)
        val late = view(false) // the page is ready only after the timeout
        idle(30_000)
        // Once the timeout is past, marking the page ready finishes at once, with no further
        // idling.
        late.setPageReady(true)
        assertEquals(3, finished)
        val shown = start()
        for (ecpm in listOf(0.0, 12.5)) {
            // The same worker reports a show twice, first with eCPM 0.0 and then with 12.5, and
            // the recorded value ends at 12.5.
            shown.field("adInfo").set(shown, AdInfo(ecpm))
            (shown.get("listener") as SimpleAdListener).onAdShowed()
        }
        assertEquals(12.5, AppContext.mSplashEcpm, 0.0)
        until { splashEcpms().size >= 2 }
        // No stored row holds 0.0, so the show with zero eCPM uploaded nothing.
        assertEquals(listOf(12.5, 12.5), splashEcpms())
    }

    @Test
    fun permissions_grantedThenUpdateCheckLetsStartViewFinish() {
        launch("2940004", grant = false)
        until { adView("AD") != null }
        adView("✕")!!.performClick()
        idle(3_000)
        assertEquals(View.VISIBLE, sv.visibility) // the ad is done, the page is ready only after the update check
        answerPermissions(true)
        until { sv.visibility == View.GONE }
    }

    @Test
    fun permissions_denialStoresTypeShowsToastAndStillChecksUpdate() {
        launch("2940004", grant = false)
        // Both permissions are set to want a rationale before they are denied. The test then
        // expects the toast, userPermissionType stored as true, and the start view still ending.
        listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE).forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        until { adView("AD") != null }
        adView("✕")!!.performClick()
        answerPermissions(false)
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast())
        assertTrue(AppPrefs.getBoolean("userPermissionType"))
        until { sv.visibility == View.GONE }
    }

    @Test
    fun systemConfig_switchesBannerDialogOn() {
        AppPrefs.putBoolean("isFirstInto", false) // no privacy dialog after the first launch
        launch()
        until { BannerDialogManager.enabled }
        assertNull(dialog)
    }

    @Test
    fun gamePage_loadsGameUrlStepsProgressAndHidesOnLaunchFinished() {
        launch("2940004")
        until { nav.currentDestination?.id == R.id.main && adView("✕") != null }
        assertEquals(ServerUrls.gameUrl(), url)
        val progress = main.findViewById<ProgressBar>(R.id.pb_progress)
        assertEquals(View.VISIBLE, progressLayer)
        // The bar reads 20 at first and 40 one second later. Only the page's launch call takes it
        // to 100.
        assertEquals(20, progress.progress)
        idle(1_000)
        assertEquals(40, progress.progress)
        // Calls the handler that the page reaches through the JS bridge when the game has
        // launched.
        web.call("finishCocosLaunch", "{\"data\":{}}")
        idle(1_100)
        assertEquals(100, progress.progress)
        assertEquals(View.GONE, progressLayer)
        assertNull(js) // the music waits for the start view
        adView("✕")!!.performClick()
        until { sv.visibility == View.GONE }
        // The music resumes by script 500 ms after the start view hides.
        idle(500)
        assertEquals("replayGameMusic()", js)
    }

    @Test
    fun backPress_pageThenHistoryThenClose() {
        launch("2940004")
        until { nav.currentDestination?.id == R.id.main }
        web.call("finishCocosLaunch", "{\"data\":{}}")
        // The web page is the first fragment under the first top-level fragment's child manager.
        val page = main.supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as X5WebFragment
        // While the page takes back presses, back is passed to it as script and the activity stays
        // open.
        page.enableOnBackPressed(true)
        main.onBackPressed()
        assertEquals("onBackPressed()", js)
        page.enableOnBackPressed(false)
        val history = shadowOf(web.view as android.webkit.WebView)
        // With page handling off and history present, back steps back in the WebView instead of
        // closing.
        history.setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, history.goBackInvocations)
        assertFalse(main.isFinishing)
        history.setCanGoBack(false)
        // A timestamp of now marks the install check as already run today, so this back press
        // closes the activity.
        AppPrefs.putLong("sp_show_gdt_install_dialog_time", System.currentTimeMillis()) // the install check ran today
        main.onBackPressed()
        assertTrue(main.isFinishing)
        ctl.pause().stop().destroy() // a closed game screen no longer handles the page's events
        // Destroying the screen must unregister it from EventBus.
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(main))
    }

    @Test
    fun returnFromBackground_afterTenSecondsShowsStartViewAgain() {
        launch("2940004")
        until { adView("✕") != null }
        web.call("finishCocosLaunch", "{\"data\":{}}")
        adView("✕")!!.performClick()
        until { sv.visibility == View.GONE }
        idle(1_000)
        // Discards the starts made so far, so that only those caused by the returns below are
        // seen.
        started()
        ctl.pause().stop()
        // 5 s in the background is too short to bring the start view back, while the 11 s below is
        // long enough.
        idle(5_000)
        ctl.restart().resume()
        assertTrue(started().isEmpty())
        ctl.pause().stop()
        idle(11_000)
        ctl.restart().resume()
        val jump = started().single()
        assertEquals(TransferActivity::class.java.name, jump.component?.className)
        // The forwarded intent from this TransferActivity reaches the existing game screen through
        // newIntent, not a new activity.
        assertTrue(jump.getBooleanExtra("justShowStart", false))
        val t = Robolectric.buildActivity(TransferActivity::class.java, jump).setup()
        ctl.newIntent(shadowOf(t.get()).nextStartedActivity)
        t.pause().stop().destroy()
        idle(100)
        assertEquals(View.VISIBLE, sv.visibility)
        // While the start view is back the game music is paused by script, and it is replayed once
        // the view is closed.
        assertEquals("pauseGameMusic()", js)
        until { adView("✕") != null }
        adView("✕")!!.performClick()
        idle(500)
        assertEquals(View.GONE, sv.visibility)
        assertEquals("replayGameMusic()", js)
    }

    @Test
    fun requestHeader_userTypesFirstPushIdAndSignedBody() {
        AppPrefs.putString("phoneId", "c0ffee9")
        app.setPushId(PushIdBean(1, "gt-1"))
        app.setPushId(PushIdBean(2, "mi-2"))
        val body = JSONObject(Gson().toJson(BaseRequestData()))
        val head = body.getJSONObject("phead")
        // phoneId c0ffee9 ends in 9, whose code 57 is odd, giving A, and 9 mod 8 is 1. The cid of
        // the first push id is kept although a second one was set.
        assertEquals(listOf("A", 1, "gt-1", 1, "1000", 1000, "1.0.0", "c0ffee9", AESUtils.encrypt("c0ffee9")),
            listOf("ab_user_type", "eight_user_type", "gt_cid", "gt_type", "channel", "cversion", "cversionname", "deviceid", "signatureD").map { head.get(it) })
        // sign must be the MD5 of this string, written as lowercase hex byte by byte.
        val signed = "prdId=15730&phoneId=c0ffee9&timestamp=${body.getLong("timestamp")}&key=YOUR_SIGN_KEY"
        assertEquals(MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }, body.getString("sign"))
        // the groups come from the last uid character: its code's parity, then digits 0-9, letters 10-35, mod 8
        val groups = listOf("0", "a", "F", "-").map { last ->
            AppPrefs.putString("phoneId", "uid$last")
            AppContext.buildRequestHeader().let { it.ab_user_type + it.eight_user_type }
        }
        // Traced: '0' is 48, even, so B, with digit 0; 'a' is 97, odd, so A, with 10 mod 8 = 2;
        // 'F' is 70, even, so B, with 15 mod 8 = 7; '-' is 45, odd, so A, and counts as 0.
        assertEquals(listOf("B0", "A2", "B7", "A0"), groups)
    }
}
