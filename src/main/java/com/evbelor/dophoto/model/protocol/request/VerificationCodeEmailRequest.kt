/*
 * sendEmail request that asks for a verification code by email and passes event through unchanged.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

class VerificationCodeEmailRequest constructor(
    val email: String,//邮箱
    val event: Int,
) : SignRequest() {
    private var appId: String = SignConfig.getAppId()
    @Transient private var appKey: String = SignConfig.getAppKey()
    /**
     * Taken once per instance, in whole seconds.
     */
    private var timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private val requestType: String = "User"
    private val `fun`: String = "sendEmail"
}
