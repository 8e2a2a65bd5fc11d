package com.tornetra.animal_elimination.common

import android.app.Instrumentation

/** An Instrumentation that logs an exception thrown in an activity or service callback and lets the app go on. */
class ExceptionIgnoringInstrumentation : Instrumentation() {
    override fun onException(obj: Any?, e: Throwable?): Boolean {
        e?.printStackTrace()
        return true
    }
}
