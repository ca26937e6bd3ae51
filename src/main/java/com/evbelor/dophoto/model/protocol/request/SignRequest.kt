package com.evbelor.dophoto.model.protocol.request

/**
 * Base of the signed Atlas requests; signature is set after the subclass fields are signed.
 */
open class SignRequest {
    var signature: String? = null
}
