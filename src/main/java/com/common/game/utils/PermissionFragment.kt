/*
 * Hosts runtime permission requests in a headless fragment attached to the activity under a fixed
 * tag. requestPermissions stores the result callback, denied handler and pending request and then
 * asks the system. onRequestPermissionsResult either reports the outcome to the callback or, for
 * permissions refused with don't-ask-again, hands control to the denied handler. That handler
 * later finishes the request through startSettings or notifyCancelled, and returning from settings
 * calls into the stored PermissionRequest. The lifecycle overrides forward events to the analytics
 * SDK's fragment tracker.
 */
package com.common.game.utils

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class PermissionFragment : Fragment() {
    /**
     * State of the latest request only; each requestPermissions call overwrites all three fields.
     */
    private var resultCallback: ((Boolean) -> Unit)? = null
    private var deniedHandler: PermissionDeniedHandler? = null
    private var pendingRequest: PermissionRequest? = null

    fun requestPermissions(denies: List<String>, callback: ((Boolean) -> Unit)?, handler: PermissionDeniedHandler?, request: PermissionRequest) {
        this.resultCallback = callback
        this.deniedHandler = handler
        this.pendingRequest = request

        requestPermissions(denies.toTypedArray(), REQUEST_CODE_PERMISSIONS)
    }

    fun startSettings(intent: Intent) {
        startActivityForResult(intent, REQUEST_CODE_SETTINGS)
    }

    fun notifyCancelled() {
        resultCallback?.invoke(false)
    }

    fun clearRequest() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            val notGrant = ArrayList<String>()
            // grantResults and permissions are parallel arrays, so index i maps each denial to its
            // name.
            grantResults.forEachIndexed { i, result ->
                if (result == PackageManager.PERMISSION_DENIED) {
                    notGrant.add(permissions[i])
                }
            }

            if (notGrant.isNotEmpty() && deniedHandler != null) {
                // A permission denied with "don't ask again" is handed to the denied handler
                if (notGrant.any { !shouldShowRequestPermissionRationale(it) }) {
                    deniedHandler?.onDenied(notGrant.toTypedArray(), activity)
                    return
                }
            }

            // Reached when nothing was denied, when no handler is set, or when every denial can
            // still be asked again; true only when nothing was denied.
            resultCallback?.invoke(notGrant.isEmpty())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SETTINGS) {
            // The settings result code is not passed on; only the activity reaches
            // onSettingsResult.
            pendingRequest?.onSettingsResult(activity)
        }
    }

    fun isPermissionGranted(permission: String): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            // A permission revoked by device policy also counts as not granted; the fragment must
            // be attached, since activity is read directly.
            activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED &&
                    !activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)
        }
    }

    companion object {
        private const val TAG = "EasyPermission:PermissionFragment"
        private const val REQUEST_CODE_PERMISSIONS = 23742
        private const val REQUEST_CODE_SETTINGS = 11432

        fun obtain(activity: Activity): PermissionFragment {
            var fragment = activity.fragmentManager.findFragmentByTag(TAG) as PermissionFragment?

            if (fragment == null) {
                fragment = PermissionFragment()
                activity.fragmentManager.beginTransaction()
                    .add(fragment, TAG).commitAllowingStateLoss()

                // Executing the commit at once attaches the fragment now, so a later obtain finds
                // it by tag.
                activity.fragmentManager.executePendingTransactions()
            }

            return fragment
        }
    }

    // Fragment lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its stored callbacks across configuration changes.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
