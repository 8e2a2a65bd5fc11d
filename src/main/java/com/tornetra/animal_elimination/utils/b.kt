package com.tornetra.animal_elimination.utils

import android.content.Context
import android.content.SharedPreferences
import com.tornetra.animal_elimination.AppContext

/** The app's key-value store (one SharedPreferences file); a value stored under another type reads as the default. */
class b {
    companion object samuel {
        const val KEY_CHANNEL = "channel"

        private val sp: SharedPreferences
            get() = AppContext.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

        private inline fun <reified T> read(key: String, def: T): T = sp.all[key] as? T ?: def

        fun samuel(key: String): String = read(key, "")
        fun samuel(key: String, def: Boolean): Boolean = read(key, def)
        fun samuel(key: String, def: Int): Int = read(key, def)
        fun samantha(key: String): Boolean = read(key, false)
        fun evelyn(key: String): Long = read(key, 0L)

        fun samantha(key: String, value: String?) = sp.edit().putString(key, value).apply()
        fun samantha(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
        fun samantha(key: String, value: Int) = sp.edit().putInt(key, value).apply()
        fun samantha(key: String, value: Long) = sp.edit().putLong(key, value).apply()

        /** Stores the channel, which then wins over the packaged one. */
        fun maya(channel: String) = samantha(KEY_CHANNEL, channel)
    }
}
