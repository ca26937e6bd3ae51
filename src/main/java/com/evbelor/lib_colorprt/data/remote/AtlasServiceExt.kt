/*
 * Extensions that sign a request before a call and turn AtlasResponse replies into data or errors.
 */
package com.evbelor.lib_colorprt.data.remote

import com.evbelor.lib_colorprt.data.protocol.request.SignRequest
import com.evbelor.dophoto.model.protocol.response.AtlasResponse
import com.evbelor.lib_colorprt.utils.AtlasSignatureUtils

import io.reactivex.Single

/**
 * Writes the signature into the request and returns the same service, so signing chains straight
 * into a call such as atlasSign(req).feedbackUpload(req).
 */
fun AtlasService.atlasSign(request: SignRequest): AtlasService {
    request.signature = AtlasSignatureUtils.sign(request)
    return this
}

/**
 * Any code other than 200 becomes an error carrying msg; for code 200 the data field is emitted.
 */
fun <T> Single<AtlasResponse<T>>.checkCode(): Single<T> {
    return map {
        if (it.code != 200) throw Throwable(it.msg)
        it.data
    }
}

/**
 * Null data becomes a plain Any, since an RxJava 2 map may not emit null.
 */
fun <T> Single<AtlasResponse<T>>.checkCodeNull(): Single<Any> {
    return map {
        if (it.code != 200) throw Throwable(it.msg)
        it.data ?: Any()
    }
}
