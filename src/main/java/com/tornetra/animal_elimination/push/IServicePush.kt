package com.tornetra.animal_elimination.push

import android.content.Context

/** The push service: starts receiving pushes. */
interface IServicePush {
    fun init(context: Context)
}
