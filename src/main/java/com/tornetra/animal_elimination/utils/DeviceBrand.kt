/*
 * Checks the device manufacturer string against a fixed name, ignoring letter case.
 */
package com.tornetra.animal_elimination.utils

import android.os.Build

object DeviceBrand {
    /** Whether this is a Huawei device. */
    fun isHuawei(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
}
