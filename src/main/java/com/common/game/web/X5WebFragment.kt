/*
 * Hosts the game page in a DWebView and serves as the bridge host that the page's JavaScript calls
 * into. init looks up the views, configures settings, installs the page and chrome clients and
 * registers a network callback; loadUrl then starts the load. The page start, error and finish
 * callbacks share bError to decide whether the error view shows, and their timestamps, together
 * with StartupTimes, feed the startup analytics that end in gameBegin. The page script turns on
 * back-key and resume/pause forwarding and sets bGameLoaded through finishCocosLaunch; until then
 * no calls go into the game's script. A lost network shows a single reused no-network dialog whose
 * confirm button reloads the page.
 */
package com.common.game.web

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.view.ViewGroup
import android.view.ViewStub

import com.tornetra.animal_elimination.ui.widget.CommonErrorView
import com.blankj.utilcode.util.LogUtils
import com.common.game.R
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.dialog.BaseDialog
import com.tornetra.animal_elimination.dialog.NoNetworkDialog
import com.tornetra.animal_elimination.web.BaseX5WebFragment
import com.tornetra.animal_elimination.web.WebDsbridgeInterface
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

import com.tornetra.animal_elimination.utils.DebugLog
import com.tornetra.animal_elimination.utils.StartupTimes

import wendu.dsbridgex5.DWebView

/*
    用于加载游戏的Fragment
 */
class X5WebFragment : BaseX5WebFragment(R.layout.fragment_x5_web), com.tornetra.base.dsbridge.WebBridgeHost  {

    private var mUrl: String? = null

    private var mWebView: DWebView? = null
    private var mWebDsbridgeInterface: WebDsbridgeInterface? = null
    private var mErrorViewStub: ViewStub? = null
    private var bError = false//当前网页加载是否出错
    private var bGameLoaded = false //游戏是否加载
    private var takeOverBackPressed = false //是否接管返回键事件
    private var callbackWhenResumAndPause = false //是否接管前后台事件
    private var mNoNetworkDialog: BaseDialog? = null
    private var mErrorView: CommonErrorView? = null
    private var mNetworkCallback: NetworkStateCallback? = null

    /**
     * Used only to move network callbacks onto the main thread. It is cancelled in onDestroy, so a
     * callback arriving after that no longer shows the dialog.
     */
    private val appScope = CoroutineScope(Dispatchers.IO)
    /**
     * Stamped in onPageStarted and onPageFinished; both stay 0 until a page has started or
     * finished.
     */
    private var mPageStartTime: Long = 0
    private var mPageEndTime: Long = 0

    /**
     * initView must run first, because initWebSetting reaches the settings and clients through the
     * mWebView that it finds.
     */
    override fun init() {
        LogUtils.eTag("ccbtest", "X5WebFragment init")
        initView()
        initWebSetting()
        regisNetworkCallback()
    }

    /**
     * Both lookups return null when the fragment has no view, and every later use of mWebView goes
     * through ?. and does nothing in that case.
     */
    private fun initView() {
        mErrorViewStub = view?.findViewById(R.id.viewStubErrorView)
        mWebView = view?.findViewById(com.base.R.id.web_view)
    }

    /**
     * A blank URL is ignored, with no load and no analytics; each other call reloads, sends a
     * launcher_trace event and overwrites the pageRequested stamp.
     */
    fun loadUrl(url: String) { //url的格式为：http://www.baidu.com
        if (url.isBlank()) {
            return
        }

        this.mUrl = url
        mWebView?.loadUrl(mUrl)

        var json = JSONObject()
        json.put("launcher_trace_scene", "网页开始加载")
        json.put("launcher_trace_weburl", mUrl)
        Analytics.trackEvent("launcher_trace", json)


        // Stamps the request with StartupTimes.pageRequested. onPageFinished subtracts
        // StartupTimes.pageRequested() from its own stamp, and gameBegin subtracts
        // StartupTimes.pageLoaded(), so each time_cy is the gap to the step before it.
        StartupTimes.markPageRequested(System.currentTimeMillis())
        json = JSONObject()
        json.put("activity_status", "截止请求网页")
        json.put("time_cy", StartupTimes.pageRequested() - StartupTimes.beforePageRequest())
        Analytics.trackEvent("need_time_cy", json)
        // Unlike time_cy, the logged value is measured from process start rather than from the
        // previous step.
        DebugLog.d("启动-请求网页：${StartupTimes.pageRequested() - StartupTimes.processStart()}")
    }

