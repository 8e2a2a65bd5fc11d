/*
 * Downloads an update APK from a URL to a file path, both passed as intent extras, then checks the
 * finished file against the server's MD5 before offering it for install. `onHandleIntent` builds
 * one okdownload `DownloadTask` and runs it with a listener whose callbacks drive an
 * `UpdateDownloadNotifier`. Progress changes are posted, through one shared `ProgressRunnable`, to
 * a `WorkerThread` started for the download. The server MD5 is taken from the response headers in
 * `connectEnd` and compared in `taskEnd`. `taskEnd` then tears down the notifier and worker and
 * stops the service.
 */
package com.tornetra.animal_elimination.service

import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.tornetra.animal_elimination.common.WorkerThread
import com.tornetra.animal_elimination.utils.ArithHelper
import com.tornetra.animal_elimination.utils.AppPrefs
import com.tornetra.animal_elimination.utils.FileMd5
import com.tornetra.animal_elimination.utils.UpdateDownloadNotifier

import java.io.File

import com.orhanobut.logger.Logger

class UpdateApkService : IntentService {
    /**
     * The download fields are filled from the intent in `onHandleIntent` and read later by the
     * listener callbacks and `buildInstallPendingIntent`.
     */
    private var downloadUrl: String? = null
    private var downloadFilePath: String? = null
    private var downloadTask: DownloadTask? = null
    private var worker: WorkerThread? = null
    /**
     * A single instance is reused for every progress post, so the worker shows whatever `progress`
     * holds when it runs, not the value at posting time.
     */
    private val progressRunnable = ProgressRunnable()
    private var notifier: UpdateDownloadNotifier? = null
    /**
     * When true, a verified download also sets the `isNewVersionDownload` preference.
     */
    private var hasNewVersionReward = false

    /**
     * The system creates the service through this no-argument constructor, which supplies the name
     * `IntentService` gives its worker thread.
     */
    constructor() : this("UpdateApkService")

    constructor(name: String) : super(name)

    override fun onHandleIntent(intent: Intent?) {
        downloadUrl = intent?.getStringExtra("downloadUrl")
        downloadFilePath = intent?.getStringExtra("downloadFilePath")
        hasNewVersionReward = intent?.getBooleanExtra("hasNewVersionReward", false) ?: false
        // Both the URL and the target path are required, and a missing or empty one ends the
        // service without starting any download.
        if (downloadFilePath.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) {
            stopSelf()
            return
        }
        val downloadFile = File(downloadFilePath!!)
        createDownloadTask(downloadUrl!!, downloadFile)
        startDownloadTask()
    }

    private fun startDownloadTask() {
        Logger.d("startDownloadTask")
        // Notifier progress updates go through this thread rather than the download callbacks.
        worker = WorkerThread.start("UpdateEvent")
        downloadTask?.execute(object : DownloadListener4WithSpeed() {
            // Set in `infoReady` and used as the divisor for the percentage.
            private var totalLength = 0L
            // Stays null unless the response carries a `Content-Md5` header, and in that case the
            // install is never offered.
            private var md5: String? = null

            // Runs for every end cause, whether completed, error or cancel, so the cleanup below
            // always happens. The install is offered only when the hashes match.
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: java.lang.Exception?, taskSpeed: SpeedCalculator) {
                var apkMD5: String? = null
                val file = task.file
                if (file != null && file.exists()) {
                    // The MD5 is Base64-encoded, and line breaks are stripped because the header
                    // value has none.
                    apkMD5 = FileMd5.base64(file)?.replace("\n", "")
                }
                // only offer the install when the file matches the server's MD5
                if (apkMD5 != null && apkMD5 == md5) {
                    val contentPendingIntent = buildInstallPendingIntent()
                    notifier?.showDone(contentPendingIntent)
                    // The reward flag is recorded only for a download that passed the MD5 check.
                    if (hasNewVersionReward){
                        AppPrefs.putBoolean("isNewVersionDownload", true)
                    }
                }
                // Nulling `notifier` and `worker` after quitting the thread makes any late
                // `ProgressRunnable` or callback a no-op through the safe calls.
                notifier?.cancelProgress()
                worker?.quitSafely()
                notifier = null
                worker = null
                stopSelf()
            }

            override fun connectEnd(
                task: DownloadTask,
                blockIndex: Int,
                responseCode: Int,
                responseHeaderFields: MutableMap<String, MutableList<String>>
            ) {
                try {
                    // Only the first value of the header is kept, and a header that is present but
                    // empty leaves `md5` unchanged.
                    if (responseHeaderFields["Content-Md5"] != null && responseHeaderFields["Content-Md5"]!!.size > 0) {
                        md5 = responseHeaderFields["Content-Md5"]?.get(0)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun taskStart(task: DownloadTask) {
                // The notifier exists only from task start, so progress posted earlier is dropped
                // by the null-safe call in `ProgressRunnable`.
                notifier = UpdateDownloadNotifier(this@UpdateApkService)
                notifier?.showStarted()
            }

            override fun infoReady(
                task: DownloadTask,
                info: BreakpointInfo,
                fromBreakpoint: Boolean,
                model: Listener4SpeedAssistExtend.Listener4SpeedModel
            ) {
                // The length comes from the breakpoint info, so it is known before the first
                // `progress` call.
                totalLength = info.totalLength
            }

            override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                // For example, if the division yields 0.503 for 503 of 1000 bytes, this gives
                // 50.3, which truncates to 50.
                val progress = ArithHelper.divide(currentOffset, totalLength) * 100
                // The runnable is posted only when the whole percentage changes, which caps
                // notifier updates at about one per percent.
                if (progressRunnable.progress != progress.toInt()) {
                    progressRunnable.progress = progress.toInt()
                    worker?.post(progressRunnable)
                }
            }

            // The remaining listener callbacks are deliberately empty.
            override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
            }

            override fun connectStart(
                task: DownloadTask,
                blockIndex: Int,
                requestHeaderFields: MutableMap<String, MutableList<String>>
            ) {
            }

            override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo, blockSpeed: SpeedCalculator) {
            }

        })
    }

    /**
     * Builds the `ACTION_VIEW` intent for the downloaded APK and starts the installer at once. It
     * also returns a `PendingIntent` wrapping the same intent for the "done" notification.
     */
    private fun buildInstallPendingIntent(): PendingIntent {
        val file = File(downloadFilePath!!)
        val intent = Intent(Intent.ACTION_VIEW)
        val pendingIntent: PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配7.0
            val apkUri: Uri = FileProvider.getUriForFile(applicationContext, "com.dtdx.ques.fvfileProvider", file)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The `PushAutoTrackHelper` calls bracket `getActivity`, one with the intent and one
            // with the resulting `PendingIntent`. They do not change which `PendingIntent` is
            // returned.
            PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            // Older versions accept the plain file URI, so no permission grant flag is added.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Beyond building the `PendingIntent`, this opens the install screen directly.
        startActivity(intent)
        return pendingIntent
    }

    private fun createDownloadTask(url: String, path: File) {
        // Progress callbacks come at most every 20 ms. An already completed file at the path is
        // downloaded again instead of being skipped.
        downloadTask = DownloadTask.Builder(url, path)
            .setMinIntervalMillisCallbackProcess(20)
            .setPassIfAlreadyCompleted(false)
            .build()
    }

    /**
     * Carries the latest percentage from the download callbacks to the worker thread, which pushes
     * it to the notifier.
     */
    inner class ProgressRunnable : Runnable {
        var progress: Int = 0
        override fun run() {
            notifier?.showProgress(progress)
        }
    }
}
