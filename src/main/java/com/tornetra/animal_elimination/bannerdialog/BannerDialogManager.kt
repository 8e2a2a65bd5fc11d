package com.tornetra.animal_elimination.bannerdialog

import com.tornetra.animal_elimination.utils.DateTimeUtils
import com.tornetra.animal_elimination.utils.AppPrefs

/** The out-of-app dialog's state: the app in the foreground or since when in the background, the config switch, and each dialog type's shows of the day and clicks. */
object BannerDialogManager {
    private val NAMES = arrayOf("体力已满", "老用户回归", "闯关领红包", "闯关领金币", "闯关任务", "午饭后", "晚饭后")

    /** The app is in the foreground. */
    var isAppForeground = false
    /** When the app went to the background. */
    var backgroundSince = 0L
    /** Switched on by the server config (kept for the next start). */
    var enabled: Boolean
        get() = AppPrefs.getBoolean("banner_dialog_enabled")
        set(value) = AppPrefs.putBoolean("banner_dialog_enabled", value)

    @JvmStatic fun getDialogName(type: Int) = NAMES.getOrElse(type) { "未知" }

    @JvmStatic fun getShowCount(type: Int) =
        if (DateTimeUtils.isToday(AppPrefs.getLong("banner_dialog_show_time_$type"))) AppPrefs.getInt("banner_dialog_show_count_$type", 0) else 0

    @JvmStatic fun recordShow(type: Int, count: Int, time: Long) {
        AppPrefs.putInt("banner_dialog_show_count_$type", count)
        AppPrefs.putLong("banner_dialog_show_time_$type", time)
    }

    @JvmStatic fun saveShowTime(time: Long) = AppPrefs.putLong("banner_dialog_last_show_time", time)

    @JvmStatic fun recordClick(type: Int, clicked: Boolean) =
        AppPrefs.putLong("banner_dialog_click_time_$type", if (clicked) System.currentTimeMillis() else 0L)

    /** The dialog type to show now, or null while the app is in the foreground or has not been in the background: the type shown least today. */
    fun nextType(): Int? = if (isAppForeground || backgroundSince == 0L) null else NAMES.indices.minByOrNull { getShowCount(it) }
}
