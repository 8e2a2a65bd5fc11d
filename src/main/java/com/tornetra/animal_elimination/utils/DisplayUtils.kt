/*
 * Gives the screen width and a dp-to-pixel conversion, both taken from the display metrics.
 */
package com.tornetra.animal_elimination.utils

import android.content.Context
import com.tornetra.animal_elimination.AppContext

/** Screen width and dp to px, in pixels. */
object DisplayUtils {
    fun screenWidth(): Int = AppContext.instance.resources.displayMetrics.widthPixels
    fun dp(dp: Float): Int = dp(AppContext.instance, dp)
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    fun dp(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
