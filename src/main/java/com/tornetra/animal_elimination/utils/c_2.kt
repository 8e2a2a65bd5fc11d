package com.tornetra.animal_elimination.utils

/** Front to [DebugModeHelper]. */
object c_2 {
    fun samantha(): Boolean = DebugModeHelper.isDebugMode()
}
