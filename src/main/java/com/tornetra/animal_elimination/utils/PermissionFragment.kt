/*
 * Runs runtime-permission requests for an Activity from a headless fragment and turns the system's
 * answer into one Boolean callback or a hand-off to a denial listener. getOrCreate attaches one
 * instance per Activity under a fixed tag, or reuses it. Callers then call requestPermissions,
 * which stores the callback, listener and requester as shared state before asking the system.
 * onRequestPermissionsResult reads that state later. When the user comes back from a screen opened
 * with startSettingsForResult, onActivityResult runs the stored requester again. Each new request
 * overwrites the stored state, so only the latest request's callback is reachable.
 */
package com.tornetra.animal_elimination.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

/**
 * retainInstance is set in onCreate, so this instance and its stored callbacks survive
 * configuration changes of the host Activity.
 */
class PermissionFragment : Fragment() {

    private var deniedHandler: PermissionDeniedListener? = null
    private var resultCallback: ((Boolean) -> Unit)? = null
    private var pendingRequest: PermissionRequester? = null


    /**
     * The three collaborators are stored before the request because the system answers later, in
     * onRequestPermissionsResult; callback and handler may be null, and then the matching branch
     * there does nothing.
     */
    fun requestPermissions(denies: List<String>, callback: ((Boolean) -> Unit)?, handler: PermissionDeniedListener?, request: PermissionRequester) {
        this.resultCallback = callback
        this.deniedHandler = handler
        this.pendingRequest = request;
        requestPermissions(denies.toTypedArray(), REQUEST_CODE_PERMISSIONS)
    }

    fun startSettingsForResult(intent: Intent) {
        startActivityForResult(intent, REQUEST_CODE_SETTINGS)
    }

    /**
     * Reports failure straight to the stored callback without asking the system; before any
     * request has stored a callback this does nothing.
     */
    fun notifyDenied() {
        this.resultCallback?.invoke(false)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to the request made in requestPermissions are handled.
        if (requestCode != REQUEST_CODE_PERMISSIONS) return
        // 是否权限全部被通过
        val denyList = grantResults.mapIndexed { index, res ->
            if (res == PackageManager.PERMISSION_DENIED) {
                // Denied entries map to their permission name and granted ones to an empty string,
                // which the filter drops; e.g. permissions [CAMERA, RECORD_AUDIO] with results
                // [GRANTED, DENIED] give denyList [RECORD_AUDIO].
                permissions[index]
            } else ""
        }.filterNot(String::isEmpty)

        // With nothing denied, or no listener to consult, the callback gets true only when every
        // permission was granted.
        if (denyList.isEmpty() || deniedHandler == null) {
            resultCallback?.invoke(denyList.isEmpty())
        } else {
            // 不再询问的时候，直接通知处理
            denyList.any { !shouldShowRequestPermissionRationale(it) }.run {
                // True when at least one denied permission no longer shows a rationale, which
                // after a denial means the user chose not to be asked again; the listener then
                // gets the whole denied list and the host activity, and the callback is not
                // called.
                if (this) {
                    deniedHandler?.onDenied(denyList.toTypedArray(), activity)
                } else {
                    // Every denial can still be asked again here, and denyList is non-empty, so
                    // the callback gets false.
                    resultCallback?.invoke(denyList.isEmpty())
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_SETTINGS) return
        // Coming back from the settings screen runs the stored requester against the host
        // activity, so the permission request can run again.
        pendingRequest?.request(activity)
    }

    // also true when the permission is revoked by policy
    fun hasPermission(permission: String): Boolean {
        // Below API 23 permissions are granted at install time, so the check returns true before
        // the API 23 calls are reached.
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                || activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    companion object {
        private const val TAG = "EasyPermission:PermissionFragment"
        private const val REQUEST_CODE_PERMISSIONS = 23742
        private const val REQUEST_CODE_SETTINGS = 11432


        /**
         * Looks up the fragment by TAG and adds it if absent, committing with state loss allowed
         * so the add also works after the Activity saved its state. executePendingTransactions
         * attaches it at once, so a caller can request permissions right away and a second call
         * finds the same instance.
         */
        fun getOrCreate(activity: Activity): PermissionFragment {
            var fragment: PermissionFragment? = activity.fragmentManager.findFragmentByTag(TAG) as PermissionFragment?
            if (fragment == null) {
                fragment = PermissionFragment()
                activity.fragmentManager.beginTransaction()
                        .add(fragment, TAG)
                        .commitAllowingStateLoss()
                activity.fragmentManager.executePendingTransactions()
            }
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The visibility and lifecycle overrides pass each event to the analytics tracking helper
     * after super; onDestroy and onDestroyView only call super.
     */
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

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
