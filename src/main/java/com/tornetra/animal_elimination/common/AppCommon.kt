package com.tornetra.animal_elimination.common

import com.orhanobut.logger.Logger

/** Java-side front to the app log. */
object AppCommon {
    @JvmStatic fun log(message: String) = Logger.d(message)
}
