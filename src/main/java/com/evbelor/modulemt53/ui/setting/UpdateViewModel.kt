/*
 * Passes settings-screen requests straight to FirmwareRepository: downloadFile returns the
 * repository's LiveData for downloading url to path, and loadFirmware suspends while the
 * repository fetches firmware from url.
 */
package com.evbelor.modulemt53.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.evbelor.modulemt53.data.model.Firmware
import okhttp3.ResponseBody
import resource.Resource
import app.firmware.FirmwareRepository
import retrofit2.Response

class UpdateViewModel(private val repository: FirmwareRepository) : ViewModel() {

    fun downloadFile(
        url: String,
        path: String,
    ): LiveData<Resource<Response<ResponseBody>>> {
        return repository.fetchLiveData(url, path)
    }

    suspend fun loadFirmware(url: String): Resource<Firmware> {
        return repository.fetchFirmware(url)
    }

}
