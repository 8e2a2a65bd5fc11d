/*
 * Shows a web page or game in a DWebView, with an optional title bar and an error view. The page
 * reaches native features through the WebBridgeHost methods, which the registered bridge object
 * calls. onCreate sets the layout, then init configures the web view and loads the intent's url
 * with a request-header map. The WebViewClient records main-frame errors for each load in bError,
 * and when the page finishes that decides whether the error view shows. Flags the page sets
 * through the bridge (game loaded, resume/pause callbacks, back-press takeover) decide which JS
 * functions the activity calls on lifecycle and back events.
 */
package com.tornetra.animal_elimination.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.Space

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.google.gson.Gson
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
import com.xmiles.antiaddictionsdk.api.AntiAddictionSdk
import com.xmiles.antiaddictionsdk.api.RealNameCheckCallback
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.dialog.NoNetworkDialog
import com.tornetra.animal_elimination.ui.widget.CommonErrorView
import com.tornetra.base.dsbridge.WebBridgeHost
import com.tornetra.base.widget.CommonActionBar

import org.json.JSONObject

import unnamed.AntiAddictionResult

import wendu.dsbridgex5.DWebView
import wendu.dsbridgex5.CompletionHandler

/**
 * 通用webactivity
 */
class X5WebActivity : AppCompatActivity(), WebBridgeHost {

