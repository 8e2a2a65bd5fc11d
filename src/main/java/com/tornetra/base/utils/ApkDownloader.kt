/*
 * Runs apk downloads with okdownload, each under a caller-given task id that also serves as its
 * notification id, and hands finished files to ApkInstaller. A shared instance, made on the first
 * getInstance call, tracks running ids, so a second request for the same id is ignored until the
 * first one ends.
 */
package com.tornetra.base.utils

import android.content.Context
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.common.game.utils.ApkInstaller
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

/** Downloads apps' apks into the app's external files dir, one task per id, with a progress notification; installs each when done. */
class ApkDownloader private constructor(private val context: Context) {
    private val running = HashSet<Int>()

    fun download(taskId: Int, packageName: String, appName: String, title: String, url: String) {
        if (url.isEmpty() || !running.add(taskId)) return
        // getExternalFilesDir returns null when external storage is unavailable, and internal
        // storage is used instead.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val notifications = NotificationManagerCompat.from(context)
        val notification = NotificationCompat.Builder(context, "1000").setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title).setContentText(appName).setOnlyAlertOnce(true)
        // Progress callbacks come at most every 500 ms. The file is named after the package, e.g.
        // com.example.app.apk.
        DownloadTask.Builder(url, dir).setFilename("$packageName.apk").setMinIntervalMillisCallbackProcess(500).build()
            .enqueue(object : DownloadListener1() {
                override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) =
                    notifications.notify(taskId, notification.setProgress(0, 0, true).build())

                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {}

                override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {}

                override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                    // Worked out in Long before toInt: 3,000,000 of 12,000,000 gives 25. A length
                    // of 0 or less is skipped, which avoids dividing by zero.
                    if (totalLength > 0) notifications.notify(taskId, notification.setProgress(100, (currentOffset * 100 / totalLength).toInt(), false).build())
                }

                override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                    // The id is freed whatever the end cause, so a failed or cancelled task can be
                    // started again.
                    running.remove(taskId)
                    notifications.cancel(taskId)
                    val file = task.file
                    if (cause == EndCause.COMPLETED && file != null) ApkInstaller.install(file.path, context)
                }
            })
    }

    companion object {
        private var instance: ApkDownloader? = null

        fun getInstance(context: Context): ApkDownloader? {
            // Keeps only the application context, so the shared instance never holds an activity.
            if (instance == null) instance = ApkDownloader(context.applicationContext)
            return instance
        }
    }
}
