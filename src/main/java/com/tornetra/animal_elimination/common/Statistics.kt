package com.tornetra.animal_elimination.common

/** Java-side front to the analytics (esmeralda). */
object Statistics {
    @JvmField val tracker = esmeralda.jasmine
}
