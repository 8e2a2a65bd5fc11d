/*
 * Makes a fresh random UUID and strips its four hyphens, leaving 32 hex characters, so each call
 * gives a different value.
 */
package com.tornetra.animal_elimination.utils

import java.util.UUID

object DeviceIdHelper {
    /** A new UUID-based device id (not stored). */
    fun createDeviceId(): String = UUID.randomUUID().toString().replace("-", "")
}