    /**
     * Inflated from a ViewStub on the first error only and reused after that.
     */
    private var mErrorView: CommonErrorView? = null
    private var bError = false
    /**
     * Set to true only in finishCocosLaunch and never reset; every call into the page's JS
     * functions requires it.
     */
    private var bGameLoaded = false
    /**
     * This flag and takeOverBackPressed are set only by the page, through enableOnResumeOnPause
     * and enableOnBackPressed.
     */
    private var callbackWhenResumAndPause = false
    private var takeOverBackPressed = false
    /**
     * Keeps the intent url so reload can load it again; it stays null when no url extra was given,
     * and reload then does nothing.
     */
    private var mUrl: String? = null
    /**
     * Guards registerJsMonitor, which onProgressChanged calls on every progress update.
     */
    private var bHasRegisterJsMonitor = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideVirtualButton()
        setContentView(R.layout.activity_x5_web)
        init()
    }

    private fun hideVirtualButton() {
        com.tornetra.animal_elimination.utils.DeviceInfo.hideNavigationBar(this)
    }

    public fun init() {
        val topSpace: Space = findViewById(R.id.top_space)
        // Half the status bar height is reserved as spacing above the content.
        topSpace.layoutParams.height = BarUtils.getStatusBarHeight() / 2
        // Settings, bridge and clients are installed before loadPage starts the first load, so
        // that load's error and progress events reach the handlers.
        initWebSetting()
        loadPage()
    }

    private fun loadPage() {
        //设置标题
        intent?.getStringExtra("title")?.let {
            // The action bar keeps its layout visibility unless a title extra is given; its back
            // button then finishes the activity instead of going back in web history.
            findViewById<CommonActionBar>(R.id.action_bar).visibility = View.VISIBLE
            findViewById<CommonActionBar>(R.id.action_bar).setTitle(it)
            findViewById<CommonActionBar>(R.id.action_bar).setBackClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }

        //设置加载地址
        intent?.getStringExtra("url")?.let {
            mUrl = it
            val map = linkedMapOf<String, String>()
            // Every load sends a phead header holding the JSON form of the app's request header
            // object; reload builds the same map.
            map["phead"] = Gson().toJson(AppContext.buildRequestHeader()).toString()
            findViewById<DWebView>(R.id.web_view)?.let { dWebView ->
                dWebView.loadUrl(it, map)
                SensorsDataAutoTrackHelper.loadUrl2(dWebView, it, map)
            }
        }
    }

    private fun initWebSetting() {
        val webSettings = findViewById<DWebView>(R.id.web_view)?.getSettings()
        webSettings?.allowFileAccess = true
        webSettings?.setAppCacheEnabled(true)
        webSettings?.setCacheMode(WebSettings.LOAD_DEFAULT)
        //注册js方法调用的桥梁
        findViewById<DWebView>(R.id.web_view).setJavascriptInterface(WebDsbridgeInterface(this))

        // Error state per load: onPageStarted clears bError, and onReceivedError sets it only for
        // main-frame failures, so a failed image or script does not show the error view.
        // onPageFinished then shows or hides the view.
        findViewById<DWebView>(R.id.web_view)?.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
                super.onReceivedError(p0, p1, p2)
                if (p1?.isForMainFrame == true) bError = true
            }

            override fun onReceivedHttpError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceResponse?) {
                // HTTP error statuses only go to super and never mark the page as failed.
                super.onReceivedHttpError(p0, p1, p2)
            }

            override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
                super.onPageStarted(p0, p1, p2)
                bError = false
            }

            override fun onPageFinished(p0: WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                if (bError) {
                    showErrorView()
                } else {
                    hideErrorView()
                }
            }
        })

        findViewById<DWebView>(R.id.web_view).setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(p0: WebView?, p1: String?) {
                super.onReceivedTitle(p0, p1)
            }

            override fun onProgressChanged(p0: WebView?, p1: Int) {
                // Called on every progress tick; the flag in registerJsMonitor makes registration
                // happen once, after loading has started.
                registerJsMonitor()
                super.onProgressChanged(p0, p1)
            }

            override fun onJsAlert(p0: WebView?, p1: String?, p2: String?, p3: JsResult?): Boolean {
                // JS alerts are confirmed at once and reported as handled, so no dialog appears
                // and the page continues.
                p3?.confirm()
                return true
            }
        })
    }

    private fun registerJsMonitor() {
        if (bHasRegisterJsMonitor) return
        bHasRegisterJsMonitor = true
        // The crash reporter gets an adapter that routes its interface, JS-enabling, url and load
        // calls to the DWebView; the getters return an empty string when the view or its value is
        // null.
        CrashReport.setJavascriptMonitor(object : CrashReport.WebViewInterface {
            override fun addJavascriptInterface(p0: H5JavaScriptInterface?, p1: String?) {
                findViewById<DWebView>(R.id.web_view)?.let {
                    it.addJavascriptInterface(p0, p1)
                }
            }

            override fun setJavaScriptEnabled(p0: Boolean) {
                findViewById<DWebView>(R.id.web_view)?.let {
                    it.settings?.javaScriptEnabled = p0
                }
            }

            override fun getUrl(): String {
                return findViewById<DWebView>(R.id.web_view)?.let {
                    it.url ?: ""
                } ?: ""
            }

            override fun loadUrl(p0: String?) {
                findViewById<DWebView>(R.id.web_view)?.let {
                    it.loadUrl(p0)
                    SensorsDataAutoTrackHelper.loadUrl2(it, p0)
                }
            }

            override fun getContentDescription(): CharSequence {
                return findViewById<DWebView>(R.id.web_view)?.let {
                    it.contentDescription ?: ""
                } ?: ""
            }
        }, true)
    }

    override fun onResume() {
        super.onResume()
        if (callbackWhenResumAndPause && bGameLoaded) {
            // The page's onResume() is called only when the page asked for lifecycle callbacks and
            // the game has finished launching; onPause works the same way.
            findViewById<DWebView>(R.id.web_view)?.evaluateJavascript("javascript:onResume()")
        }
    }

    override fun onPause() {
        super.onPause()
        if (callbackWhenResumAndPause && bGameLoaded) {
            findViewById<DWebView>(R.id.web_view)?.evaluateJavascript("javascript:onPause()")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<DWebView>(R.id.web_view)?.destroy()
    }

    override fun onBackPressed() {
        if (takeOverBackPressed && bGameLoaded) {
            //只有在需要页面接收返回按钮事件的时候，返回按钮按下才调用js，否则不管js在不在都不处理
            findViewById<DWebView>(R.id.web_view)?.evaluateJavascript("javascript:onBackPressed()")
        } else {
            // Without a takeover, back walks the web history first and leaves the activity only
            // when there is no earlier page.
            val webView = findViewById<DWebView>(R.id.web_view)
            val backable = webView?.canGoBack()
            if (backable!!) {
                findViewById<DWebView>(R.id.web_view)?.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun getContextInstance(): Context {
        return this
    }

    override fun getActivityInstance(): Activity {
        return this
    }

    override fun isActivityRunning(): Boolean {
        // Guards every bridge call that touches the UI, so nothing is shown on a finishing or
        // destroyed activity.
        return !isFinishing && !isDestroyed
    }

    override fun enableOnResumeOnPause(enable: Boolean) {
        callbackWhenResumAndPause = enable
    }

    override fun enableOnBackPressed(enable: Boolean) {
        takeOverBackPressed = enable
    }

    override fun pauseGameMusic() {
        if (bGameLoaded) findViewById<DWebView>(R.id.web_view)?.evaluateJavascript("javascript:pauseGameMusic()")
    }

    override fun replayGameMusic() {
        if (bGameLoaded) findViewById<DWebView>(R.id.web_view)?.evaluateJavascript("javascript:replayGameMusic()")
    }

    override fun gameBegin() {

    }

    override fun close() {
        if (!isActivityRunning()) {
            return
        }
        finish()
    }

    override fun checkAntiAddictionPage(handler: CompletionHandler) {
        if (!isActivityRunning()) {
            return
        }
        // Answers the page through the handler with a JSON status: 0 passed, -1 error, 1
        // cancelled, 2 minor; e.g. onMinor sends {"status":2}. When the activity is not running,
        // the handler is never completed.
        AntiAddictionSdk.getInstance().checkRealName(this.supportFragmentManager, object: RealNameCheckCallback {
            override fun onPassed(result: AntiAddictionResult) {
                val jb = JSONObject().apply {
                    put("status", 0)
                }
                handler.complete(jb.toString())
            }

            override fun onError(error: String?) {
                val jb = JSONObject().apply {
                    put("status", -1)
                }
                handler.complete(jb.toString())
            }

            override fun onCancelled() {
                val jb = JSONObject().apply {
                    put("status", 1)
                }
                handler.complete(jb.toString())
            }

            override fun onMinor() {
                val jb = JSONObject().apply {
                    put("status", 2)
                }
                handler.complete(jb.toString())
            }

            override fun onAgreementClicked() {
                // Agreement and privacy links open another X5WebActivity with a title and url, so
                // that viewer shows its action bar.
                val intent = Intent(this@X5WebActivity,X5WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", ServerUrls.agreementUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            override fun onPrivacyClicked() {
                val intent = Intent(this@X5WebActivity,X5WebActivity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", ServerUrls.privacyUrl())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }

    override fun showNoNetworkDialog() {
        if (!isActivityRunning()) {
            return
        }
        // Confirming the dialog reloads mUrl, with the same header map as the first load.
        NoNetworkDialog(this).confirmClickCallback(object : View.OnClickListener {
            override fun onClick(view: View?) {
                reload()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }).showDialog()
    }

    override fun finishCocosLaunch() {
        // Called by the page once the game has launched; from then on, lifecycle, back and music
        // calls reach the page's JS.
        bGameLoaded = true
    }

    override fun reload() {
        // TextUtils.isEmpty covers both a null and an empty mUrl.
        if (!TextUtils.isEmpty(mUrl)) {
            val map = linkedMapOf<String, String>()
            map["phead"] = Gson().toJson(AppContext.buildRequestHeader()).toString()
            findViewById<DWebView>(R.id.web_view)?.let { dWebView ->
                dWebView.loadUrl(mUrl, map)
                SensorsDataAutoTrackHelper.loadUrl2(dWebView, mUrl, map)
            }
        }
    }

    private fun showErrorView() {
        if (!isActivityRunning()) {
            return
        }
        if (mErrorView == null) {
            // The stub inflates only once, and the cast expects its root to be a CommonErrorView.
            // Refresh reloads the page and shows a loading state; the next onPageFinished then
            // shows the error again or hides the view.
            mErrorView = findViewById<ViewStub>(R.id.view_stub_error)?.inflate() as CommonErrorView
            mErrorView?.setRefrshBtClickListner(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    reload()
                    mErrorView?.showLoading()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }
        mErrorView?.showError()
    }

    private fun hideErrorView() {
        mErrorView?.hide()
    }

    override fun getFeedAdContainer(): ViewGroup? {
        // Gives the bridge the container the page's feed ads are placed in.
        return findViewById<FrameLayout>(R.id.feed_ad_container)
    }
}
