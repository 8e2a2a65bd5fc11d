/*
 * Returns the notch height from NotchUtils, or 0 for a null activity, in which case NotchUtils is
 * never called.
 */
package com.tornetra.animal_elimination.utils

import android.app.Activity
import com.common.game.utils.NotchUtils

/** Front to [NotchUtils]: the notch height in px. */
class NotchHeight {
    companion object {
        fun ofOrZero(activity: Activity?): Int = if (activity == null) 0 else NotchUtils.getNotchHeight(activity)
    }
}
