/*
 * Decides whether a millisecond timestamp falls on the current local day or an earlier one, by
 * cutting both it and the current time back to local midnight and comparing the results.
 */
package com.tornetra.animal_elimination.utils

import java.util.Calendar

object DateTimeUtils {
    private fun dayStart(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Whether the time falls on today (local time). */
    fun isToday(millis: Long): Boolean = dayStart(millis) == dayStart(System.currentTimeMillis())

    /** Whether the day of the time is over, i.e. it falls before today. */
    fun isBeforeToday(millis: Long): Boolean = dayStart(millis) < dayStart(System.currentTimeMillis())
}
