/*
 * sha1() hashes the string's bytes with SHA-1 and returns lowercase hex. versionCompare() reports
 * whether one dotted version is greater than another.
 */
package com.evbelor.lib_colorprt.ext

import java.security.MessageDigest

fun String.sha1(): String {
    val digest: MessageDigest = MessageDigest.getInstance("SHA-1")
    val bytes: ByteArray = digest.digest(this.toByteArray())
    val sha1StrBuffer = StringBuilder()
    bytes.forEach {
        // Masking with 0xff turns byte -1 into "ff" rather than "ffffffff". One-digit results such
        // as "a" are padded to "0a".
        val temp: String = Integer.toHexString(0xff and it.toInt())
        if (temp.length == 1) {
            sha1StrBuffer.append("0")
            sha1StrBuffer.append(temp)
        } else {
            sha1StrBuffer.append(temp)
        }
    }
    return sha1StrBuffer.toString()
}

/**
 * 比较版本号的大小,前者大则返回true,相等、后者大或无法解析时返回false
 */
fun String.versionCompare(v2: String): Boolean {
    // With ignoreCase set, every v or V is stripped, so "V1.2" becomes "1.2". A non-numeric part
    // makes toInt throw, and the catch then returns false.
    val version1 = this.replace("v", "", true)
    val versionArr1 = version1.split("\\.".toRegex())
    val version2 = v2.replace("v", "", true)
    val versionArr2 = version2.split("\\.".toRegex())
    return try {
        // Only this string's parts are walked, a part missing from v2 counting as 0: "1.2"
        // against "1.2.3" gives false, and "1.2.3" against "1.2" gives true.
        for (i in versionArr1.indices) {
            if (versionArr1[i].toInt() > versionArr2.getOrElse(i) { "0" }.toInt()) {
                return true
            } else if (versionArr1[i].toInt() != versionArr2.getOrElse(i) { "0" }.toInt()) {
                return false
            }
        }
        false
    } catch (e: Exception) {
        false
    }
}
