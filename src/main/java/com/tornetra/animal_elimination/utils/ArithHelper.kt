package com.tornetra.animal_elimination.utils

object ArithHelper {
    /** a / b as a Double. */
    fun divide(a: Long, b: Long): Double = a.toDouble() / b
}
