/*
 * Reads and writes the debug flag as a single AppPrefs boolean, with both calls going through the
 * same key.
 */
package com.tornetra.animal_elimination.utils

/** The debug (test server) flag, set from the debug dialog. */
object DebugModeHelper {
    private const val KEY = "isDebugMode"
    fun isDebugMode(): Boolean = AppPrefs.getBoolean(KEY)
    fun setDebugMode(debug: Boolean) = AppPrefs.putBoolean(KEY, debug)
}
