/*
 * Holds start-up timestamps for later reporting. The process start is worked out once, when the
 * object loads. The other three are set by the mark calls and read back, and each stays 0 until it
 * is marked.
 */
package com.tornetra.animal_elimination.utils

import android.os.Build
import android.os.Process
import android.os.SystemClock

/** Start-up timestamps (wall clock, ms): process start, web page requested, loaded, game entered. */
object StartupTimes {
    /**
     * The current wall time minus the time since the process began. With now at 1,000,000, elapsed
     * at 50,000 and the process start at 48,000, it gives 998,000. Before API 24 it is simply the
     * load time.
     */
    private val processStartTime = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime())
    else System.currentTimeMillis()
    private var pageRequestedTime = 0L
    private var pageLoadedTime = 0L
    private var gameEnteredTime = 0L

    fun processStart(): Long = processStartTime

    /** The step before the page request: the process start (nothing is recorded between). */
    fun beforePageRequest(): Long = processStartTime

    fun markPageRequested(time: Long) { pageRequestedTime = time }
    fun pageRequested(): Long = pageRequestedTime
    fun markPageLoaded(time: Long) { pageLoadedTime = time }
    fun pageLoaded(): Long = pageLoadedTime
    fun markGameEntered(time: Long) { gameEnteredTime = time }
    fun gameEntered(): Long = gameEnteredTime
}
