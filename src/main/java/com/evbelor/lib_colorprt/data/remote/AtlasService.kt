/*
 * Retrofit declarations for three operations that all POST to one route, so the `fun` field inside
 * each serialized request body selects the operation; every reply arrives wrapped in
 * AtlasResponse.
 */
package com.evbelor.lib_colorprt.data.remote

import com.evbelor.lib_colorprt.data.model.Consume
import com.evbelor.lib_colorprt.data.protocol.request.CPAddConsumeRequest
import com.evbelor.lib_colorprt.data.protocol.request.FeedbackUploadRequest
import com.evbelor.lib_colorprt.data.protocol.request.QiNiuTokenRequest
import com.evbelor.dophoto.model.protocol.response.AtlasResponse

import io.reactivex.Single

import retrofit2.Call

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The token call returns a Call for direct execute or enqueue; the others return RxJava Singles,
 * unwrapped with checkCode. The Domain-Name header lets RetrofitUrlManager send cpAddConsume to
 * the host registered as atlas.
 */
interface AtlasService {
    /**
     * description: 获取七牛云上传token
     */
    @POST("/api/ApiService/apiRoute")
    fun qiniuUploadToken(@Body request: QiNiuTokenRequest): Call<AtlasResponse<String>>

    /**
     * description: 意见反馈上传接口
     */
    @POST("/api/ApiService/apiRoute")
    fun feedbackUpload(@Body request: FeedbackUploadRequest): Single<AtlasResponse<String>>

    /**
     * description: 打印记录上传
     */
    @Headers("Domain-Name: atlas")
    @POST("/api/ApiService/apiRoute")
    fun cpAddConsume(@Body request: CPAddConsumeRequest): Single<AtlasResponse<Consume>>

}
