package com.tornetra.animal_elimination.push.bean

import java.io.Serializable

/** A push message (the JSON the push channels bring), handed to the app in the Intent extra "pushMsg". */
class PushMessageInfo : Serializable {
    var label: String? = null
    var title: String? = null
    var content: String? = null
    var pushSource = 0
    var responseParams: ResponseParamsBean? = null

    /** The message's own parameters, kept as they come. */
    class ResponseParamsBean : HashMap<String, Any?>()
}
