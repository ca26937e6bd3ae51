/*
 * Password-change request for newEditUserPwd that pairs the new password with a verification code
 * and one contact field.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

/**
 * des:约定管理端用户编辑
 *
 */
class ModifyPasswordRequest(
    val newPwd: String, //用户密码
    val code: String,//验证码
    val phone: String = "",//用户手机号
    val email: String = "",//用户邮箱
) : SignRequest() {
    private val appId: String = SignConfig.getAppId()
    /**
     * kotlin.jvm.Transient marks the backing field transient, so serializers that honor that
     * modifier leave appKey out.
     */
    @Transient private val appKey: String = SignConfig.getAppKey()
    private val timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private val requestType: String = "User"
    private val `fun`: String = "newEditUserPwd"
    private val accountType: Int = if (phone.isNotEmpty()) 1 else 2 //1：手机号码 2：邮箱
}
