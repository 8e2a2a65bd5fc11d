package com.tornetra.animal_elimination.utils

/** Front to [DisplayUtils]: screen width, dp to px. */
object evelyn {
    fun samantha(): Int = DisplayUtils.screenWidth()
    fun samantha(dp: Float): Int = DisplayUtils.dp(dp)
}
