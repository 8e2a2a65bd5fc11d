/*
 * Runs a runtime permission request that is built fluently: of fixes the permissions, the with
 * methods set an optional checker, rationale handler and result callback, and request starts it.
 * Below API 23 the result is true at once; otherwise the work moves to the main thread, where
 * doRequest drops permissions that PermissionFragment reports as granted. The remaining
 * permissions pass through a PermissionRequestChain with the checker. Only if the chain reports
 * true are they handed to the fragment, together with the callback, the rationale and this
 * request. The companion also turns permission names into label and description items from
 * PackageManager.
 */
package com.common.game.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

class PermissionRequest private constructor(private val permissions: Array<out String>) {

    /**
     * Passed unchanged to every PermissionRequestChain that doRequest builds.
     */
    private var checker: ((String, PermissionRequestChain) -> Boolean)? = null

    private var rationale: PermissionDeniedHandler? = null

    /**
     * Every early exit calls this directly, and the path that goes ahead hands it to
     * PermissionFragment; when it is null, results are dropped.
     */
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * Set these before calling request, because doRequest reads the fields only when it runs, and
     * off the main thread that happens after the post.
     */
    fun withChecker(checker: (String, PermissionRequestChain) -> Boolean): PermissionRequest {
        this.checker = checker
        return this
    }

    fun withRationale(rationale: PermissionDeniedHandler): PermissionRequest {
        this.rationale = rationale
        return this
    }

    fun withCallback(callback: (Boolean) -> Unit): PermissionRequest {
        this.callback = callback
        return this
    }

    fun request(activity: Activity) {
        // Below API 23 permissions are granted at install time, so the callback gets true without
        // any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.invoke(true)
            return
        }

        // doRequest uses the activity and its fragment, so calls from other threads are posted to
        // the shared main-thread handler and run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doRequest(permissions, activity)
        } else {
            mainHandler.post {
                doRequest(permissions, activity)
            }
        }
    }

    /** Back from the settings screen: asks again. */
    fun onSettingsResult(activity: Activity) = request(activity)

    private fun doRequest(permissionArray: Array<out String>, activity: Activity) {
        // A finishing or destroyed activity ends the request with false before any fragment is
        // obtained.
        if (activity.isFinishing || activity.isDestroyed) {
            callback?.invoke(false)
            return
        }

        val permissionFragment = PermissionFragment.obtain(activity)

        val requestPermissions = ArrayList<String>()

        for (permission in permissionArray) {
            if (permissionFragment.isPermissionGranted(permission)) {
                continue
            }
            // Removing and then adding keeps one copy of a duplicate, at its last position: the
            // ungranted input [A, B, A] becomes [B, A].
            requestPermissions.remove(permission)
            requestPermissions.add(permission)
        }

        // When every permission is already granted, or none was given, the result is true and no
        // prompt is shown.
        if (requestPermissions.isEmpty()) {
            callback?.invoke(true)
            return
        }


        // The chain walks the pending permissions with the checker, and its Boolean result chooses
        // between asking through the fragment and failing with false.
        val chain = PermissionRequestChain(requestPermissions.iterator(),
                permissionFragment,
                checker) {
            if (it) {
                permissionFragment.requestPermissions(requestPermissions, callback, rationale, this)
            } else {
                callback?.invoke(false)
            }
        }

        // Nothing is checked or requested until next() is called on the chain.
        chain.next()

    }


    companion object {

        /**
         * One handler bound to the main looper, shared by all requests.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The constructor is private, so every request starts here.
         */
        @JvmStatic
        fun of(vararg permissions: String) = PermissionRequest(permissions)

        /**
         * Maps each permission to its group's label and description and skips groups already seen,
         * so two permissions in the same group give one item. An unknown permission name makes
         * getPermissionInfo throw NameNotFoundException, which reaches the caller.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getGroupItems(permissions: Array<out String>, context: Context): List<PermissionGroupItem> {


            val groupList = ArrayList<String>()
            val groupItems = ArrayList<PermissionGroupItem>()

            for (permission in permissions) {
                val permissionInfo = context.packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA)

                if (groupList.contains(permissionInfo.group)) {
                    continue
                }

                permissionInfo.group.apply {
                    groupList.add(this)
                }

                val permissionGroupInfo = context.packageManager.getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA)

                val label = context.resources.getString(permissionGroupInfo.labelRes)
                val description = context.resources.getString(permissionGroupInfo.descriptionRes)

                val item = PermissionGroupItem(label, description)

                groupItems.add(item)
            }

            return groupItems

        }


        /**
         * Works like getGroupItems but per permission: it removes duplicates by the resolved name
         * and reads the label and description from the permission's own resources.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getPermissionItems(permissions: Array<out String>, context: Context): List<PermissionItem> {

            val permissionItems = ArrayList<PermissionItem>()

            val permissionList = ArrayList<String>()

            for (permission in permissions) {

                val permissionInfo = context.packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA)

                if (permissionList.contains(permissionInfo.name)) {
                    continue
                }

                permissionInfo.name.apply {
                    permissionList.add(this)
                }

                val label = context.resources.getString(permissionInfo.labelRes)
                val description = context.resources.getString(permissionInfo.descriptionRes)

                val item = PermissionItem(label, description)

                permissionItems.add(item)
            }

            return permissionItems
        }

    }
}
