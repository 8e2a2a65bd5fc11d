package com.tornetra.animal_elimination.common

import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R

/** The app's server addresses, all under the server_host setting. */
class severn {
    companion object jazmine {
        fun samuel(): String = AppContext.instance.getString(R.string.server_host)
        fun ivan() = samuel() + "/game/index.html"
        fun simon() = samuel() + "/store-check.html"
        fun jeremiah() = samuel() + "/agreement.html"
        fun maya() = samuel() + "/privacy.html"
        fun samantha() = samuel() + "/sa"
        fun evelyn() = samuel() + "/share.html"
        fun getUserServiceAgreementUrl() = jeremiah()
        fun getPrivacyUrl() = maya()
    }
}
