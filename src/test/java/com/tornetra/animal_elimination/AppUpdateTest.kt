/*
 * Follows the in-app update from check to install. A check against the stub server shows a dialog,
 * confirming it queues UpdateApkService, and a finished download leaves a notification whose
 * intent installs the APK by content URI. A local HTTP server sends a body that fails its
 * Content-Md5 check, and that download must offer nothing. The last test covers the no-update case
 * and a forced dialog. host() runs before each test so that the download library's provider and
 * free disk space are in place before any service is built.
 */
package com.tornetra.animal_elimination

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.liulishuo.okdownload.OkDownloadProvider
import com.sun.net.httpserver.HttpServer
import com.tornetra.animal_elimination.appupdate.AppUpdateManager
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.service.UpdateApkService
import com.tornetra.animal_elimination.ui.dialog.UpdateDialog
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val nm get() = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun host() {
        TestSupport.freshFileProviderRoots()
        // what the device does for the app: creates the manifest's providers (okdownload's), has free space
        val okdownload = activity.packageManager.resolveContentProvider("${activity.packageName}.com.liulishuo.okdownload", 0)!!
        // The provider is looked up by the package name plus the library's suffix, and the !!
        // fails the test at once if the manifest does not declare it.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, okdownload.authority)
        // Reports 1000 blocks in total, free and available for the files directory, so space
        // checks before a download pass.
        ShadowStatFs.registerStats(activity.filesDir, 1000, 1000, 1000)
    }

    /** Runs UpdateApkService for [intent] until it has stopped and its callbacks have run: no progress notification is left. */
    private fun download(intent: Intent) {
        // Delivers one start command, then polls until the service has called stopSelf. It idles
        // the main looper so callbacks the service posted have run before its notifications are
        // checked.
        val service = Robolectric.buildService(UpdateApkService::class.java, intent).create().startCommand(0, 1).get()
        TestSupport.waitUntil { shadowOf(service).isStoppedBySelf }
        ShadowLooper.idleMainLooper()
        assertTrue(nm.allNotifications.none { it.flags and Notification.FLAG_ONGOING_EVENT != 0 })
    }

    @Test
    fun newerVersionOffersUpdateThatInstallsCheckedApk() {
        TestSupport.ensureServer()
        var done = false
        AppUpdateManager.getInstance().checkUpdate(activity, Runnable { done = true })
        TestSupport.waitUntil { done }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1.1.0", dialog.findViewById<TextView>(R.id.tv_version_name).text.toString())
        // The close button stays visible because this offer is not forced, unlike the dialog in
        // the last test.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_close).visibility)
        dialog.findViewById<View>(R.id.iv_update_confirm).performClick()
        assertFalse(dialog.isShowing)

        val service = shadowOf(activity).nextStartedService
        assertEquals(UpdateApkService::class.java.name, service.component?.className)
        download(service)
        val install = shadowOf(nm.allNotifications.single().contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.dtdx.ques.fvfileProvider/files/update.apk", install.data.toString())
        // The same URI was also started from the application context, so the installer opens
        // without a tap on the notification.
        assertEquals(install.data, shadowOf(AppContext.instance).nextStartedActivity.data)
    }

    @Test
    fun apkNotMatchingContentMd5IsNotOffered() {
        // Port 0 takes any free port, and the real one is read from server.address when the
        // download URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/update.apk") { ex ->
            val apk = "not the announced apk".toByteArray()
            // This digest does not belong to the body sent, so the check after the download must
            // fail.
            ex.responseHeaders.add("Content-Md5", "fdO2G9amYAd6Tc2asBjeSw==")
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use { it.write(apk) }
        }
        server.start()
        try {
            val path = File(activity.filesDir, "update.apk").path
            download(Intent(activity, UpdateApkService::class.java)
                .putExtra("downloadUrl", "http://127.0.0.1:${server.address.port}/update.apk").putExtra("downloadFilePath", path))
            // The 21-byte body was written in full, so nothing is offered only because the
            // checksum failed, not because the transfer broke.
            assertEquals(21L, File(path).length())
            assertEquals(0, nm.size())
            assertNull(shadowOf(AppContext.instance).nextStartedActivity)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun noNewerVersionOnlyEndsCheckAndForcedDialogCannotBeLeft() {
        TestSupport.ensureServer()
        // Raises the installed versionCode to 1001, so what the stub server announces is not newer
        // and no dialog may appear.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionCode = 1001
        var done = false
        AppUpdateManager.getInstance().checkUpdate(activity, Runnable { done = true })
        TestSupport.waitUntil { done }
        assertNull(ShadowDialog.getLatestDialog())

        val forced = Gson().fromJson("""{"versionName":"2.0.0","description":"必须更新","forceUpdate":true}""", CheckUpdateResponse.Config::class.java)
        var taps = 0
        val dialog = UpdateDialog(activity, forced, null, View.OnClickListener { taps++ })
        dialog.showDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_close)!!.visibility)
        val confirm = dialog.findViewById<View>(R.id.iv_update_confirm)!!
        confirm.performClick()
        assertEquals(1, taps)
        // The one tap is counted and the button is then disabled, so a second tap cannot start
        // another download while the forced dialog stays up.
        assertFalse(confirm.isEnabled)
        assertTrue(dialog.isShowing)
    }
}
