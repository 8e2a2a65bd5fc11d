package com.tornetra.animal_elimination.common

import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R

/** The app's server addresses, all under the server_host setting. */
class ServerUrls {
    companion object {
        fun host(): String = AppContext.instance.getString(R.string.server_host)
        fun gameUrl() = host() + "/game/index.html"
        fun storeCheckUrl() = host() + "/store-check.html"
        fun agreementUrl() = host() + "/agreement.html"
        fun privacyUrl() = host() + "/privacy.html"
        fun sensorsServerUrl() = host() + "/sa"
        fun shareUrl() = host() + "/share.html"
    }
}
