package com.tornetra.animal_elimination.utils

import android.content.Context
import android.content.pm.PackageManager

/** The channel: the stored one (server attribution or debug dialog) wins over the packaged one. */
class ChannelUtils {
    companion object {
        private const val DEFAULT_CHANNEL = "1000"
        private var packaged = DEFAULT_CHANNEL

        /** Reads the packaged channel from the manifest meta-data "CHANNEL". */
        fun loadPackagedChannel(context: Context) {
            val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            packaged = meta?.get("CHANNEL")?.toString() ?: DEFAULT_CHANNEL
        }

        fun getChannel(): String = AppPrefs.getString(AppPrefs.KEY_CHANNEL).ifEmpty { packaged }

        /** Whether the channel is the packaged (store) one, i.e. not re-attributed by the server. */
        fun isPackagedChannel(channel: String): Boolean = channel == packaged

        /** Whether the current channel is the packaged (store) one. */
        fun isPackagedChannel(): Boolean = isPackagedChannel(getChannel())

        /** SDK logging: on in debug mode. */
        fun isLogEnabled(): Boolean = DebugModeHelper.isDebugMode()
    }
}