    /**
     * File and content URLs can be loaded, but script in a file page cannot read other files or
     * other origins.
     */
    private fun initWebSetting() {
        LogUtils.eTag("x5", "x5内核版本" + QbSdk.getTbsVersion(context))
        LogUtils.eTag("x5", if (mWebView?.x5WebViewExtension != null) "使用x5的webview" else "使用系统的webview")

        mWebView?.settings?.let {
            // 启用文件访问
            it.allowFileAccess = true
            // 启用内容URL访问
            it.allowContentAccess = true
            // 禁止文件URL中的javascript访问其他文件
            it.setAllowFileAccessFromFileURLs(false)
            // 禁止文件URL中的javascript访问任意来源
            it.setAllowUniversalAccessFromFileURLs(false)
            //开启Dom缓存
            it.domStorageEnabled = true
            //允许加载缓存
            it.cacheMode = WebSettings.LOAD_DEFAULT
        }

        // The bridge interface is built around this fragment as its host, so page calls reach the
        // overrides below.
        mWebDsbridgeInterface = WebDsbridgeInterface(this)
        mWebView?.setJavascriptInterface(mWebDsbridgeInterface)
        mWebView?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // An error of the page itself (not of an image or favicon) marks the current load
                // as failed until the next onPageStarted clears it. The error view is only decided
                // in onPageFinished.
                if (request?.isForMainFrame == true) bError = true
            }

