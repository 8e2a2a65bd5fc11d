/*
 * Detects whether the screen has a notch or cutout and estimates the notch height in pixels. The
 * vendor probes use reflection on system classes or a package-manager feature query. Each probe
 * treats a failure as no notch, with one exception: on Xiaomi devices a null context throws before
 * the Xiaomi probe's try block. From API 28 the platform DisplayCutout from the window insets is
 * checked as well. hasNotch takes either an Activity or a View and returns true as soon as one
 * probe succeeds. getNotchHeight prefers the platform cutout and falls back to the vendor probes,
 * and getStatusBarHeight caches its first result.
 */
package com.common.game.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.Window
import android.view.WindowInsets

import com.base.util.DisplayUtils

import java.lang.reflect.InvocationTargetException

@Suppress("DEPRECATION")
object NotchUtils {
    // 小米
    const val MIUI_NOTCH_PROP = "ro.miui.notch"

    // 华为
    const val HUAWEI_NOTCH_UTIL = "com.huawei.android.util.HwNotchSizeUtil"

    const val FT_FEATURE = "android.util.FtFeature"

    // oppo
    const val OPPO_NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism"
    const val SYSTEM_PROPERTIES = "android.os.SystemProperties"
    /**
     * -1 marks the status bar height as not yet measured; once set it is never recomputed.
     */
    private var cachedStatusBarHeight = -1
    fun hasNotch(activity: Activity?): Boolean {
        val context: Context? = activity
        // A null activity short-circuits to false before any probe runs; the probes run left to
        // right and stop at the first true.
        if (activity != null && (isXiaomiNotch(context) || isHuaweiNotch(context) || isOppoNotch(context) || isFtFeatureNotch(
                context
            ) || hasCutoutOnActivity(activity))
        ) {
            return true
        }
        return false
    }

