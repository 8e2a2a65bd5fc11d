/*
 * Computes the MD5 digest of a file's content and Base64-encodes it, feeding the digest block by
 * block so the whole file is never held in memory at once.
 */
package com.tornetra.animal_elimination.utils

import android.util.Base64
import java.io.File
import java.security.MessageDigest

class FileMd5 {
    companion object {
        /** MD5 of the file's content, Base64 (as in a Content-MD5 header). */
        fun base64(file: File): String? {
            val md = MessageDigest.getInstance("MD5")
            file.forEachBlock { buffer, read -> md.update(buffer, 0, read) }
            return Base64.encodeToString(md.digest(), Base64.DEFAULT)
        }
    }
}
