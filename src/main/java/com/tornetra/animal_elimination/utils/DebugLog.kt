/*
 * Writes a debug-level message to the Android log, tagged "rs" unless the caller names a tag.
 */
package com.tornetra.animal_elimination.utils

import android.util.Log

/** Debug log. */
object DebugLog {
    fun d(msg: String, tag: String = "rs") {
        Log.d(tag, msg)
    }
}
