/*
 * Opens the system package installer for an APK on disk: install turns the path into a Uri,
 * startInstall wraps it in an ACTION_VIEW intent with the APK MIME type, and tryStart launches it.
 */
package com.common.game.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object ApkInstaller {

    private val DEFAULT_RINGTONE_PATH = "DefaultRingtonePath"

    fun install(filePath: String, context: Context) {
        val file = File(filePath)
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the authority is the app's package name plus .fileprovider, so a
            // provider with that authority must be declared and its paths must cover the file, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        startInstall(uri, context)
    }

    private fun startInstall(uri: Uri?, context: Context) {
        var intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri,"application/vnd.android.package-archive")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The installer cannot read a content Uri without this grant; the plain file Uri used
        // before API 24 needs none.
        if (Build.VERSION.SDK_INT >= 24)
        {intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        tryStart(context, intent)
    }

    /**
     * A launch failure, such as no activity handling the intent, is printed and returned as false
     * instead of being thrown.
     */
    private fun tryStart(context: Context, intent: Intent): Boolean {
        try {
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }
}
