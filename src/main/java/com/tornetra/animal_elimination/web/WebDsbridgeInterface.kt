/*
 * Exposes native app features to JavaScript running in a dsbridge web view. Each
 * @JavascriptInterface method reads its arguments from the JSONObject the page sends. It then
 * either returns a value directly or answers later through a CompletionHandler. Page-level actions
 * such as reloading, closing, dialogs and the anti-addiction check go to the WebBridgeHost passed
 * in, whose context and activity are read afresh on every access and may be null. Work that
 * touches views or the ad SDK is posted through MainThreadRunner. The two ad helpers are created
 * by the first load call and kept in fields, so show and hide requests only act after a matching
 * load.
 */
package com.tornetra.animal_elimination.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.ServerUrls
import com.tornetra.animal_elimination.http.bean.AuthResponse
import com.tornetra.animal_elimination.http.bean.BindWechatRequest
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SocialInfo
import com.tornetra.animal_elimination.http.bean.UpdatePushStatusRequest
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.DebugModeHelper
import com.tornetra.animal_elimination.utils.MainThreadRunner
import com.tornetra.animal_elimination.utils.NotchHeight
import com.tornetra.base.dsbridge.WebBridgeApi

import org.json.JSONObject

import com.orhanobut.logger.Logger
import com.tornetra.animal_elimination.common.AppEvent
import com.tornetra.animal_elimination.http.HttpCallback
import io.reactivex.functions.Consumer

/**
 * webView交互
 */
class WebDsbridgeInterface(private val callback: com.tornetra.base.dsbridge.WebBridgeHost) : WebBridgeApi {

    companion object {
        private const val TAG = "WebDsbridgeInterface"
    }

    /**
     * Created lazily by loadAdSdk with the activity current at that moment, then reused for every
     * later load and show; while null, showAd does nothing.
     */
    private var adSdk: PageAdLoader? = null
    /**
     * Created lazily by loadAdView around the host's feed container, then reused; while null,
     * showAdView and hideAdView do nothing.
     */
    private var feedAdView: PageFeedAd? = null

    /**
     * Read through the host on every access rather than cached, so it can become null between two
     * reads; Kotlin cannot smart-cast a custom getter, which is why later uses need ?. or !!.
     */
    private val context: Context?
        get() = callback.contextInstance

    private val activity: Activity?
        get() = callback.activityInstance

    /**
     * Asks the server for the config entries named in the page's "params" array and answers with
     * the response's "data" object as a JSON string; a missing data object or a failed request
     * completes the handler with no value, so the page still gets an answer.
     */
    @JavascriptInterface
    override fun getSystemConfig(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        val jsonArray = jsonObject.optJSONArray("params")
        // Starts from the common request fields by converting BaseRequestData to JSON with Gson,
        // so keyList can be added next to them.
        val requestBody = JSONObject(Gson().toJson(BaseRequestData()))
        // A missing "params" makes optJSONArray return null, and putting null removes the key, so
        // keyList is then absent from the body rather than empty.
        requestBody.put("keyList", jsonArray)

        com.tornetra.animal_elimination.http.HttpClient.postForJson(
                "/callshow-account/api/sys/confList",
                requestBody.toString(),
                Consumer {
                    val data = it.optJSONObject("data")
                    if (data == null) {
                        handler.complete()
                    } else {
                        handler.complete(data.toString())
                    }
                },
                Consumer {
                    handler.complete()
                }
        )
    }

