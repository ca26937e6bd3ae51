/*
 * Hashes UTF-8 text with MD5, SHA-1 or SHA-256 from MessageDigest and renders the digest as
 * lowercase hex, two characters per byte, so results are 32, 40 and 64 characters long.
 */
package com.evbelor.lib_colorprt.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object EncryptionUtils {

    private fun toHex(digest: ByteArray): String {
        val sb = StringBuilder()
        // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather than a
        // sign-extended value; byte 10 gives "a", which is padded to "0a".
        for (b in digest) {
            // 取低8位（0xFF），转换成16进制字符串
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            // 如果16进制字符串只有一位，前面补0
            if (hex.length == 1) sb.append("0")
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * 获取MD5
     * @param str str
     * @return MD5
     */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(str: String): String {
        val digest = MessageDigest.getInstance("MD5")
        return toHex(digest.digest(str.toByteArray(Charsets.UTF_8)))
    }

    /**
     * 获取SHA-1
     * @param str str
     * @return SHA-1
     */
    fun sha1(str: String): String {
        val digest = MessageDigest.getInstance("SHA-1")
        return toHex(digest.digest(str.toByteArray(Charsets.UTF_8)))
    }

    /**
     * 获取SHA-256
     * @param str str
     * @return SHA-256
     */
    @Throws(NoSuchAlgorithmException::class)
    fun sha256(str: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return toHex(digest.digest(str.toByteArray(Charsets.UTF_8)))
    }
}
