/*
 * Builds the common part of a request body: on construction it takes a request header from
 * AppContext and the current time, then computes a signature once from a fixed product id, the
 * device id, that time and the key.
 */
package com.tornetra.animal_elimination.http.header

import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.utils.DeviceInfo
import com.tornetra.animal_elimination.utils.Signer

open class BaseRequestData {

    companion object{
        private const val SIGN_HEAD = "YOUR_SIGN_KEY"
    }

    private  val phead: RequestHeader = AppContext.buildRequestHeader()

    /**
     * This is declared above the init block so it already holds a value when the signature string
     * reads it, because Kotlin runs initializers from top to bottom.
     */
    private val timestamp = System.currentTimeMillis()

    private val sign: String

    // 签名在创建时按 prdId、phoneId、timestamp、key 拼接计算一次
    init {

        val s = StringBuilder()
        s.append("prdId=").append(15730)
        s.append("&")
        s.append("phoneId=").append(DeviceInfo.deviceId())
        s.append("&")
        s.append("timestamp=").append(timestamp)
        s.append("&")
        s.append("key=").append(SIGN_HEAD)
        // The !! throws NullPointerException if the signer returns null, so construction fails
        // instead of leaving sign unset.
        sign = Signer.instance.sign(s.toString())!!

    }

}
