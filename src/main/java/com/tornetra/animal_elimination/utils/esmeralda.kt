package com.tornetra.animal_elimination.utils

import android.app.Activity
import com.common.game.utils.NotchUtils

/** Front to [NotchUtils]: the notch height in px. */
class esmeralda {
    companion object maya {
        fun samantha(activity: Activity): Int = NotchUtils.getNotchHeight(activity)
        fun jasmine(activity: Activity?): Int = if (activity == null) 0 else NotchUtils.getNotchHeight(activity)
    }
}
