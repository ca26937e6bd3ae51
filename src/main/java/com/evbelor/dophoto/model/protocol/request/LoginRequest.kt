/*
 * Request for newLogin whose account type follows from which contact field the caller filled.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

/**
 * des:约定管理端登录
 *
 */
data class LoginRequest(
    val phone: String = "",//用户手机号
    val email: String = "",//用户邮箱
    val password: String,//用户密码
) : SignRequest() {
    private var appId: String = SignConfig.getAppId()
    @Transient private var appKey: String = SignConfig.getAppKey()
    private var timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private var requestType: String = "User"
    private var `fun`: String = "newLogin"
    /**
     * A non-empty phone gives 1 even if email is set, and an empty phone gives 2 even if email is
     * empty too.
     */
    private val accountType: Int = if (phone.isNotEmpty()) 1 else 2 //1：手机号码 2：邮箱
}
