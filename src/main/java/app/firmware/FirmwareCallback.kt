/*
 * Turns a Retrofit firmware-check response into a Resource and resumes the waiting coroutine with
 * it once per callback. For a 200 response, onResponse takes the first UpdateModel and returns its
 * only firmware, or scans the list for the highest version. Every other outcome resumes with an
 * error message built from a status code or an exception message. onFailure covers requests that
 * never produce a response.
 */
package app.firmware

import resource.Resource
import app.response.BaseResponse
import com.evbelor.lib_colorprt.ext.versionCompare
import com.evbelor.modulemt53.data.model.Firmware
import com.evbelor.modulemt53.data.model.UpdateModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirmwareCallback(private val continuation: Continuation<Resource<Firmware>>):Callback<BaseResponse<ArrayList<UpdateModel>>?> {
    override fun onResponse(
        call: Call<BaseResponse<ArrayList<UpdateModel>>?>,
        response: Response<BaseResponse<ArrayList<UpdateModel>>?>
    ) {
        val baseResponse = response.body()
        try {
            // A 200 body with null data throws on data!! here, and the catch below turns that into
            // an error result.
            if (baseResponse != null && baseResponse.code == 200 && baseResponse.data!!.isNotEmpty()) {
                val updateModel = baseResponse.data!![0]
                if (updateModel.firmwareList != null && updateModel.firmwareList.isNotEmpty()) {
                    if (updateModel.firmwareList.size == 1) {
                        continuation.resume(Resource.success(updateModel.firmwareList[0]))
                    } else {
                        // Pick the entry with the highest version
                        var version = "0.0.0"
                        var firmwareItem = updateModel.firmwareList[0]
                        for (j in 0 until updateModel.firmwareList.size) {
                            val candidate = updateModel.firmwareList[j]
                            if (candidate.version!!.versionCompare(version)) {
                                version = candidate.version!!
                                firmwareItem = candidate
                            }
                        }
                        continuation.resume(Resource.success(firmwareItem))
                    }
                } else {
                    // A 200 response whose first model has a null or empty firmware list reports
                    // its status code, "200", as the error message.
                    continuation.resume(Resource.error(baseResponse.code.toString() + "", null))
                }
            } else {
                // An error status has no parsed body; its HTTP code is the message, e.g. "400".
                continuation.resume(Resource.error((baseResponse?.code ?: response.code()).toString() + "", null))
            }
        } catch (exception: Exception) {
            // Exceptions from the !! checks above end up here, with a space put before the
            // message.
            continuation.resume(Resource.error(" " + exception.message, null))
        }
    }

    override fun onFailure(call: Call<BaseResponse<ArrayList<UpdateModel>>?>, t: Throwable) {
        // Network or conversion failures resume with the throwable's message after a leading
        // space.
        continuation.resume(Resource.error(" " + t.message, null))
    }
}
