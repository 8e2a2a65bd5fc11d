/*
 * Posts the page's download request on EventBus and completes the bridge call at once, before any
 * download starts, so the page gets no outcome from this answer.
 */
package com.tornetra.base.dsbridge

import com.tornetra.animal_elimination.common.DownloadTaskEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/** The page's downloadApp: hands the task (taskId, packageName, appName, downloadUrl) to the app as a DownloadTaskEvent. */
object DownloadAppHandler {
    fun handle(jsonObject: JSONObject, handler: wendu.dsbridgex5.CompletionHandler) {
        EventBus.getDefault().post(DownloadTaskEvent(1, jsonObject))
        handler.complete()
    }
}