            // HTTP error statuses do not set bError, so only onReceivedError can lead to the error
            // view.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, response)
            }

            // Clearing bError here keeps an error from a previous load from carrying over into
            // this one, and the stamp starts this page's load duration.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                bError = false
                mPageStartTime = System.currentTimeMillis()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // If the page's own request failed during the load, the error view is shown even
                // when the page finished.
                if (bError) {
                    showErrorView()
                } else {
                    hideErrorView()
                }
                // Kept so that gameBegin can measure the time from the end of the page load to the
                // game's start.
                mPageEndTime = System.currentTimeMillis()
                var json = JSONObject()
                json.put("launcher_trace_scene", "网页加载")
                // Measured from onPageStarted: a start at 1000 ms and a finish at 3500 ms give a
                // duration of 2500.
                json.put("launcher_trace_duration", System.currentTimeMillis() - mPageStartTime)
                Analytics.trackEvent("launcher_trace", json)

                StartupTimes.markPageLoaded(System.currentTimeMillis())
                json = JSONObject()
                json.put("activity_status", "截止网页加载")
                json.put("time_cy", StartupTimes.pageLoaded() - StartupTimes.pageRequested())
                Analytics.trackEvent("need_time_cy", json)
                DebugLog.d("启动-网页加载：${StartupTimes.pageLoaded() - StartupTimes.processStart()}")
            }
        }

        mWebView?.webChromeClient = object : WebChromeClient() {

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            // This runs on every progress tick, but the flag in registerJsMonitor makes only the
            // first call register.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                registerJsMonitor()
                super.onProgressChanged(view, newProgress)
            }

            override fun onJsAlert(p0: WebView?, p1: String?, p2: String?, p3: JsResult?): Boolean {
                // Returning true marks the alert as handled, so the page shows no alert dialog; the
                // result is confirmed so the page's script goes on.
                p3?.confirm()
                return true
            }
        }
    }

    //联网状态监听
    private fun regisNetworkCallback() {
        // The fragment must be attached, because a null context fails the cast to
        // ConnectivityManager. Each call registers a new NetworkStateCallback, which
        // onDestroyView unregisters.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // onLost fires for each matching network that goes away, so losing any one of several
        // networks shows the dialog.
        val request = NetworkRequest.Builder().build()
        manager.registerNetworkCallback(request, NetworkStateCallback().also { mNetworkCallback = it })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requireContext throws if the fragment is no longer attached at this point.
        mNetworkCallback?.let { (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        // Clearing the field stops a second onDestroyView from unregistering the same callback,
        // which ConnectivityManager rejects.
        mNetworkCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        appScope.cancel()
    }

    /**
     * Every event is logged, but only onLost and onUnavailable act.
     */
    inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            DebugLog.d("onAvailable", "NetworkCallback")
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            DebugLog.d("onLosing", "NetworkCallback")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            DebugLog.d("onLost", "NetworkCallback")
            // Network callbacks do not arrive on the main thread, so the dialog is shown through a
            // Main-dispatched coroutine.
            appScope.launch(Dispatchers.Main) {
                showNoNetworkDialog()
            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            DebugLog.d("onUnavailable", "NetworkCallback")
            appScope.launch(Dispatchers.Main) {
                showNoNetworkDialog()
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            DebugLog.d("onCapabilitiesChanged", "NetworkCallback")
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties)
            DebugLog.d("onLinkPropertiesChanged", "NetworkCallback")
        }
    }

    //网页JS监控
    private fun registerJsMonitor() {
        // The flag is declared further down; it is never reset, so the monitor is registered once
        // per fragment instance.
        if (bHasRegisterJsMonitor) {
            return
        }
        bHasRegisterJsMonitor = true
        // Adapts mWebView to the crash reporter's interface: each method forwards to the view, and
        // the getters return empty text when there is no view.
        CrashReport.setJavascriptMonitor(object : CrashReport.WebViewInterface {
            override fun getUrl(): String = mWebView?.url ?: ""

            override fun setJavaScriptEnabled(p0: Boolean) {
                mWebView?.settings?.javaScriptEnabled = p0
            }

            override fun loadUrl(url: String) {
                mWebView?.loadUrl(url)
            }

            override fun addJavascriptInterface(p0: H5JavaScriptInterface, p1: String) {
                mWebView?.addJavascriptInterface(p0, p1)
            }

            override fun getContentDescription(): CharSequence = mWebView?.contentDescription ?: ""

        }, true)
    }

    override fun getContextInstance(): Context? = context

    override fun getActivityInstance(): Activity? = activity

    /**
     * This guard stops close, the anti-addiction check, the dialog and the error view from acting
     * on a finishing or destroyed activity.
     */
    override fun isActivityRunning(): Boolean {
        val activity = getActivityInstance()
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    private var bHasRegisterJsMonitor = false

    /**
     * 是否需要接管activity生命周期的onPause和onResume
     */
    override fun enableOnResumeOnPause(enable: Boolean) {
        this.callbackWhenResumAndPause = enable
    }

    /**
     * 是否接管activity生命周期的onBackPressed
     */
    override fun enableOnBackPressed(enable: Boolean) {
        this.takeOverBackPressed = enable
    }

    /**
     * 暂停游戏音乐
     */
    override fun pauseGameMusic() {
        if (bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:pauseGameMusic()");
        }
    }

    /**
     * 恢复游戏音乐
     */
    override fun replayGameMusic() {
        if (bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:replayGameMusic()");
        }
    }

    override fun close() {
        if (!isActivityRunning()) {
            return
        }
        activity?.finish()
    }

    /**
     * When the activity is not running, the handler is never completed. When hasPassed is false,
     * only the AntiAddictionCallback completes the handler, from onPassed or onNotPassed.
     */
    override fun checkAntiAddictionPage(handler: wendu.dsbridgex5.CompletionHandler) {
        if (!isActivityRunning()) {
            return
        }
        if (com.xmiles.antiaddictionsdk.api.GameAntiAddiction.getInstance().hasPassed(AntiAddictionCallback(handler, this))) {
            val jsonObject = JSONObject()
            jsonObject.put("status", 0)
            handler.complete(jsonObject.toString())
        }
    }

    /**
     * Order of handling: the game script takes the key if forwarding is on and the game has
     * loaded; otherwise the web history steps back; otherwise false leaves the key to the host.
     */
    override fun onBackPressed(): Boolean {
        return if (takeOverBackPressed && bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:onBackPressed()");
            true
        } else if (mWebView!!.canGoBack()) {
            //网页回退
            mWebView?.goBack()
            true
        } else {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        if (callbackWhenResumAndPause && bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:onResume()");
        }
    }

    override fun onPause() {
        super.onPause()
        if (callbackWhenResumAndPause && bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:onPause()");
        }
    }

    /**
     * Becoming visible maps to the script's onResume and becoming hidden maps to onPause, under
     * the same two flags as the lifecycle methods.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (callbackWhenResumAndPause && bGameLoaded) {
            mWebView?.evaluateJavascript(
                if (isVisibleToUser) "javascript:onResume()" else "javascript:onPause()"
            );
        }
    }

    override fun showNoNetworkDialog() {
        if (!isActivityRunning()) {
            return
        }
        // The dialog is built once and reused, so repeated network losses show the same instance,
        // and its confirm button reloads the page.
        if (mNoNetworkDialog == null) {
            mNoNetworkDialog = NoNetworkDialog(requireActivity()).confirmClickCallback {
                reload()
            }
        }
        mNoNetworkDialog?.showDialog()
    }

    override fun reload() {
        mWebView?.reload()
    }

    /**
     * This is the only place bGameLoaded becomes true, and nothing resets it, so it stays true
     * across reloads.
     */
    override fun finishCocosLaunch() {
        bGameLoaded = true
    }

    override fun gameBegin() {
        var json = JSONObject()
        json.put("launcher_trace_scene", "游戏加载")
        // Measured from onPageFinished; before any page has finished, mPageEndTime is still 0.
        json.put("launcher_trace_duration", System.currentTimeMillis() - mPageEndTime)
        Analytics.trackEvent("launcher_trace", json)

        StartupTimes.markGameEntered(System.currentTimeMillis())
        json = JSONObject()
        json.put("activity_status", "截止进入首页")
        // Here time_cy is the gap from the page-loaded stamp to game entry.
        json.put("time_cy", StartupTimes.gameEntered() - StartupTimes.pageLoaded())
        Analytics.trackEvent("need_time_cy", json)
        DebugLog.d("启动-进入首页：${StartupTimes.gameEntered() - StartupTimes.processStart()}")
    }

    private fun showErrorView() {
        if (!isActivityRunning()) {
            return
        }
        // A ViewStub can be inflated only once, so the view is cached on first use. Its refresh
        // button reloads the page and switches the view to loading.
        if (mErrorView == null) {
            mErrorView = (mErrorViewStub?.inflate() as CommonErrorView).apply {
                setRefrshBtClickListner {
                    this@X5WebFragment.reload()
                    this.showLoading()
                }
            }
        }
        mErrorView?.showError()
    }

    private fun hideErrorView() {
        // This does nothing if no error has ever inflated the view.
        mErrorView?.hide()
    }

    /**
     * The container is looked up on each call and is null when the fragment has no view.
     */
    override fun getFeedAdContainer(): ViewGroup? = view?.findViewById(R.id.feed_ad_container)
}
