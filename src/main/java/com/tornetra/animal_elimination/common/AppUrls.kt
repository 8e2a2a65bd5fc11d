package com.tornetra.animal_elimination.common

/** Page addresses for the audit screens: the same URLs as severn. */
class AppUrls {
    companion object {
        val urls = AppUrls()
    }

    fun userProtocolUrl() = severn.jeremiah()
    fun privacyUrl() = severn.maya()
}
