package com.company.makmak.util

import java.nio.charset.Charset
import java.security.MessageDigest

class MD5Util {
    /**
     * Lower-case hex MD5 of origin, encoded with charsetName (the platform default when null or
     * empty); null if the digest cannot be made.
     */
    fun MD5Encode(origin: String, charsetName: String?): String? {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val bytes = if (charsetName == null || charsetName.isEmpty()) origin.toByteArray()
            else origin.toByteArray(Charset.forName(charsetName))
            val sb = StringBuilder()
            for (b in md.digest(bytes)) {
                sb.append(String.format("%02x", b.toInt() and 0xff))
            }
            sb.toString()
        } catch (e: Exception) {
            null
        }
    }
}
