package com.tornetra.animal_elimination.utils

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread. */
object ivan {
    private val handler = Handler(Looper.getMainLooper())

    fun samantha(r: Runnable) = handler.post(r)
    fun samantha(r: Runnable, delayMillis: Long) = handler.postDelayed(r, delayMillis)
    fun jasmine(r: Runnable) = handler.removeCallbacks(r)
}
