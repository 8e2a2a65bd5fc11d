/*
 * PermissionRequester wraps this interface in a PermissionDeniedHandler and passes each onDenied
 * call to it unchanged.
 */
package com.tornetra.animal_elimination.utils

import android.app.Activity

/** Called with the permissions denied for good (see [com.common.game.utils.PermissionDeniedHandler]). */
interface PermissionDeniedListener {
    fun onDenied(permission: Array<out String>, activity: Activity)
}
