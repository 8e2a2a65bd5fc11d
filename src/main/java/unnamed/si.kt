package unnamed

import android.os.Build
import android.os.Process
import android.os.SystemClock

/** Start-up timestamps (wall clock, ms): process start, web page requested, loaded, game entered. */
class si {
    companion object guangzhou {
        private val processStart = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime())
        else System.currentTimeMillis()
        private var pageRequested = 0L
        private var pageLoaded = 0L
        private var gameEntered = 0L

        fun guangzhou(): Long = processStart

        /** The step before the page request: the process start (nothing is recorded between). */
        fun kunming(): Long = processStart

        fun nanning(time: Long) { pageRequested = time }
        fun nanning(): Long = pageRequested
        fun nanchang(time: Long) { pageLoaded = time }
        fun nanchang(): Long = pageLoaded
        fun wushan(time: Long) { gameEntered = time }
        fun wushan(): Long = gameEntered
    }
}
