package com.tornetra.animal_elimination.utils

import android.app.Activity
import com.common.game.utils.PermissionDeniedHandler
import com.common.game.utils.PermissionRequest

/** Front to [PermissionRequest]: permissions, denied handler, result callback, then request. */
class jeremiah private constructor(private val request: PermissionRequest) {
    fun samuel(handler: thames) = apply {
        request.withRationale(object : PermissionDeniedHandler() {
            override fun onDenied(permissions: Array<String>, activity: Activity) = handler.samuel(permissions, activity)
        })
    }

    fun samuel(callback: (Boolean) -> Unit) = apply { request.withCallback(callback) }

    /** Runs the request (again, e.g. back from the settings screen). */
    fun samuel(activity: Activity) = request.request(activity)

    companion object samuel {
        fun samuel(vararg permissions: String) = jeremiah(PermissionRequest.of(*permissions))
    }
}
