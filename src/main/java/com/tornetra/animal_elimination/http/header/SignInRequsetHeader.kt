/*
 * Produces sign-in headers. Each call takes a fresh header from AppContext and the current time,
 * URL-encodes a string built from product id, device id, timestamp and key, and encrypts it with
 * Signer. It returns the result together with device and app details in a sorted map.
 */
package com.tornetra.animal_elimination.http.header

import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.utils.Signer

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TreeMap

class SignInRequsetHeader {

    companion object{
        private const val SIGN_HEAD = "YOUR_SIGN_KEY"
    }

    /**
     * URLEncoder.encode with a charset name declares this exception.
     */
    @Throws(UnsupportedEncodingException::class)
    fun pheadMap(): Map<String, String> {

        val header = AppContext.buildRequestHeader()

        val timestamp = System.currentTimeMillis()

        // The whole joined string is URL-encoded, so '=' and '&' become percent escapes before
        // encryption. A null phoneid is written as "null".
        val sign = URLEncoder.encode("prdId=" + header.prdid + "&" +
                "deviceId=" + header.phoneid + "&"
                + "timestamp=" + timestamp + "&"
                + "key=" + SIGN_HEAD, "UTF-8")

        val encrypt = Signer.instance.encrypt(sign)!!

        val headMap = TreeMap<String, String>()

        headMap["prdId"] = header.prdid
        headMap["deviceId"] = header.phoneid.toString()
        // This is the same timestamp value that went into the signed string.
        headMap["timestamp"] = timestamp.toString()
        headMap["signature"] = encrypt
        headMap["platform"] = "android"
        headMap["version"] = header.cversion.toString()
        headMap["sysVersion"] = header.sys.toString()
        headMap["phoneType"] = header.phone.toString()
        headMap["currentChannel"] = header.channel.toString()

        return headMap
    }


}
