/*
 * Exercises the ad SDK's hooks into the app under Robolectric, with the privacy policy agreed and
 * the SDKs started in setUp before any SDK call. Ads are loaded and shown through AdWorker on a
 * bare Activity. The test watches event names recorded by the SensorsData callback, per-placement
 * counters in AppPrefs and ECPM rows the local server stored. Private SDK fields and the private
 * static requestHeader are read by reflection to reach the listeners and header the app
 * registered.
 */
package com.tornetra.animal_elimination.xmad

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.TestSupport
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.DeviceInfo
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.base.beans.wx.IWxCallback
import com.xmiles.sceneadsdk.base.beans.wx.WxUserLoginResult
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.SceneSdkUserListener
import java.util.Collections

/** The ad SDK's callbacks into the app: statistics, logout hint, header provider, scene listener, WeChat sign-in. */
@RunWith(RobolectricTestRunner::class)
class AdSdkCallbacksTest {
    private val app get() = AppContext.instance
    /**
     * Synchronized because tracking callbacks may arrive on SDK threads while waitUntil reads the
     * list.
     */
    private val events = Collections.synchronizedList(ArrayList<String>())
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        TestSupport.ensureServer()
        AppContext.isAgreePolicy = true
        app.initDangerSDK()
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, _ -> events.add(name); true }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun showAd(position: String): AdWorker {
        // An empty listener, so only the app's own hooks react to the ad.
        val worker = AdWorker(activity, SceneAdRequest(position), AdWorkerParams(), object : SimpleAdListener() {})
        worker.load()
        // The load result is posted to the main looper; idling runs it before show.
        ShadowLooper.idleMainLooper()
        worker.show(activity)
        return worker
    }

    /**
     * Counts only this device's uploads, matched by request path.
     */
    private fun ecpmUploads(): Int =
        TestSupport.storeRows("select count(*) from ecpm where path like '%/stat/ECPM' and device_id = ?", DeviceInfo.deviceId()).single()[0]!!.toInt()

    /**
     * Reads a private field by name: a static field of SceneAdSdk when of is null, otherwise a
     * field of of's class. The cast is unchecked, so a wrong T fails where the value is used.
     */
    private fun <T> sdk(name: String, of: Any? = null): T =
        (of?.javaClass ?: SceneAdSdk::class.java).getDeclaredField(name).apply { isAccessible = true }.get(of) as T

    /**
     * invoke(null) calls requestHeader as a static method.
     */
    private fun header(): JSONObject =
        SceneAdSdk::class.java.getDeclaredMethod("requestHeader").apply { isAccessible = true }.invoke(null) as JSONObject

    @Test
    fun adShowAndClickAreTrackedCountedAndUploaded() {
        // Both shows count, even though the first worker is destroyed. The "AD" label of the
        // second is then clicked.
        showAd("p1").destroy()
        showAd("p1")
        val ad = ArrayList<android.view.View>().also { activity.window.decorView.findViewsWithText(it, "AD", 1) }.first()
        (ad as TextView).performClick()
        TestSupport.waitUntil { events.count { it == "scene_ad_show" } == 2 && "scene_ad_click" in events && ecpmUploads() == 2 }
        // Showing a placement sets its key to false and increments its "_times" counter.
        assertFalse(AppPrefs.getBoolean("p1", true)) // shown before
        assertEquals(2, AppPrefs.getInt("p1_times", 0))
    }

    @Test
    fun ecpmIsUploadedOnlyOnTheFirstOpenDayAndCountsArePerPlacement() {
        // Moves the first-open time back one day, after which no ECPM upload is expected.
        AppPrefs.putLong("firstOpenAppTime", System.currentTimeMillis() - 86_400_000L)
        showAd("p2")
        // Gives an upload time to happen, so the zero count below is meaningful.
        Thread.sleep(300)
        TestSupport.waitUntil { "scene_ad_show" in events }
        assertEquals(0, ecpmUploads())
        assertEquals(listOf(1, 0), listOf("p2_times", "p1_times").map { AppPrefs.getInt(it, 0) })
    }

    @Test
    fun sdkUserCallbacksFeedTheRequestHeader() {
        val uuid = app.getSharedPreferences("scene_ad_sdk", 0).getString("uuid", null)
        assertEquals(uuid, header().getString("scene_sdk_uuid")) // reported at init
        // The scene listener is read from the SDK's params object. Neither onUserLogin call here
        // changes the uuid reported at init.
        val listener: SceneSdkUserListener = sdk("sceneListener", sdk<SceneAdParams>("params"))
        listener.onUserLogin(3, "other")
        listener.onUserLogin(1, "")
        assertEquals(uuid, AppContext.mSceneSdkUUID)
        assertEquals(uuid, AppPrefs.getString("scene_sdk_uuid"))

        val wx: IWxCallback = sdk("wxCallback")
        // The login result's user id shows up as sdk_userid in the header, next to the device id;
        // a null result clears it to an empty string.
        wx.loginCallback(WxUserLoginResult("sdk-user"))
        assertEquals("sdk-user", header().getString("sdk_userid"))
        assertEquals(DeviceInfo.deviceId(), header().getString("deviceid"))
        wx.loginCallback(null)
        assertEquals("", AppContext.buildRequestHeader().sdk_userid)

        SceneAdSdk.lockScreen().setEnable(true)
        SceneAdSdk.openLogoutPage(activity)
        // Confirming the logout page dialog turns the lock screen off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(SceneAdSdk.lockScreen().isEnable)
    }
}
