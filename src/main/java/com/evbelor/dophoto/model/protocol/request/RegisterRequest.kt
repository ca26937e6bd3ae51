/*
 * Registration request for newestRegister: the caller supplies a name, password, code and one
 * contact field, while the user type, address, promotion channel and platform are fixed constants.
 */
package com.evbelor.dophoto.model.protocol.request

import config.SignConfig

class RegisterRequest constructor(
    val userName: String,//用户名或昵称
    val password: String, //用户密码
    val code: String,//验证码
    val phone: String = "",//用户手机号
    val email: String = "",//用户邮箱
) : SignRequest() {
    private val appId: String = SignConfig.getAppId()
    @Transient private val appKey: String = SignConfig.getAppKey()
    private val timestamp: String = (System.currentTimeMillis() / 1000).toString()
    private val requestType: String = "User"
    private val `fun`: String = "newestRegister"
    private val userType = 1//用户类型
    private val address = "-"//详细地址
    private val thirdType = 1//推广渠道
    private val source = 2//注册平台
    /**
     * Phone takes priority when both are given: phone "x" with email "y" gives 1, and an empty
     * phone gives 2.
     */
    private val accountType: Int = if (phone.isNotEmpty()) 1 else 2 //1：手机号码 2：邮箱
}
