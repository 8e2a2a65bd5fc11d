/*
 * Hosts a web page inside a fragment and acts as the bridge host that the page's script calls
 * into. init wires the views, installs settings and the web and chrome clients, then loads the
 * "url" argument. Error state from each load decides whether a lazily inflated error view is shown
 * or hidden. Load durations are measured and sent as analytics events. bGameLoaded is set only
 * when the page reports through finishCocosLaunch, and it gates every call that runs page script
 * (back press, resume/pause, music), while the flags set by enableOnResumeOnPause and
 * enableOnBackPressed decide which of those calls happen.
 */
package com.tornetra.animal_elimination.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout

import com.blankj.utilcode.util.LogUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.xmiles.antiaddictionsdk.api.RealNameCheckCallback
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.Analytics
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.dialog.NoNetworkDialog
import com.tornetra.animal_elimination.ui.widget.CommonErrorView
import com.tornetra.base.dsbridge.WebBridgeHost

import org.json.JSONObject

import unnamed.AntiAddictionResult

import wendu.dsbridgex5.DWebView
import wendu.dsbridgex5.CompletionHandler

class X5WebFragment : BaseX5WebFragment(R.layout.fragment_x5_web), WebBridgeHost {
    /**
     * Filled from the "url" argument in loadPage and reused by reload; when it is null or empty,
     * neither method loads anything.
     */
    private var mUrl: String? = null
    private var mWebView: DWebView? = null
    private var mErrorViewStub: ViewStub? = null
    /**
     * Stays null until the first main-frame failure inflates the stub, and is reused for every
     * later failure.
     */
    private var mErrorView: CommonErrorView? = null

    // 页面加载是否出现错误
    private var bError: Boolean = false

    // 游戏是否加载结束
    private var bGameLoaded: Boolean = false

    /**
     * onProgressChanged fires many times per load, so this flag limits crash-monitor registration
     * to the first call for the fragment's lifetime.
     */
    private var bHasRegisterJsMonitor: Boolean = false

    // 是否回调 onResume / onPause
    private var callbackWhenResumAndPause: Boolean = false

    // 是否拦截返回点击
    private var takeOverBackPressed: Boolean = false

    // 页面开始加载时间
    private var mPageStartTime: Long = 0

    // 页面加载结束时间
    private var mPageEndTime: Long = 0

    /**
     * Order matters: the views must be found before settings and clients are installed, and the
     * clients must be in place before loadUrl, or the first page's start, finish and error
     * callbacks would be missed.
     */
    override fun init() {
        LogUtils.eTag("ccbtest", "X5WebFragment init")
        initView()
        initWebSetting()
        loadPage()
    }

    private fun initView() {
        // If the fragment's view is null, both fields stay null and every later mWebView?. call
        // quietly does nothing.
        mErrorViewStub = view?.findViewById(R.id.viewStubErrorView)
        mWebView = view?.findViewById(com.tornetra.base.R.id.web_view)
    }


