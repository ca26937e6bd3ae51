/*
 * Request body for submitting user feedback, signed through SignRequest; its private fields fix
 * the app credentials, the "newFeedback" operation, a product type and a seconds-based timestamp.
 */
package com.evbelor.lib_colorprt.data.protocol.request

class FeedbackUploadRequest (
    val userId: String,
    val contacts: String,
    val contactsPhone: String,
    val feedbackType: Int,
    val feedbackContent: String,
    val mobileInfo: String,
    val systemVersion: String,
    val softVersion: String,
    val feedbackImg: String
) : SignRequest() {
    private var appId = "YOUR_APP_ID"
    @Transient
   private var appKey = "YOUR_APP_KEY"
    private var timestamp = (System.currentTimeMillis() / 1000).toString()
    private var requestType = "Operation"
    private var `fun` = "newFeedback"
    /**
     * Property initializers run top to bottom, so this copies the timestamp string set just above.
     */
    private var feedbackTime = timestamp
    private var productType = 3
}
