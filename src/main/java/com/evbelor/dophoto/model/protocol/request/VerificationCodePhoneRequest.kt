/*
 * smsValidate request that asks for an SMS verification code for a phone number and an SMS type.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

class VerificationCodePhoneRequest constructor(
    val phone: String,//手机号
    val smsType: Int,//短信类型
) : SignRequest() {
    private var appId: String = SignConfig.getAppId()
    /**
     * Marked transient, so serializers that honor that modifier omit appKey.
     */
    @Transient private var appKey: String = SignConfig.getAppKey()
    private var timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private val requestType: String = "User"
    private val `fun`: String = "smsValidate"
}
