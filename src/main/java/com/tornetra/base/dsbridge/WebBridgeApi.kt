/*
 * Lists every call the page can make through the dsbridge, each taking the page's JSON argument.
 * Calls that take a CompletionHandler answer later through it, and calls with a return type answer
 * at once with that value. The rest return nothing to the page.
 */
package com.tornetra.base.dsbridge

import org.json.JSONObject
import wendu.dsbridgex5.CompletionHandler

/** The methods the web page calls through the bridge. */
interface WebBridgeApi {
    fun getSystemConfig(jsonObject: JSONObject, handler: CompletionHandler)
    /**
     * getNetworkState comes in both forms: this one answers through the handler, and the next
     * returns its answer directly.
     */
    fun getNetworkState(jsonObject: JSONObject, handler: CompletionHandler)
    fun getNetworkState(jsonObject: JSONObject): String
    fun bind(jsonObject: JSONObject, handler: CompletionHandler)
    fun getPhoneId(jsonObject: JSONObject): String
    fun track(jsonObject: JSONObject)
    fun getHost(jsonObject: JSONObject): String
    fun getPheadString(jsonObject: JSONObject): String
    fun isDebug(jsonObject: JSONObject): Boolean
    fun isTest(jsonObject: JSONObject): Boolean
    fun advertShield(jsonObject: JSONObject): Boolean
    fun launchH5Page(jsonObject: JSONObject)
    fun launchFeedbackPage(jsonObject: JSONObject)
    fun copyToClipboard(jsonObject: JSONObject)
    fun getClipboardText(jsonObject: JSONObject): String
    fun checkAntiAddictionPage(jsonObject: JSONObject, handler: CompletionHandler)
    fun reload(jsonObject: JSONObject)
    fun saveSpData(jsonObject: JSONObject)
    fun getSpData(jsonObject: JSONObject): String?
    fun getNotchHeight(jsonObject: JSONObject): Int
    fun getStatusBarHeight(jsonObject: JSONObject): Int
    fun getSplashEcpm(jsonObject: JSONObject): Double
    fun close(jsonObject: JSONObject)
    fun logout(jsonObject: JSONObject)
    fun toast(jsonObject: JSONObject)
    fun enableOnResumeOnPause(jsonObject: JSONObject)
    fun enableOnBackpressed(jsonObject: JSONObject)
    fun loadAdSdk(jsonObject: JSONObject, handler: CompletionHandler)
    fun showAd(jsonObject: JSONObject)
    fun loadAdView(jsonObject: JSONObject, handler: CompletionHandler)
    fun showAdView(jsonObject: JSONObject)
    fun hideAdView(jsonObject: JSONObject)
    fun finishCocosLaunch(jsonObject: JSONObject)
    fun gameBegin(jsonObject: JSONObject)
    fun downloadApp(jsonObject: JSONObject, handler: CompletionHandler)
    fun showNoNetworkDialog(jsonObject: JSONObject)
    fun configPush(jsonObject: JSONObject)
    fun downloadFile(jsonObject: JSONObject, handler: CompletionHandler)
}
