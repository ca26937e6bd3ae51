/*
 * Generic response wrapper that Gson fills from the ResultCode, Reason and Data keys of a JSON
 * object.
 */
package com.evbelor.dophoto.model.protocol.response

import com.google.gson.annotations.SerializedName

class AtlasResponse<T> {

    @SerializedName("ResultCode")
    var code: Int = 0

    @SerializedName("Reason")
    var msg: String?=null

    @SerializedName("Data")
    var data: T? = null

    override fun toString(): String {
        return "AtlasResponse(code=$code, msg=$msg, data=$data)"
    }

}
