/*
 * Gathers device and app facts, such as id, version, locale, screen size and OS, for callers that
 * build a request header, and hides a screen's navigation bar. Each value is read fresh on every
 * call from the application context, Build, the package manager or preferences. Only the device id
 * is kept, in AppPrefs, so it stays the same once it has been made.
 */
package com.tornetra.animal_elimination.utils

import android.annotation.SuppressLint
import android.app.Activity
import com.blankj.utilcode.util.BarUtils
import android.os.Build
import android.provider.Settings
import com.tornetra.animal_elimination.AppContext
import java.util.Locale

/** Device and app facts for the request header, and the navigation bar of a screen. */
class DeviceInfo {
    companion object {
        private val app get() = AppContext.instance
        @Suppress("DEPRECATION")
        private val packageInfo get() = app.packageManager.getPackageInfo(app.packageName, 0)

        /** The device id (uid): stored under "phoneId", created once when missing. */
        fun deviceId(): String {
            // An empty stored value counts as missing, and the new id is saved so that later calls
            // return the same one.
            var id = AppPrefs.getString("phoneId")
            if (id.isEmpty()) {
                id = DeviceIdHelper.createDeviceId()
                AppPrefs.putString("phoneId", id)
            }
            return id
        }

        /** Hides the navigation bar (virtual buttons) of [activity]. */
        fun hideNavigationBar(activity: Activity) = BarUtils.setNavBarVisibility(activity, false)

        @Suppress("DEPRECATION")
        fun versionCode(): Int = packageInfo.versionCode
        fun versionName(): String = packageInfo.versionName ?: ""
        fun language(): String = Locale.getDefault().language

        /** Screen resolution, width*height. */
        fun resolution(): String = app.resources.displayMetrics.let { "${it.widthPixels}*${it.heightPixels}" }
        fun osVersion(): String = Build.VERSION.RELEASE
        fun phoneModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
        fun brand(): String = Build.BRAND

        /** The Android id, for the header's signatureI. */
        @SuppressLint("HardwareIds")
        fun androidId(): String = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
