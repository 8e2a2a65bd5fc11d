/*
 * Lets callers react when requested permissions stay denied: subclasses implement onDenied and
 * then open the app's settings page or cancel, both routed through the activity's shared
 * PermissionFragment.
 */
package com.common.game.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

abstract class PermissionDeniedHandler {
    /**
     * Called when some permissions denied.
     *
     * @param permissions The denied permissions.
     * @param activity The requesting activity.
     */
    abstract fun onDenied(permissions: Array<String>, activity: Activity)

    protected open fun createSettingsIntent(activity: Activity): Intent {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        return intent
    }

    fun goToSettings(activity: Activity) {
        // Launched from the fragment, so the return lands in its onActivityResult and reaches the
        // pending request.
        PermissionFragment.obtain(activity).startSettings(createSettingsIntent(activity))
    }

    fun cancelRequest(activity: Activity) {
        PermissionFragment.obtain(activity).notifyCancelled()
    }
}
