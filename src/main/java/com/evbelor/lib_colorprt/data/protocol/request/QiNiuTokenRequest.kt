/*
 * Parameterless signed request asking for an upload token; all its own fields are fixed, and
 * @Transient keeps appKey out of the body.
 */
package com.evbelor.lib_colorprt.data.protocol.request

/**
 * description: 获取七牛上传token
 */
class QiNiuTokenRequest : SignRequest() {
    private val appId: String = "YOUR_APP_ID"
    @Transient
  private val appKey: String = "YOUR_APP_KEY"
    private var timestamp = (System.currentTimeMillis() / 1000).toString()
    private val `fun`: String = "getUploadToken"
    private val requestType: String = "User"
}
