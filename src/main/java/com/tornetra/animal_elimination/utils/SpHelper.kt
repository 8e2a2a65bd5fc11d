package com.tornetra.animal_elimination.utils

/** Front to the key-value store [b]. */
object SpHelper {
    fun getString(key: String): String = b.samuel(key)
    fun putString(key: String, value: String) = b.samantha(key, value)
    fun setChannelId(channel: String?) = b.maya(channel ?: "")
}
