package com.evbelor.lib_colorprt.data.protocol.request

/**
 * Base of the signed request bodies. The signature is declared here, not on the concrete request,
 * so AtlasSignatureUtils (which reads only the concrete class's own fields) leaves it out of the
 * signed string, while Gson still writes it into the body.
 */
open class SignRequest {
    var signature: String? = null
}
