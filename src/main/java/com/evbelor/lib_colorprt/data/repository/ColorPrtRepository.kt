/*
 * Wraps the remote AtlasService behind a single shared instance: each call builds a request
 * object, passes it to atlasSign, and then calls the matching service method on the result.
 * uploadQiNiu runs a two-step flow inside a Single. It first fetches an upload token, then hands
 * every image to QiniuUploader under a random .jpg key. It emits the uploaded keys joined by
 * commas, and a token failure or an upload failure ends the Single with an error.
 */
package com.evbelor.lib_colorprt.data.repository

import com.blankj.utilcode.util.LogUtils
import com.evbelor.lib_colorprt.data.protocol.request.CPAddConsumeRequest
import com.evbelor.lib_colorprt.data.protocol.request.FeedbackUploadRequest
import com.evbelor.lib_colorprt.data.protocol.request.QiNiuTokenRequest
import com.evbelor.dophoto.model.protocol.response.AtlasResponse
import com.evbelor.lib_colorprt.data.remote.AtlasService
import com.evbelor.lib_colorprt.data.remote.atlasSign
import io.reactivex.Single
import java.util.UUID
import upload.QiniuUploader
import upload.UploadCallback
import upload.UploadTask

class ColorPrtRepository private constructor(private val remote: AtlasService) {
    companion object {
        @Volatile
        private var instance: ColorPrtRepository? = null
        /**
         * Double-checked locking on the volatile field. Once the instance exists, any remote
         * passed to later calls is ignored.
         */
        fun getInstance(remote: AtlasService) =
            instance ?: synchronized(this) {
                instance ?: ColorPrtRepository(remote).also { instance = it }
            }
    }

    fun cpAddConsume(ciphertext: String, userid: String) =
        CPAddConsumeRequest(ciphertext, userid).let {
            remote.atlasSign(it).cpAddConsume(it)
        }

    fun feedbackUpload(
        userId: String,
        userName: String,
        contactsPhone: String,
        type: Int,
        feedbackContent: String,
        mobileInfo: String,
        systemVersion: String,
        softVersion: String,
        feedbackImages: String
    ) = FeedbackUploadRequest(
        userId,
        userName,
        contactsPhone,
        type,
        feedbackContent,
        mobileInfo,
        systemVersion,
        softVersion,
        feedbackImages
    ).let {
        remote.atlasSign(it).feedbackUpload(it)
    }

    /**
     * The token request runs synchronously inside create and blocks whichever thread subscribes;
     * async() moves that work to the IO scheduler.
     */
    fun uploadQiNiu(imageList: List<String>) = Single.create<String> { emitter ->
        var response: AtlasResponse<String>? = null

        // An empty list emits an empty string without requesting a token.
        if (imageList.isEmpty()) {
            emitter.onSuccess("")
        } else {
            QiNiuTokenRequest().let {
                response = remote.atlasSign(it).qiniuUploadToken(it)
                    .execute().body()
            }
            // Only the status code is logged, the response carries the upload token
            LogUtils.i(response?.code.toString())

            // Anything other than a non-null response with code 200 fails the Single.
            if (null != response && 200 == response!!.code) {
                val token = response!!.data!!
                val uriList = imageList.map { file ->
                    UploadTask(
                        file, token,
                        "APP_ID_PLACEHOLDER/${UUID.randomUUID()}.jpg"
                    )
                }
                var fileList = ""

                val keyList = mutableListOf<String>()

                // Keys are kept in the order onBlockComplete reports them.
                QiniuUploader.getInstance().upload(uriList, object : UploadCallback {
                    override fun onBlockComplete(key: String) {
                        keyList.add(key)
                    }

                    override fun onCancel() {
                    }

                    override fun onFailed(key: String, errorMsg: String) {
                        // tryOnError does nothing once the Single has ended or been disposed, so
                        // later failures are dropped instead of reaching the global error handler.
                        emitter.tryOnError(Exception("Upload Error -> $errorMsg"))
                    }

                    override fun onCompleted() {
                        keyList.forEach {
                            fileList += "$it,"
                        }
                        // For keys a and b, the loop builds "a,b,", and substringBeforeLast drops
                        // the trailing comma to give "a,b". With no keys, the result stays "".
                        emitter.onSuccess(fileList.substringBeforeLast(','))
                    }

                    override fun onProgress(key: String, progress: Double) {
                    }

                    override fun onStart() {
                    }
                })
            } else {
                emitter.onError(Exception("Get QiNiu Token Error"))
            }
        }
    }
}
