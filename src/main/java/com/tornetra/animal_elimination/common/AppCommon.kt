package com.tornetra.animal_elimination.common

import com.orhanobut.logger.Logger

/** Java-side front: the app log and the analytics (esmeralda). */
object AppCommon {
    @JvmField val analytics = esmeralda.jasmine

    @JvmStatic fun log(message: String) = Logger.d(message)
}
