package app.api

import app.response.BaseResponse
import com.evbelor.modulemt53.data.model.UpdateModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The firmware server: the firmware list of a printer model, and the download of a file.
 */
interface ApiService {

    @GET("firmware/check")
    fun checkFirmware(@Query("model") model: String): Call<BaseResponse<ArrayList<UpdateModel>>?>

    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
