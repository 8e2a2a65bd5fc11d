package com.tornetra.animal_elimination.common

/** An app event on the EventBus: [what] (0 the OAID is known, 1 the game has loaded) and its data. */
class AppEvent @JvmOverloads constructor(val what: Int, val data: Any? = null)
