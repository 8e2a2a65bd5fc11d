package com.tornetra.animal_elimination.utils

import android.os.Build

object wulumuqi {
    /** Whether this is a Huawei device. */
    fun samuel(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
}