    fun hasNotch(view: View?): Boolean {
        if (view != null) {
            if (isXiaomiNotch(view.context) || isHuaweiNotch(view.context) || isOppoNotch(view.context) || isFtFeatureNotch(
                    view.context
                ) || hasCutoutOnView(view)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * 通过View判断，用于非Activity的View, 9.0以及以后支持
     */
    private fun hasCutoutOnView(view: View): Boolean {
        return getViewCutout(view) != null
    }

    /**
     * 通过DecorView判断，用于Activity, 9.0以及以后支持
     */
    private fun hasCutoutOnActivity(activity: Activity): Boolean {
        return getActivityCutout(activity) != null
    }

    /**
     * 通过Window的DecorView获取，用于Activity, 9.0以及以后支持
     */
    private fun getActivityCutout(activity: Activity?): DisplayCutout? {
        // Below API 28 there is no DisplayCutout, so null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity == null) {
                return null
            }

            val window = activity.window ?: return null
            // Root insets are null until the decor view is attached to a window, so a call made
            // too early reports no cutout.
            val rootWindowInsets = window.decorView.rootWindowInsets
            if (rootWindowInsets != null) {
                return rootWindowInsets.displayCutout
            }
        }
        return null
    }

    /**
     * 通过View获取，用于非Activity, 9.0以及以后支持
     */
    private fun getViewCutout(view: View?): DisplayCutout? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (view == null) {
                return null
            }
            val rootWindowInsets = view.rootWindowInsets
            if (rootWindowInsets != null) {
                return rootWindowInsets.displayCutout
            }
        }
        return null
    }

    /**
     * 小米刘海屏判断.
     */
    private fun isXiaomiNotch(context: Context?): Boolean {
        // The property is read only when the manufacturer string is exactly "Xiaomi"; other
        // devices get 0 without reflection.
        val intValue = if ("Xiaomi" == Build.MANUFACTURER) {
            try {
                val c = context!!.classLoader.loadClass(SYSTEM_PROPERTIES)
                // Reflectively calls the static getInt(String, int) with default 0; the four
                // caught reflection failures also give 0, and only the value 1 counts as a notch.
                val get = c.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                get.invoke(
                    c,
                    MIUI_NOTCH_PROP,
                    0
                ) as Int
            } catch (e: NoSuchMethodException) {
                0
            } catch (e: IllegalAccessException) {
                0
            } catch (e: InvocationTargetException) {
                0
            } catch (e: ClassNotFoundException) {
                0
            }
        } else {
            0
        }
        return intValue == 1
    }

    /**
     * 华为刘海屏判断
     */
    private fun isHuaweiNotch(context: Context?): Boolean {
        var ret = false
        try {
            val cl = context!!.classLoader
            val HwNotchSizeUtil = cl.loadClass(HUAWEI_NOTCH_UTIL)
            val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            // Calls a static method reflectively, so the class object passed as receiver is
            // ignored; any exception, including a null context, leaves false.
            ret = get.invoke(HwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * FtFeature刘海屏判断
     */
    private fun isFtFeatureNotch(context: Context?): Boolean {
        var ret = false
        try {
            val cl = context!!.classLoader
            val FtFeature = cl.loadClass(FT_FEATURE)
            val get =
                FtFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            // Asks the feature class about flag 0x00000020; any failure yields false.
            ret = get.invoke(FtFeature, 0x00000020) as Boolean
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * oppo刘海屏判断
     */
    private fun isOppoNotch(context: Context?): Boolean {
        var ret = false
        try {
            ret =
                context!!.packageManager.hasSystemFeature(OPPO_NOTCH_FEATURE)
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * 获取刘海屏高度
     */
    fun getNotchHeight(activity: Activity): Int {
        // Read first because the FtFeature and Oppo fallbacks use it as a lower bound.
        val statusBarHeight = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(activity)
        var notchHeight = 0
        val cutout = getActivityCutout(activity)
        // The platform cutout decides whenever present; the vendor probes run only below API 28 or
        // when no cutout is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && cutout != null) {
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                notchHeight = cutout.safeInsetTop
            } else {
                // In landscape the left inset is used unless it is zero, in which case the right
                // one is, e.g. left 0 and right 90 gives 90.
                notchHeight =
                    if (cutout.safeInsetLeft == 0) cutout.safeInsetRight else cutout.safeInsetLeft
            }
        } else {
            // Each matching vendor check overwrites the previous value, so the last match decides.
            val context: Context = activity
            if (isXiaomiNotch(context)) {
                notchHeight = getNotchHeightDimen(context)
            }
            if (isHuaweiNotch(context)) {
                // Index 1 of the reflected size array is taken as the height; the fallback array
                // {0, 0} gives 0.
                notchHeight = getHuaweiNotchSize(context)[1]
            }
            if (isFtFeatureNotch(context)) {
                notchHeight = DisplayUtils.dp2px(context, 32)
                if (notchHeight < statusBarHeight) {
                    notchHeight = statusBarHeight
                }
            }
            notchHeight = if (isOppoNotch(context)) {
                // The larger of 80 and the status bar height, e.g. 96 stays 96 and 60 becomes 80.
                if (80 < statusBarHeight) statusBarHeight else 80
            } else {
                notchHeight
            }
        }
        return notchHeight
    }

    /**
     * 获取小米刘海屏高度
     */
    private fun getNotchHeightDimen(context: Context?): Int {
        var height = 0
        val resourceId = context!!.resources.getIdentifier(
            "notch_height", "dimen",
            "android"
        )
        if (resourceId > 0) {
            height = context.resources.getDimensionPixelSize(resourceId)
        }
        return height
    }

    /**
     * 获取华为刘海屏参数
     */
    private fun getHuaweiNotchSize(context: Context?): IntArray {
        var ret = intArrayOf(0, 0)
        try {
            val cl = context!!.classLoader
            val HwNotchSizeUtil = cl.loadClass(HUAWEI_NOTCH_UTIL)
            val get = HwNotchSizeUtil.getMethod("getNotchSize")
            ret = get.invoke(HwNotchSizeUtil) as IntArray
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * 状态栏高度
     */
    fun getStatusBarHeight(activity: Activity?): Int {
        if (activity == null) {
            return 0
        }
        // The first non-null activity's value is kept, and later activities get the same number
        // even after a configuration change.
        if (cachedStatusBarHeight == -1) {
            cachedStatusBarHeight = com.qmuiteam.qmui.util.QMUIStatusBarHelper.getStatusbarHeight(activity)
        }
        return cachedStatusBarHeight
    }
}
