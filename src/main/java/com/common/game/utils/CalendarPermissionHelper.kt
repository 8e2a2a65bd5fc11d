/*
 * Answers whether the app holds calendar read and write access; hasPermissions requires every
 * listed permission and stops at the first missing one, so an empty array counts as granted.
 */
package com.common.game.utils

import android.Manifest
import android.content.Context
import android.os.Build

import androidx.core.content.PermissionChecker

object CalendarPermissionHelper {

    fun hasCalendarPermissions(context: Context): Boolean {
        return hasPermissions(
            arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
            context
        )
    }

    //权限判定
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean {
        for (permission in permissions) {
            if (!hasPermission(permission, context)) {
                return false
            }
        }
        return true
    }

    private fun hasPermission(permission: String, context: Context): Boolean {
        // Below API 23 permissions are granted at install time, so the check short-circuits to
        // true without asking PermissionChecker.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
    }
}
