/*
 * Computes a file's SHA-1 as 40 lowercase hex characters by streaming the file through a 10 MiB
 * buffer; use closes the stream.
 */
package com.evbelor.lib_colorprt.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Throws(IOException::class, NoSuchAlgorithmException::class)
fun File.sha1(): String {
    val digest = MessageDigest.getInstance("SHA-1")
    return FileInputStream(this).use { fis ->
        val byteArray = ByteArray(1024 * 1024 * 10)
        var byteCount: Int
        while (fis.read(byteArray).also { byteCount = it } != -1) {
            digest.update(byteArray, 0, byteCount)
        }

        val bi = BigInteger(1, digest.digest())
        var sha = bi.toString(16)
        // 左侧补 0 至 40 位
        val tem = 40 - sha.length
        // BigInteger drops leading zero digits, so a digest starting with 0x00 yields 38
        // characters, and zeros are added back to reach 40.
        if (tem > 0) {
            for (i in 0 until tem) {
                sha = "0$sha"
            }
        }
        sha
    }
}
