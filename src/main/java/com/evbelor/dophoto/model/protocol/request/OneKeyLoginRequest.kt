/*
 * One-key login request for the flash function that sends a token and a type.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

/**
 * As a data class, its equality uses only token and type.
 */
data class OneKeyLoginRequest(
    val token: String = "",
    val type: Int,
) : SignRequest() {
    private var appId: String = SignConfig.getAppId()
    private var appKey: String = SignConfig.getAppKey()
    private var timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private var requestType: String = "Third"
    private var `fun`: String = "flash"
}
