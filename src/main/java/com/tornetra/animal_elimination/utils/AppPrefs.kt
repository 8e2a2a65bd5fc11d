package com.tornetra.animal_elimination.utils

import android.content.Context
import android.content.SharedPreferences
import com.tornetra.animal_elimination.AppContext

/** The app's key-value store (one SharedPreferences file); a value stored under another type reads as the default. */
class AppPrefs {
    companion object {
        const val KEY_CHANNEL = "channel"

        private val sp: SharedPreferences
            get() = AppContext.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

        private inline fun <reified T> read(key: String, def: T): T = sp.all[key] as? T ?: def

        fun getString(key: String): String = read(key, "")
        fun getBoolean(key: String, def: Boolean): Boolean = read(key, def)
        fun getInt(key: String, def: Int): Int = read(key, def)
        fun getBoolean(key: String): Boolean = read(key, false)
        fun getLong(key: String): Long = read(key, 0L)

        fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
        fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
        fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
        fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

        /** Stores the channel, which then wins over the packaged one. */
        fun saveChannel(channel: String) = putString(KEY_CHANNEL, channel)
    }
}
