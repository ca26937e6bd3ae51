/*
 * Signs a request object by joining its own declared non-null fields as name=value pairs sorted by
 * name, then hashing the result with SHA-1; for example b=2, a=1 gives "a=1&b=2".
 */
package com.evbelor.lib_colorprt.utils

object AtlasSignatureUtils {
    fun sign(request: Any): String {
        val fields = request::class.java.declaredFields
        val sortedFields = fields.sortedBy { it.name }
        val toSignSb = StringBuilder()
        for (field in sortedFields) {
            field.isAccessible = true
            val v = try {
                field.get(request)
            } catch (e: IllegalAccessException) {
                null
            }
            if (null != v) {
                toSignSb.append(field.name).append("=").append(v).append("&")
            }
        }
        // Needs at least one non-null field, otherwise deleteCharAt(-1) throws.
        val toSign = toSignSb.deleteCharAt(toSignSb.length - 1).toString()
        return EncryptionUtils.sha1(toSign)
    }
}