    private fun loadPage() {
        // Any argument type is turned into a string; a missing argument leaves mUrl null, so
        // nothing is loaded.
        mUrl = arguments?.get("url")?.toString()
        // 加载页面
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView?.apply {
                loadUrl(mUrl)
                // Each load is also reported to the analytics helper with the same view and url;
                // reload and the crash monitor's loadUrl do the same pairing.
                SensorsDataAutoTrackHelper.loadUrl2(this, mUrl)
            }
            LogUtils.eTag("ccbtest", "load url")
        }
    }

    private fun initWebSetting() {
        mWebView?.settings?.apply {
            allowFileAccess = true;
            setAppCacheEnabled(true);
            cacheMode = WebSettings.LOAD_DEFAULT;
        }
       // Passing this fragment as the WebBridgeHost is how page-side bridge calls reach the
       // override methods below.
       mWebView?.setJavascriptInterface(WebDsbridgeInterface(this))

        mWebView?.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only the page itself failing counts; a failed image or favicon does not.
                if (request?.isForMainFrame == true) bError = true
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                response: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, response)
            }

            // Resetting the flag at each start means every navigation is judged on its own: a
            // failed load followed by a successful reload ends with the error view hidden.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                bError = false
                mPageStartTime = System.currentTimeMillis()
            }

            // The error flag collected since onPageStarted picks show or hide; mPageEndTime is
            // stored for gameBegin to measure from.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (bError) {
                    showErrorView()
                } else {
                    hideErrorView()
                }
                mPageEndTime = System.currentTimeMillis()

                val jo = JSONObject()
                jo.put("launcher_trace_scene","网页加载")
                // Example: start at 1000 ms and finish at 3500 ms gives a reported duration of
                // 2500 ms.
                jo.put("launcher_trace_duration", System.currentTimeMillis() - mPageStartTime)
                Analytics.trackEvent("launcher_trace", jo)
            }
        })

        mWebView?.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // 注册 JS 异常捕获
                registerJsMonitor()
                super.onProgressChanged(view, newProgress)
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String,
                result: JsResult?
            ): Boolean {
                // Returning true marks the alert as handled, so no native alert dialog is shown;
                // the result is confirmed so the page's script goes on.
                result?.confirm()
                return true
            }
        })
    }

    private fun registerJsMonitor() {
        if (bHasRegisterJsMonitor) return
        bHasRegisterJsMonitor = true
        // Adapts the web view to the crash SDK's interface; the getters return an empty value
        // instead of null because their return types are non-null.
        CrashReport.setJavascriptMonitor(object : CrashReport.WebViewInterface {
            override fun getUrl(): String {
                return mWebView?.url.run { if (this == null) "" else this }
            }

            override fun setJavaScriptEnabled(enable: Boolean) {
                mWebView?.settings?.javaScriptEnabled = enable
            }

            override fun getContentDescription(): CharSequence {
                return mWebView?.contentDescription.run { if (this == null) "" else this }
            }

            override fun loadUrl(url: String?) {
                mWebView?.apply {
                    loadUrl(url)
                    SensorsDataAutoTrackHelper.loadUrl2(this, url)
                }
            }

            override fun addJavascriptInterface(`object`: H5JavaScriptInterface?, name: String?) {
                mWebView?.addJavascriptInterface(`object`, name)
            }

        }, true)
    }

    /**
     * The page takes the back press only when it asked for it and the game has loaded; otherwise
     * web history is popped; returning false leaves the back press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (takeOverBackPressed && bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:onBackPressed()")
            return true
        }
        if(mWebView?.canGoBack()!!){
            mWebView?.goBack()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // 是否监听 webView onResume / onPause
        if (callbackWhenResumAndPause && bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:onResume()")
        }
    }

    override fun onPause() {
        super.onPause()
        // 是否监听 webView onResume / onPause
        if (callbackWhenResumAndPause && bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:onPause()")
        }
    }


    /**
     * Visibility changes are forwarded as the same onResume/onPause page calls, under the same two
     * conditions.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 是否监听 webView onResume / onPause
        if (callbackWhenResumAndPause && bGameLoaded) {
            if (isVisibleToUser) {
                mWebView?.evaluateJavascript("javascript:onResume()")
            } else {
                mWebView?.evaluateJavascript("javascript:onPause()")
            }
        }
    }

    override fun getContextInstance(): Context? {
        return context
    }

    override fun getActivityInstance(): Activity? {
        return activity
    }

    /**
     * Used as the guard before closing, showing dialogs or the error view and starting the
     * real-name check, so none of these act on a finishing or destroyed activity.
     */
    override fun isActivityRunning(): Boolean {
        val activity = getActivityInstance()
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Set by the page through the bridge and kept until the page changes it.
     */
    override fun enableOnResumeOnPause(enable: Boolean) {
        callbackWhenResumAndPause = enable
    }

    override fun enableOnBackPressed(enable: Boolean) {
        takeOverBackPressed = enable
    }

    /**
     * Both music calls are dropped until the game has loaded.
     */
    override fun pauseGameMusic() {
        if (bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:pauseGameMusic()")
        }
    }

    override fun replayGameMusic() {
        if (bGameLoaded) {
            mWebView?.evaluateJavascript("javascript:replayGameMusic()")
        }
    }

    override fun close() {
        if (!isActivityRunning()) return
        getActivityInstance()?.apply {
            finish()
        }
    }

    /**
     * 将防沉迷检查结果以 {"status": n} 的形式回传给页面
     */
    override fun checkAntiAddictionPage(handler: CompletionHandler) {
        if (!isActivityRunning()) return
        // Status codes sent back: passed 0, error -1, cancelled 1, minor 2. The agreement and
        // privacy clicks open another X5WebActivity instead and do not complete the handler, so
        // the page keeps waiting for one of the four outcomes.
        com.xmiles.antiaddictionsdk.api.AntiAddictionSdk.getInstance().checkRealName(childFragmentManager, object : RealNameCheckCallback {
            override fun onPassed(result: AntiAddictionResult?) {
                val json = JSONObject()
                json.put("status", 0)
                handler.complete(json.toString())
            }

            override fun onError(error: String) {
                val jo = JSONObject()
                jo.put("status", -1)
                handler.complete(jo.toString())
            }

            override fun onCancelled() {
                val jo = JSONObject()
                jo.put("status", 1)
                handler.complete(jo.toString())
            }

            override fun onMinor() {
                val jo = JSONObject()
                jo.put("status", 2)
                handler.complete(jo.toString())
            }

            override fun onAgreementClicked() {
                val intent = Intent(requireContext(), X5WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", ServerUrls.agreementUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                requireContext().startActivity(intent)
            }

            override fun onPrivacyClicked() {
                val intent = Intent(requireContext(), X5WebActivity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", ServerUrls.privacyUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                requireContext().startActivity(intent)
            }
        })
    }

    override fun showNoNetworkDialog() {
        if (!isActivityRunning()) return
        // Confirming the dialog reloads the same mUrl.
        NoNetworkDialog(requireActivity()).confirmClickCallback(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reload()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }).showDialog()
    }

    /**
     * Does nothing when mUrl is empty; onPageStarted, not this method, clears the previous error
     * flag.
     */
    override fun reload() {
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView?.apply {
                loadUrl(mUrl)
                SensorsDataAutoTrackHelper.loadUrl2(this, mUrl)
            }
        }
    }

    /**
     * This is the only place bGameLoaded is set, and nothing shown resets it, so once true it
     * stays true.
     */
    override fun finishCocosLaunch() {
        bGameLoaded = true
    }

    override fun gameBegin() {
        val jo = JSONObject()
        jo.put("launcher_trace_scene","游戏加载")
        // Measured from the page-finished time. Example: page finished at 3500 ms and gameBegin at
        // 9500 ms gives 6000 ms.
        jo.put("launcher_trace_duration", System.currentTimeMillis() - mPageEndTime)
        Analytics.trackEvent("launcher_trace", jo)
    }

    private fun showErrorView() {
        if (!isActivityRunning()) return
        // A ViewStub can be inflated only once, so the inflated view is cached and later failures
        // only call showError on it.
        if (mErrorView == null) {
            mErrorView = mErrorViewStub?.inflate() as CommonErrorView
            mErrorView?.setRefrshBtClickListner(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    reload()
                    // The loading state stays until the next onPageFinished shows the error again
                    // or hides the view.
                    mErrorView?.showLoading()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }
        mErrorView?.showError()
    }

    private fun hideErrorView() {
        // If the error view was never inflated, the call does nothing.
        mErrorView?.hide()
    }

    override fun getFeedAdContainer(): ViewGroup {
        // Looks the container up on every call and needs the fragment's view to exist.
        return view!!.findViewById<FrameLayout>(R.id.feed_ad_container)
    }
}
