package com.tornetra.animal_elimination.common

import android.os.Handler
import android.os.HandlerThread

/** A named worker thread: runs posted work in order until it quits. */
class WorkerThread private constructor(name: String) {
    private val thread = HandlerThread(name).apply { start() }
    private val handler = Handler(thread.looper)

    fun post(work: Runnable) {
        handler.post(work)
    }

    /** Quits once the work already posted has run. */
    fun quitSafely() {
        thread.quitSafely()
    }

    companion object {
        fun start(name: String) = WorkerThread(name)
    }
}
