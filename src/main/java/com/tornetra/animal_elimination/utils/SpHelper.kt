package com.tornetra.animal_elimination.utils

/** Front to the key-value store [AppPrefs]. */
object SpHelper {
    fun getString(key: String): String = AppPrefs.getString(key)
    fun putString(key: String, value: String) = AppPrefs.putString(key, value)
    fun setChannelId(channel: String?) = AppPrefs.saveChannel(channel ?: "")
}
