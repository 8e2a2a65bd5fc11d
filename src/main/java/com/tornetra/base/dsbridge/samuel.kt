package com.tornetra.base.dsbridge

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.gsa

/** The page's downloadApp: hands the task (taskId, packageName, appName, downloadUrl) to the app as a gsa event. */
class samuel {
    companion object samuel {
        fun samuel(jsonObject: JSONObject, handler: wendu.dsbridgex5.CompletionHandler) {
            EventBus.getDefault().post(gsa(1, jsonObject))
            handler.complete()
        }
    }
}
