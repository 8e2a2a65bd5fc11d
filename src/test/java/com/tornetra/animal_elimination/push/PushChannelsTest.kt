/*
 * Drives the app's push receivers and services the way each push SDK would: broadcasts for three
 * channels and service starts for two others. It then checks the results through shadows,
 * AppPrefs, SharedPreferences and the stub server's store. setUp starts the stub server, so
 * uploaded push ids can be read back by device id, and it records analytics event names. The tests
 * cover starting push after consent, saving and uploading ids per channel, pass-through messages
 * turned into notifications, clicks that open TransferActivity with a PushMessageInfo, input that
 * is ignored, and keep-alive activities.
 */
package com.tornetra.animal_elimination.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.huawei.hms.support.api.push.PushReceiver
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.TestSupport
import com.tornetra.animal_elimination.jpush.JPushAKeepLiveActivity
import com.tornetra.animal_elimination.jpush.JPushBKeepLiveActivity
import com.tornetra.animal_elimination.jpush.JPushCKeepLiveActivity
import com.tornetra.animal_elimination.push.bean.PushMessageInfo
import com.tornetra.animal_elimination.ui.activity.TransferActivity
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.DeviceInfo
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper
import com.tornetra.animal_elimination.push.PushUtil
import java.util.Collections

/** Push channels as their SDKs drive them (the stand-in base classes call the app's receivers and service). */
@RunWith(RobolectricTestRunner::class)
class PushChannelsTest {
    private val app get() = AppContext.instance
    /**
     * Wrapped so that adds from the analytics callback and reads in the test share one lock.
     */
    private val events = Collections.synchronizedList(ArrayList<String>())
    private val getui get() = app.getSharedPreferences("getui", 0)

    @Before
    fun setUp() {
        TestSupport.ensureServer()
        // Records each tracked event's name. The callback returns true.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, _ -> events.add(name); true }
    }

    private fun send(action: String, vararg extras: Pair<String, Any>) {
        // setPackage limits the broadcast to the app's own receivers.
        val intent = Intent(action).setPackage(app.packageName)
        for ((k, v) in extras) when (v) {
            is String -> intent.putExtra(k, v)
            is Long -> intent.putExtra(k, v)
            else -> intent.putStringArrayListExtra(k, ArrayList(v as List<String>))
        }
        app.sendBroadcast(intent)
        // Idling after the send lets the receivers and their main-looper posts run before the
        // caller checks anything.
        ShadowLooper.idleMainLooper()
    }

    private fun mi(vararg extras: Pair<String, Any>) = send("com.xiaomi.mipush.RECEIVE_MESSAGE", *extras)
    private fun meizu(vararg extras: Pair<String, Any>) = send("com.meizu.flyme.push.intent.MESSAGE", *extras)

