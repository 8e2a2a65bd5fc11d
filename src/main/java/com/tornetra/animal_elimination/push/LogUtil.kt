package com.tornetra.animal_elimination.push

import android.util.Log

/** Debug log for the push receivers. */
object LogUtil {
    private const val TAG = "LogUtil"

    @JvmStatic
    fun log(msg: String) = log(TAG, msg)

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
