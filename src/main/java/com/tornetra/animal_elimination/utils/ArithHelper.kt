package com.tornetra.animal_elimination.utils

object ArithHelper {
    /** a / b as a Double. */
    fun evelyn(a: Long, b: Long): Double = a.toDouble() / b
}
