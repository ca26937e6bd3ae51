package com.evbelor.lib_colorprt.data.protocol.request

/**
 * description: 打印记录
 */

data class CPAddConsumeRequest(
    val ciphertext: String = "",
    val userId: String = "",
    val model: String = "CP4000L",
    val customer_code: String = "HPRT"
) : SignRequest() {
    private var appId = "YOUR_APP_ID"
    /**
     * Transient, so it feeds the signature without going into the body.
     */
    @Transient
    private var appKey = "YOUR_APP_KEY"
    /**
     * Unix time in seconds, fixed when the object is built, so a reused instance sends its
     * original time.
     */
    private var timestamp = (System.currentTimeMillis() / 1000).toString()
    private var requestType = "Consume"
    /**
     * Backticks are needed because fun is a Kotlin keyword.
     */
    private var `fun` = "cpAddConsume"
}
