/*
 * Consume request that carries a ciphertext and a user ID, and adds a fixed appId, appKey, request
 * type and function name as private fields.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

data class CPAddConsumeRequest(
    val ciphertext: String = "",
    val userId: String = "",
    val model: String = "CP4000L",//型号
    val customer_code: String = "HPRT",//渠道CODE
) : SignRequest() {
    private var appId: String = SignConfig.getAppId()
    private var appKey: String = SignConfig.getAppKey()
    /**
     * Whole seconds, taken once at construction: 12345678 ms gives "12345".
     */
    private var timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private var requestType: String = "Consume"
    private var `fun`: String = "cpAddConsume"
}
