package com.tornetra.animal_elimination.utils

import android.annotation.SuppressLint
import android.app.Activity
import com.blankj.utilcode.util.BarUtils
import android.os.Build
import android.provider.Settings
import com.tornetra.animal_elimination.AppContext
import java.util.Locale

/** Device and app facts for the request header. */
class jasmine {
    companion object samuel {
        private val app get() = AppContext.instance
        @Suppress("DEPRECATION")
        private val packageInfo get() = app.packageManager.getPackageInfo(app.packageName, 0)

        /** The device id (uid): stored under "phoneId", created once when missing. */
        fun samuel(): String {
            var id = AppPrefs.getString("phoneId")
            if (id.isEmpty()) {
                id = DeviceIdHelper.createDeviceId()
                AppPrefs.putString("phoneId", id)
            }
            return id
        }

        fun jasmin(): String = samuel()

        /** Hides the navigation bar (virtual buttons) of [activity]. */
        fun samuel(activity: Activity) = BarUtils.setNavBarVisibility(activity, false)

        @Suppress("DEPRECATION")
        fun jasmine(): Int = packageInfo.versionCode
        fun samantha(): String = packageInfo.versionName ?: ""
        fun evelyn(): String = Locale.getDefault().language

        /** Screen resolution, width*height. */
        fun maya(): String = app.resources.displayMetrics.let { "${it.widthPixels}*${it.heightPixels}" }
        fun summer(): String = Build.VERSION.RELEASE
        fun ivan(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
        fun simon(): String = Build.BRAND

        /** The Android id, for the header's signatureI. */
        @SuppressLint("HardwareIds")
        fun jeremiah(): String = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
