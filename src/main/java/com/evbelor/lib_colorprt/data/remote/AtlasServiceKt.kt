package com.evbelor.lib_colorprt.data.remote

import com.evbelor.lib_colorprt.data.protocol.request.SignRequest
import com.evbelor.lib_colorprt.data.protocol.response.AtlasResponse
import com.evbelor.lib_colorprt.utils.AtlasSignatureUtils

import v2.n_2

/**
 * Mutates the request in place and returns the service for chaining. Sign after the last field
 * change, since the signature covers the current values.
 */
fun AtlasService.atlasSign(request: SignRequest): AtlasService {
    request.signature = AtlasSignatureUtils.sign(request)
    return this
}

fun <T> n_2<AtlasResponse<T>>.checkCode(): n_2<T> {
    return d {
        // Any code other than 200 fails with the server's msg.
        if (it.code != 200) throw Throwable(it.msg)
        it.data
    }
}

fun <T> n_2<AtlasResponse<T>>.checkCodeNull(): n_2<Any> {
    return d {
        if (it.code != 200) throw Throwable(it.msg)
        // Null data becomes a bare Any, so the result always carries a value.
        it.data ?: Any()
    }
}
