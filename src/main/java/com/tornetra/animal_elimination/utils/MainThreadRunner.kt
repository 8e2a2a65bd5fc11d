/*
 * Posts, delays and cancels Runnables on the main looper through one shared Handler.
 */
package com.tornetra.animal_elimination.utils

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread. */
object MainThreadRunner {
    private val handler = Handler(Looper.getMainLooper())

    fun post(r: Runnable) = handler.post(r)
    fun postDelayed(r: Runnable, delayMillis: Long) = handler.postDelayed(r, delayMillis)
    /**
     * Only removes pending posts of that same Runnable instance.
     */
    fun removeCallbacks(r: Runnable) = handler.removeCallbacks(r)
}
