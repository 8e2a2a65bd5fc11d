/*
 * Builds a PermissionRequest step by step, passing each setting on to it; every builder method
 * returns the same requester so calls can be chained. The same object can be requested again
 * later, and each run reports through the same callback.
 */
package com.tornetra.animal_elimination.utils

import android.app.Activity
import com.common.game.utils.PermissionDeniedHandler
import com.common.game.utils.PermissionRequest

/** Front to [PermissionRequest]: permissions, denied handler, result callback, then request. */
class PermissionRequester private constructor(private val request: PermissionRequest) {
    fun withDeniedHandler(handler: PermissionDeniedListener) = apply {
        request.withRationale(object : PermissionDeniedHandler() {
            override fun onDenied(permissions: Array<String>, activity: Activity) = handler.onDenied(permissions, activity)
        })
    }

    fun withCallback(callback: (Boolean) -> Unit) = apply { request.withCallback(callback) }

    /** Runs the request (again, e.g. back from the settings screen). */
    fun request(activity: Activity) = request.request(activity)

    companion object {
        // Starts from a fresh PermissionRequest for exactly these permissions.
        fun of(vararg permissions: String) = PermissionRequester(PermissionRequest.of(*permissions))
    }
}
