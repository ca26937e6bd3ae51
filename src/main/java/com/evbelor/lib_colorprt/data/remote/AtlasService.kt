package com.evbelor.lib_colorprt.data.remote

import com.evbelor.lib_colorprt.data.model.Consume
import com.evbelor.lib_colorprt.data.protocol.request.CPAddConsumeRequest
import com.evbelor.lib_colorprt.data.protocol.request.FeedbackUploadRequest
import com.evbelor.lib_colorprt.data.protocol.request.QiNiuTokenRequest
import com.evbelor.lib_colorprt.data.protocol.response.AtlasResponse

import v2.n_2

import v4.b_2

import z4.a_2
import z4.k_2
import z4.o_2

interface AtlasService {
    /**
     * description: 获取七牛云上传token
     */
    @k_2("https://api.vendor.example")
    @o_2("/api/ApiService/apiRoute")
    fun qiniuUploadToken(@a_2 request: QiNiuTokenRequest): b_2<AtlasResponse<String>>

    /**
     * description: 意见反馈上传接口
     */
    @k_2("https://api.vendor.example")
    @o_2("/api/ApiService/apiRoute")
    fun feedbackUpload(@a_2 request: FeedbackUploadRequest): n_2<AtlasResponse<String>>

    /**
     * description: 打印记录上传
     */
    @k_2("Domain-Name: atlas")
    @o_2("/api/ApiService/apiRoute")
    fun cpAddConsume(@a_2 request: CPAddConsumeRequest): n_2<AtlasResponse<Consume>>

}
