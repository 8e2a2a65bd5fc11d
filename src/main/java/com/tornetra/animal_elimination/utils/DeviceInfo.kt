package com.tornetra.animal_elimination.utils

/** Front to the device id of [jasmine]. */
class DeviceInfo private constructor() {
    fun deviceId(): String = jasmine.samuel()

    companion object {
        val instance = DeviceInfo()
    }
}
