package com.base.util

import android.content.Context

/** Front to the app's display helper. */
object DisplayUtils {
    fun dp2px(context: Context, dp: Int): Int = com.tornetra.animal_elimination.utils.DisplayUtils.dp(context, dp.toFloat())
}