    private fun getuiEvent(event: String, vararg extras: Pair<String, Any>) {
        val intent = Intent().putExtra("event", event)
        // The payload goes in as raw bytes. Every other extra is cast to String.
        for ((k, v) in extras) if (v is ByteArray) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        // Starts the service straight from this intent, with no broadcast in between.
        Robolectric.buildService(GAcceptService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Takes the next started activity off the queue, so each call sees a newer start or null.
     */
    private fun opened(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Binds the device id as the query's only argument. Each row's columns are joined with spaces,
     * so a row reads like "1 gt-1".
     */
    private fun serverRows(sql: String): List<String> = TestSupport.storeRows(sql, DeviceInfo.deviceId()).map { it.joinToString(" ") }

    @Test
    fun pushServiceStartsTheDevicesPushWithConsent() {
        assertNull(shadowOf(app).peekNextStartedService()) // no consent at start: nothing
        ShadowBuild.setManufacturer("Meizu")
        // The manufacturer is set before initDangerSDK, which is where the device's push channel
        // is chosen.
        AppContext.isAgreePolicy = true
        app.initDangerSDK()
        val getuiStart = shadowOf(app).nextStartedService
        assertEquals(GAcceptService::class.java.name, getuiStart.component?.className)
        // The service start carries the client id that is already stored in the getui preferences.
        assertEquals(getui.getString("clientid", null), getuiStart.getStringExtra("clientid"))
        ShadowLooper.idleMainLooper()
        // On this manufacturer, the app's push id is the one stored in the mzpush preferences.
        assertEquals(app.getSharedPreferences("mzpush", 0).getString("pushid", null), app.getPushId())
    }

    @Test
    fun pushIdsAreKeptSavedAndUploaded() {
        getuiEvent("clientid", "clientid" to "gt-1")
        // The getui id arrives through a service start and is handled off the main thread, so the
        // test waits for it.
        TestSupport.waitUntil { app.getPushId() == "gt-1" }
        // result_code 0 counts as a successful registration.
        mi("kind" to "command", "command" to "register", "result_code" to 0L, "arguments" to listOf("mi-2"))
        send(PushReceiver.ACTION_TOKEN, "token" to "hw-3")
        meizu("method" to "register", "push_id" to "mz-4")
        // Each channel saves its own id, and the last one registered is reported as the app's push
        // id.
        assertEquals("mz-4", app.getPushId())
        val header = AppContext.buildRequestHeader()
        // The request header carries the getui id with type 1, even though another id was
        // registered later.
        assertEquals("gt-1 1", "${header.gt_cid} ${header.gt_type}")
        // Uploads are asynchronous. Waiting until all four prefs keys are filled gives the server
        // rows time to appear.
        TestSupport.waitUntil { AppPrefs.getString("push_id_4") == "mz-4" && (1..3).all { AppPrefs.getString("push_id_$it") != "" } }
        assertEquals(listOf("1 gt-1", "2 mi-2", "3 hw-3", "4 mz-4"),
            serverRows("select type, push_id from push_ids where device_id = ? order by type"))
    }

    @Test
    fun passThroughMessagesAreShownAndGetuiGetsItsReceipt() {
        getuiEvent("transmit", "taskid" to "t1", "messageid" to "m1", "payload" to """{"title":"GT","content":"c1"}""".toByteArray())
        // The receipt code is written under a key built from task and message id, here
        // feedback_t1_m1.
        TestSupport.waitUntil { getui.getInt("feedback_t1_m1", 0) == GAcceptService.RECEIVE_FEEDBACK_CODE }
        mi("kind" to "pass_through", "message_id" to "m2", "content" to """{"title":"MI","content":"c2"}""")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Each pass-through message becomes one notification, titled from its JSON.
        assertEquals(listOf("GT", "MI"), shown.map { it.extras.getString(Notification.EXTRA_TITLE) }.sorted())
        val tap = shadowOf(shown.first { it.extras.getString(Notification.EXTRA_TITLE) == "MI" }.contentIntent).savedIntent
        assertEquals(TransferActivity::class.java.name, tap.component?.className)
        // Tapping a notification opens TransferActivity with the parsed message in the pushMsg
        // extra.
        assertEquals("c2", (tap.getSerializableExtra("pushMsg") as PushMessageInfo).content)
    }

    @Test
    fun notificationClicksOpenTheAppWithTheMessage() {
        send(PushReceiver.ACTION_EVENT, "event" to "NOTIFICATION_OPENED", "pushMsg" to """[{"title":"hw"}]""")
        var open = opened()!!
        assertEquals(TransferActivity::class.java.name, open.component?.className)
        // Without an activity in the foreground, this click carries scene 2.
        assertEquals("hw 2", "${(open.getSerializableExtra("pushMsg") as PushMessageInfo).title} ${open.getIntExtra("clickPushSence", 0)}")
        meizu("method" to "notification_clicked", "self_define_content" to """{"title":"mz","responseParams":"{\"page\":\"game\"}"}""")
        val mz = opened()!!.getSerializableExtra("pushMsg") as PushMessageInfo
        // responseParams arrives as a JSON string nested inside the content. It is parsed into a
        // map.
        assertEquals("mz game", "${mz.title} ${mz.responseParams!!["page"]}")
        // Sets up a plain activity, so the app has one in the foreground for the next click.
        Robolectric.buildActivity(Activity::class.java).setup() // the app in the foreground
        mi("kind" to "clicked", "content" to """{"title":"mi"}""")
        open = opened()!!
        // The click that comes after the foreground activity carries scene 1.
        assertEquals("mi 1", "${(open.getSerializableExtra("pushMsg") as PushMessageInfo).title} ${open.getIntExtra("clickPushSence", 0)}")

        getuiEvent("clicked", "taskid" to "t2", "messageid" to "m2", "content" to """{"title":"gt","label":"l"}""")
        // A getui click writes the click feedback code and tracks a push_click event.
        TestSupport.waitUntil { getui.getInt("feedback_t2_m2", 0) == GAcceptService.CLICK_FEEDBACK_CODE && "push_click" in events }
        Robolectric.buildService(OPPOPushMessageService::class.java, Intent().putExtra("type", "app").putExtra("content", "x"))
            .create().startCommand(0, 1)
        // This OPPOPushMessageService start with type "app" opens no activity.
        assertNull(opened())
    }

    @Test
    fun clicksWithoutUsableContent() {
        mi("kind" to "clicked", "content" to "")
        meizu("method" to "notification_clicked", "title" to "t")
        send(PushReceiver.ACTION_EVENT, "event" to "NOTIFICATION_OPENED", "pushMsg" to "[]")
        // Empty content, a click without self_define_content and an empty message array open
        // nothing.
        assertNull(opened())
        // an element that is no message still opens the app, without it
        send(PushReceiver.ACTION_EVENT, "event" to "NOTIFICATION_CLICK_BTN", "pushMsg" to """["x"]""")
        val open = opened()!!
        assertFalse(open.hasExtra("pushMsg"))
        // The button click with a non-message element still opens the app with scene 2.
        assertEquals(2, open.getIntExtra("clickPushSence", 0))
    }

    @Test
    fun unchangedOrFailedIdsChangeNothing() {
        send(PushReceiver.ACTION_TOKEN, "token" to "hw-1")
        meizu("method" to "register", "push_id" to "mz-1")
        TestSupport.waitUntil { AppPrefs.getString("push_id_4") == "mz-1" && AppPrefs.getString("push_id_3") == "hw-1" }
        // The update time of the type 3 row is read once, so it can be compared after the same
        // token is sent again.
        val uploaded = serverRows("select updated from push_ids where device_id = ? and type = 3")
        send(PushReceiver.ACTION_TOKEN, "token" to "hw-1") // kept and uploaded already
        // A non-zero result_code means the registration failed, so no type 2 id is saved.
        mi("kind" to "command", "command" to "register", "result_code" to 1L, "arguments" to listOf("mi-1"))
        // An empty id is not saved either.
        PushUtil.savePushId(2, "")
        assertEquals("mz-1", app.getPushId())
        // Gives any upload started by the calls above time to reach the server before the rows are
        // compared.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(uploaded, serverRows("select updated from push_ids where device_id = ? and type = 3"))
        // Only types 3 and 4 ever reached the server.
        assertEquals(listOf("3", "4"), serverRows("select type from push_ids where device_id = ? order by type"))
    }

    @Test
    fun keepAliveActivitiesMarkTheAppAlive() {
        val logs = Collections.synchronizedList(ArrayList<String>())
        // Collects every logged message in memory, whatever its priority or tag.
        Logger.addLogAdapter(object : LogAdapter {
            override fun isLoggable(priority: Int, tag: String?) = true
            override fun log(priority: Int, tag: String?, message: String) { logs.add(message) }
        })
        AppContext.isLiveing = false
        val first = Robolectric.buildActivity(JPushAKeepLiveActivity::class.java).create().get()
        // The first keep-alive activity marks the app alive and finishes itself.
        assertTrue(AppContext.isLiveing && first.isFinishing)
        Robolectric.buildActivity(JPushBKeepLiveActivity::class.java).create()
        Robolectric.buildActivity(JPushCKeepLiveActivity::class.java).create()
        assertTrue(AppContext.isLiveing)
        // The first message is logged once, from the activity started while the app was not alive.
        // The second is logged twice, by the two activities started after isLiveing was already
        // true.
        assertEquals(listOf(1, 2), listOf("被极光拉活", "app活着被极光拉起").map { m -> logs.count { it.contains(m) } })
    }
}
