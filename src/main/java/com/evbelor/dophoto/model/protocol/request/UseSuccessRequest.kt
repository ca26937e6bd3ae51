/*
 * useSuccess consume request that carries only the encrypted device SN.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

/**
 * Data-class equality and toString cover snEnc only, not the timestamp.
 */
data class UseSuccessRequest(
    val snEnc: String = "",//加密后的设备SN
) : SignRequest() {
    private var appId: String = SignConfig.getAppId()
    private var appKey: String = SignConfig.getAppKey()
    private var timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private var requestType: String = "Consume"
    private var `fun`: String = "useSuccess"
}
