package com.tornetra.animal_elimination.utils

/** Front to the channel of [samantha]. */
object ChannelHelper {
    fun getChannel(): String = samantha.samuel()
}
