/*
 * Gives one shared repository over NetworkManager2's ApiService for two firmware calls.
 * fetchLiveData returns a LiveData that is set at once to a Resource with status 2. Retrofit's
 * callback later posts either success with the raw download response or an error. fetchFirmware
 * suspends until FirmwareCallback resumes it with the parsed firmware result. Both methods enqueue
 * their request from AppExecutors' background executor.
 */
package app.firmware

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import executors.AppExecutors
import app.network.NetworkManager2
import resource.Resource
import com.evbelor.modulemt53.data.model.Firmware
import kotlin.coroutines.suspendCoroutine
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirmwareRepository private constructor(private val service: NetworkManager2) {

    companion object {
        private var instance: FirmwareRepository? = null

        /**
         * Double-checked creation: later calls return the first instance and ignore their network
         * argument.
         */
        fun getOrCreate(network: NetworkManager2): FirmwareRepository {
            if (instance == null) {
                synchronized(FirmwareRepository::class.java) {
                    if (instance == null) {
                        instance = FirmwareRepository(network)
                    }
                }
            }
            return instance!!
        }
    }

    fun fetchLiveData(url: String, path: String): LiveData<Resource<Response<ResponseBody>>> {
        val liveData: MutableLiveData<Resource<Response<ResponseBody>>> = MutableLiveData()
        // Later updates use postValue, which can be called from any thread.
        liveData.value = Resource(2, null, null)
        AppExecutors.instance.background().execute{
            service.apiService.downloadFile(url).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    liveData.postValue(Resource.error("load error: ${t.message}", null))
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    liveData.postValue(Resource.success(response))
                }

            })
        }
        return liveData
    }
    /**
     * FirmwareCallback resumes this continuation once, from either onResponse or onFailure.
     */
    suspend fun fetchFirmware(model: String) = suspendCoroutine<Resource<Firmware>> {
        AppExecutors.instance.background().execute{
            service.apiService.checkFirmware(model).enqueue(FirmwareCallback(it))
        }
    }



}
