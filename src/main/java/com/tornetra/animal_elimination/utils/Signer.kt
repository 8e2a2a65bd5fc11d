/*
 * Hashes request text to lowercase MD5 hex and encrypts text with a fixed AES key, returning
 * Base64 without line breaks. One shared instance serves both.
 */
package com.tornetra.animal_elimination.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Request signing: MD5 hex of the text (which carries the sign key); encryption: AES (ECB, PKCS5), Base64. */
class Signer private constructor() {
    fun sign(text: String): String? =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun encrypt(text: String): String? {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key must come to 16, 24 or 32 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AES_KEY.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    companion object {
        private const val AES_KEY = "YOUR_AES_KEY_16B"
        val instance = Signer()
    }
}