    /**
     * Same mapping as the synchronous getNetworkState overload below, but delivered through the
     * handler: a connected Wi-Fi link completes with {"state":"WIFI"}, while no connection
     * completes with {} because state is only set when connected.
     */
    @JavascriptInterface
    override fun getNetworkState(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        val networkState = JSONObject()
        if (NetworkUtils.isConnected()) {
            when (NetworkUtils.getNetworkType()) {
                NetworkUtils.NetworkType.NETWORK_ETHERNET -> networkState.put("state", "ETHERNET")
                NetworkUtils.NetworkType.NETWORK_WIFI -> networkState.put("state", "WIFI")
                NetworkUtils.NetworkType.NETWORK_5G -> networkState.put("state", "5G")
                NetworkUtils.NetworkType.NETWORK_4G -> networkState.put("state", "4G")
                NetworkUtils.NetworkType.NETWORK_3G -> networkState.put("state", "3G")
                NetworkUtils.NetworkType.NETWORK_2G -> networkState.put("state", "2G")
                NetworkUtils.NetworkType.NETWORK_UNKNOWN -> networkState.put("state", "UNKNOWN")
                else -> networkState.put("state", "")
            }
        }
        handler.complete(networkState.toString())
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    override fun bind(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        // Login needs a live activity for the share SDK, so without one the call returns before
        // any tracking or reply.
        if (context == null || activity == null || !callback.isActivityRunning) {
            return
        }

        com.tornetra.animal_elimination.common.Analytics.trackUserPath("点击【微信登录】")

        // One result object is filled by whichever branch finishes, with status 1 on success or 0
        // on any failure.
        val result = JSONObject()
        // If the WEIXIN app is not installed, the page is answered at once with {"status":0} and
        // no authorization is attempted.
        if (!UMShareAPI.get(context).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(context, R.string.toast_wechat_not_install, Toast.LENGTH_SHORT).show()
            com.tornetra.animal_elimination.common.Analytics.trackUserPath("微信登录页-失败")
            result.put("status", 0)
            handler.complete(result.toString())
            return
        }

        // Authorization runs asynchronously, and its success callback starts a second asynchronous
        // server login; the handler is completed only at the end of that chain or on an error
        // along it.
        com.tornetra.animal_elimination.common.SocialLogin.login(
                activity!!,
                SHARE_MEDIA.WEIXIN,
                object : com.tornetra.animal_elimination.common.SocialLogin.Callback {
                    override fun onSuccess(wechatMsg: SocialInfo) {
                        // 上报微信信息
                        val authWechatInfo = JSONObject().apply {
                            put("gender", wechatMsg.gender)
                            put("province", wechatMsg.province)
                            put("city", wechatMsg.city)
                            put("wx_nickname", wechatMsg.name)
                            put("wx_authorize_time", System.currentTimeMillis())
                        }
                        // Sent before the server login, so the profile is updated even when that
                        // login later fails.
                        com.tornetra.animal_elimination.common.Analytics.setProfile(authWechatInfo, true)

                        // The server takes gender codes: "男" maps to "1", "女" to "2", and any
                        // other value, including an empty one, to "0".
                        val gender = when (wechatMsg.gender) {
                            "男" -> "1"
                            "女" -> "2"
                            else -> "0"
                        }

                        com.tornetra.animal_elimination.http.HttpClient.post(
                                "/idiom-account/api/user/login/weChat",
                                BindWechatRequest(
                                        unionId = wechatMsg.unionid,
                                        nickName = wechatMsg.name,
                                        openId = wechatMsg.openid,
                                        gender = gender,
                                        avatarUrl = wechatMsg.iconurl
                                ),
                                object : HttpCallback<HttpResult<AuthResponse>> {
                                    override fun onSuccess(data: HttpResult<AuthResponse>) {
                                        // Only code 0 counts as success; the token is then set on
                                        // AppContext for the running process and also saved in
                                        // AppPrefs under "access_token".
                                        if (data.code == 0) {
                                            AppContext.instance.setToken(data.data.accessToken)
                                            AppPrefs.putString("access_token", data.data.accessToken)

                                            // 注册或登录成功
                                            result.put("status", 1)
                                            com.tornetra.animal_elimination.common.Analytics.trackUserPath("微信登录页-成功")
                                            Toast.makeText(context, "微信授权成功", Toast.LENGTH_SHORT).show()
                                        } else {
                                            // A non-empty server message is shown to the user and
                                            // appended to the tracked path; in both branches the
                                            // page receives status 0.
                                            if (!TextUtils.isEmpty(data.message)) {
                                                Toast.makeText(context, data.message, Toast.LENGTH_SHORT).show()

                                                // 注册或登录失败
                                                result.put("status", 0)
                                                com.tornetra.animal_elimination.common.Analytics.trackUserPath("微信登录页-失败（${data.message}）")
                                            } else {
                                                // 注册或登录失败
                                                result.put("status", 0)
                                                com.tornetra.animal_elimination.common.Analytics.trackUserPath("微信登录页-失败")
                                            }
                                        }

                                        // Nickname and icon come from the authorization rather
                                        // than the server, so they are sent on success and on a
                                        // server-reported failure alike.
                                        result.put("nickname", wechatMsg.name)
                                        result.put("iconurl", wechatMsg.iconurl)
                                        handler.complete(result.toString())
                                    }
                                },
                                Consumer<Throwable> {
                                    // Request failures end here with status 0 and without the
                                    // nickname and iconurl fields.
                                    it.printStackTrace()
                                    Logger.e("get accessToken fail = $it")
                                    Toast.makeText(context, R.string.toast_bind_wechat_fail, Toast.LENGTH_SHORT).show()

                                    // 注册或登录失败
                                    result.put("status", 0)
                                    handler.complete(result.toString())
                                    com.tornetra.animal_elimination.common.Analytics.trackUserPath("微信登录页-失败（${it.localizedMessage}）")
                                }
                        )
                    }

                    // A failed authorization also answers the page with status 0, and the error
                    // text is added to the tracked path.
                    override fun onError(error: String) {
                        Toast.makeText(context, R.string.toast_authorization_fail, Toast.LENGTH_SHORT).show()

                        // 注册或登录失败
                        result.put("status", 0)
                        handler.complete(result.toString())
                        com.tornetra.animal_elimination.common.Analytics.trackUserPath("微信登录页-失败（$error）")
                    }
                })
    }

    /**
     * Synchronous bridge methods return their value straight to the JavaScript caller; the
     * argument object is not read here.
     */
    @JavascriptInterface
    override fun getPhoneId(jsonObject: JSONObject): String {
        return com.tornetra.animal_elimination.utils.DeviceInfo.deviceId()
    }

    @JavascriptInterface
    override fun track(jsonObject: JSONObject) {
        // A missing "eventType" becomes "" through optString and missing "properties" becomes null
        // through optJSONObject; both are passed to the analytics SDK as they are.
        SensorsDataAPI.sharedInstance()
                .track(
                        jsonObject.optString("eventType"),
                        jsonObject.optJSONObject("properties")
                )
    }

    @JavascriptInterface
    override fun getHost(jsonObject: JSONObject): String {
        return ServerUrls.host()
    }

    @JavascriptInterface
    override fun getPheadString(jsonObject: JSONObject): String {
        // Gives the page the same common request header that native requests use, serialized as a
        // JSON string.
        return Gson().toJson(AppContext.buildRequestHeader()).toString()
    }

    @JavascriptInterface
    override fun isDebug(jsonObject: JSONObject): Boolean {
        // Always reports false whatever the build; isTest below is the method that reflects
        // DebugModeHelper's mode.
        return false
    }

    @JavascriptInterface
    override fun isTest(jsonObject: JSONObject): Boolean {
        return DebugModeHelper.isDebugMode()
    }

    @JavascriptInterface
    override fun advertShield(jsonObject: JSONObject): Boolean {
        return AppContext.instance.isAdvertShield()
    }

    @JavascriptInterface
    override fun launchH5Page(jsonObject: JSONObject) {
        if (context == null) {
            return
        }
        // Missing "title" or "url" values arrive as empty strings from optString.
        val title = jsonObject.optString("title")
        val url = jsonObject.optString("url")

        val intent = Intent(context, X5WebActivity::class.java)
        if (title != null) {
            intent.putExtra("title", title)
        }
        intent.putExtra("url", url)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the host's context is not an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(intent)
    }

    @JavascriptInterface
    override fun launchFeedbackPage(jsonObject: JSONObject) {
        // The safe call means nothing is started if the host has no context at that moment.
        context?.startActivity(Intent(context, CustomerServiceActivity::class.java))
    }

    @JavascriptInterface
    override fun copyToClipboard(jsonObject: JSONObject) {
        // A missing "content" copies an empty string.
        ClipboardUtils.copyText(jsonObject.optString("content"))
    }

    @JavascriptInterface
    override fun getClipboardText(jsonObject: JSONObject): String {
        return ClipboardUtils.getText().toString()
    }

    /**
     * Returns, for example, {"state":"4G"} on a 4G link; any network type not listed maps to "",
     * and no connection returns {}.
     */
    @JavascriptInterface
    override fun getNetworkState(jsonObject: JSONObject): String {
        val networkState = JSONObject()
        if (NetworkUtils.isConnected()) {
            when (NetworkUtils.getNetworkType()) {
                NetworkUtils.NetworkType.NETWORK_ETHERNET -> networkState.put("state", "ETHERNET")
                NetworkUtils.NetworkType.NETWORK_WIFI -> networkState.put("state", "WIFI")
                NetworkUtils.NetworkType.NETWORK_5G -> networkState.put("state", "5G")
                NetworkUtils.NetworkType.NETWORK_4G -> networkState.put("state", "4G")
                NetworkUtils.NetworkType.NETWORK_3G -> networkState.put("state", "3G")
                NetworkUtils.NetworkType.NETWORK_2G -> networkState.put("state", "2G")
                NetworkUtils.NetworkType.NETWORK_UNKNOWN -> networkState.put("state", "UNKNOWN")
                else -> networkState.put("state", "")
            }
        }
        return networkState.toString()
    }

    @JavascriptInterface
    override fun checkAntiAddictionPage(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        // Ignored while the host activity is not running; otherwise the handler is passed to the
        // host on the main thread so the host's answer can reach the page.
        if (!callback.isActivityRunning) {
            return
        }

        MainThreadRunner.post(Runnable {
            callback.checkAntiAddictionPage(handler)
        })
    }

    @JavascriptInterface
    override fun reload(jsonObject: JSONObject) {
        // Posted because the host reload acts on the web view, which belongs to the main thread.
        MainThreadRunner.post(Runnable {
            callback.reload()
        })
    }

    @JavascriptInterface
    override fun saveSpData(jsonObject: JSONObject) {
        // Values are stored as strings in AppPrefs; getSpData and getItem read the same store, so
        // anything saved here is visible through both.
        val key = jsonObject.optString("key")
        val value = jsonObject.optString("value")
        if (key != null) {
            AppPrefs.putString(key, value)
        }
    }

    @JavascriptInterface
    override fun getSpData(jsonObject: JSONObject): String? {
        val key = jsonObject.optString("key")
        // The nullable value from AppPrefs goes straight back to the page, so a key never saved
        // comes back as null.
        return AppPrefs.getString(key)
    }

    @JavascriptInterface
    override fun getNotchHeight(jsonObject: JSONObject): Int {
        if (activity == null) {
            return 0
        }
        // Without an activity the notch height is 0; notchHeight below returns the same figure as
        // a Double.
        return NotchHeight.ofOrZero(activity)
    }

    @JavascriptInterface
    override fun getStatusBarHeight(jsonObject: JSONObject): Int {
        return BarUtils.getStatusBarHeight()
    }

    @JavascriptInterface
    override fun getSplashEcpm(jsonObject: JSONObject): Double {
        // Returns the splash ad eCPM kept on AppContext, unchanged.
        return AppContext.mSplashEcpm
    }

    @JavascriptInterface
    override fun close(jsonObject: JSONObject) {
        // Close and logout are ignored unless the host reports its activity as running.
        if (activity == null || !callback.isActivityRunning) {
            return
        }
        callback.close()
    }

    @JavascriptInterface
    override fun logout(jsonObject: JSONObject) {
        if (activity == null || !callback.isActivityRunning) {
            return
        }

        MainThreadRunner.post(Runnable {
            // activity is read again when this Runnable runs, not captured at the check above.
            SceneAdSdk.openLogoutPage(activity)
        })
    }

    @JavascriptInterface
    override fun toast(jsonObject: JSONObject) {
        if (context == null) {
            return
        }
        // The text is read before posting, so the Runnable only carries the string; a missing
        // "text" shows an empty toast.
        val text = jsonObject.optString("text")
        MainThreadRunner.post(Runnable {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        })
    }

    @JavascriptInterface
    override fun enableOnResumeOnPause(jsonObject: JSONObject) {
        // A missing "enable" counts as false, so calling with {} switches the host's lifecycle
        // forwarding off.
        callback.enableOnResumeOnPause(jsonObject.optBoolean("enable", false))
    }

    @JavascriptInterface
    override fun enableOnBackpressed(jsonObject: JSONObject) {
        // Same rule as above: without "enable":true the host's back-press handling is switched
        // off.
        callback.enableOnBackPressed(jsonObject.optBoolean("enable", false))
    }

    @JavascriptInterface
    override fun loadAdSdk(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        if (activity == null) {
            return
        }

        // The first PageAdLoader is kept for the life of this bridge, together with the activity
        // it was built with.
        if (adSdk == null) {
            adSdk = PageAdLoader(activity)
        }
        MainThreadRunner.post(Runnable {
            // Ad events come back as JSON strings and are pushed with setProgressData, so one load
            // call can deliver several updates to the page.
            adSdk?.load(jsonObject, object : JsonCallback {
                override fun call(json: String) {
                    handler.setProgressData(json)
                }
            })
        })
    }

    @JavascriptInterface
    override fun showAd(jsonObject: JSONObject) {
        MainThreadRunner.post(Runnable {
            // Does nothing until loadAdSdk has created the loader.
            adSdk?.show(jsonObject)
        })
    }

    @JavascriptInterface
    override fun loadAdView(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        // A feed ad needs both an activity and the host's container view; if either is missing,
        // the call is dropped.
        if (activity == null || callback.feedAdContainer == null) {
            return
        }

        if (feedAdView == null) {
            // Built once around the container present at that moment and reused for later loads.
            feedAdView = PageFeedAd(callback.feedAdContainer, activity)
        }
        MainThreadRunner.post(Runnable {
            feedAdView?.load(jsonObject, object : JsonCallback {
                override fun call(json: String) {
                    handler.setProgressData(json)
                }
            })
        })
    }

    @JavascriptInterface
    override fun showAdView(jsonObject: JSONObject) {
        MainThreadRunner.post(Runnable {
            // No effect until loadAdView has created the feed ad.
            feedAdView?.show(jsonObject)
        })
    }

    @JavascriptInterface
    override fun hideAdView(jsonObject: JSONObject) {
        MainThreadRunner.post(Runnable {
            // No effect until loadAdView has created the feed ad.
            feedAdView?.hide(jsonObject)
        })
    }

    /**
     * 原生启动结束回调
     */
    @JavascriptInterface
    override fun finishCocosLaunch(jsonObject: JSONObject) {
        // Posts AppEvent with code 1 and the page's arguments on the default EventBus before
        // telling the host that the launch has finished.
        org.greenrobot.eventbus.EventBus.getDefault().post(AppEvent(1, jsonObject))
        callback.finishCocosLaunch()
    }

    @JavascriptInterface
    override fun gameBegin(jsonObject: JSONObject) {
        callback.gameBegin()
    }

    @JavascriptInterface
    override fun downloadApp(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        // Both the arguments and the handler are passed on to DownloadAppHandler unchanged.
        com.tornetra.base.dsbridge.DownloadAppHandler.handle(jsonObject, handler)
    }

    @JavascriptInterface
    override fun showNoNetworkDialog(jsonObject: JSONObject) {
        // Ignored while the host activity is not running; the dialog itself is shown from the main
        // thread.
        if (!callback.isActivityRunning) {
            return
        }
        MainThreadRunner.post(Runnable {
            callback.showNoNetworkDialog()
        })
    }

    /**
     * 配置消息推送
     */
    @JavascriptInterface
    override fun configPush(jsonObject: JSONObject) {
        // "close":true sends push status 0, and anything else sends 1, so {} enables push; the
        // reply is ignored and errors are swallowed by IgnoreError.
        val pushStatus = if (jsonObject.optBoolean("close", false)) 0 else 1
        com.tornetra.animal_elimination.http.HttpClient.post(
                "/callshow-account/api/user/updatePushStatus",
                UpdatePushStatusRequest(pushStatus),
                object : HttpCallback<HttpResult<*>> {
                    override fun onSuccess(data: HttpResult<*>) {

                    }
                }, IgnoreError
        )
    }

    /**
     * 获取启动状态
     */
    @JavascriptInterface
    fun getLaunchStatus(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        // Always answers {"launchStatus":true}, whatever the arguments.
        val result = JSONObject()
        result.put("launchStatus", true)
        handler.complete(result.toString())
    }

    @JavascriptInterface
    override fun downloadFile(
            jsonObject: JSONObject,
            handler: wendu.dsbridgex5.CompletionHandler
    ) {
        // 忽略
    }

    /**
     * 忽略异常结果
     */
    private object IgnoreError : Consumer<Throwable> {
        /**
         * Shared do-nothing error consumer for requests whose failure the page never hears about.
         */
        override fun accept(t: Throwable) {}
    }

    /**
     * Writes through AppPrefs like saveSpData but also reports the outcome to the page as a
     * Boolean.
     */
    @JavascriptInterface
    fun setItem(jsonObject: JSONObject): Boolean {
        val key = jsonObject.optString("key")
        val value = jsonObject.optString("value")
        if (key != null) {
            AppPrefs.putString(key, value)
            return true
        }
        return false
    }

    @JavascriptInterface
    fun getItem(jsonObject: JSONObject): String? {
        // Reads the same AppPrefs store as getSpData, so the two names return the same value for a
        // key.
        val key = jsonObject.optString("key")
        return AppPrefs.getString(key)
    }

    @JavascriptInterface
    fun loadAdView(jsonObject: JSONObject) {}

    @JavascriptInterface
    fun showCoverPageLoading(jsonObject: JSONObject) {}

    @JavascriptInterface
    fun hideCoverPageLoading(jsonObject: JSONObject) {}

    @JavascriptInterface
    fun enableUploadAdSdkStatistic(jsonObject: JSONObject) {}

    @JavascriptInterface
    fun isCloseAd(jsonObject: JSONObject): Boolean {
        // Delegates to advertShield, so both names report the same ad-shield flag.
        return advertShield(jsonObject)
    }

    @JavascriptInterface
    fun notchHeight(jsonObject: JSONObject): Double {
        if (activity == null) {
            return 0.0
        }
        // Same notch figure as getNotchHeight, converted to a Double; 0.0 when no activity is
        // available.
        return NotchHeight.ofOrZero(activity).toDouble()
    }

    @JavascriptInterface
    fun updateUserProperties(jsonObject: JSONObject) {}

    @JavascriptInterface
    fun hideLoadingPage(jsonObject: JSONObject) {}

}
