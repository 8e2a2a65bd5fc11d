/*
 * Posts the update download's notifications. showStarted creates the channel and shows 0%,
 * showProgress updates one ongoing notification, showDone posts a second, tappable one, and
 * cancelProgress removes the first. On API 26 and later, showStarted must run before the others,
 * because notifications on a channel that doesn't exist are not shown.
 */
package com.tornetra.animal_elimination.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/** The update download's notifications: one with the progress, then one that installs on tap. */
class UpdateDownloadNotifier(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val title = context.applicationInfo.loadLabel(context.packageManager)
    /**
     * One builder is reused, so each update replaces the same notification under ID_PROGRESS and
     * only the first one alerts.
     */
    private val progressBuilder = builder(android.R.drawable.stat_sys_download).setOngoing(true).setOnlyAlertOnce(true)

    private fun builder(icon: Int) = NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(icon).setContentTitle(title)

    /** Download started. */
    fun showStarted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW))
        }
        showProgress(0)
    }

    fun showProgress(progress: Int) =
        manager.notify(ID_PROGRESS, progressBuilder.setContentText("正在下载 $progress%").setProgress(100, progress, false).build())

    /** Download done and checked: tapping installs. */
    fun showDone(installIntent: PendingIntent) = manager.notify(ID_DONE,
        builder(android.R.drawable.stat_sys_download_done).setContentText("下载完成，点击安装")
            .setContentIntent(installIntent).setAutoCancel(true).build())

    /** Removes the progress notification. */
    fun cancelProgress() = manager.cancel(ID_PROGRESS)

    private companion object {
        const val CHANNEL_ID = "app_update"
        const val ID_PROGRESS = 1001
        const val ID_DONE = 1002
    }
}
