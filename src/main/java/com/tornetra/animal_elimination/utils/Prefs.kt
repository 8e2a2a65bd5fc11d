package com.tornetra.animal_elimination.utils

/** Front to the key-value store [b]. */
object Prefs {
    object store {
        fun register(key: String): String = b.samuel(key)
    }
}
