package com.tornetra.animal_elimination.utils

/** Front to [DisplayUtils]. */
object DisplayUtil {
    fun screenWidth(): Int = DisplayUtils.screenWidth()
    fun dpToPx(dp: Float): Int = DisplayUtils.dp(dp)
}
