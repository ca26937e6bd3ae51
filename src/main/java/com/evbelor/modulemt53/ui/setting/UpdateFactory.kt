/*
 * Builds an UpdateViewModel over the given FirmwareRepository for the ViewModel provider, ignoring
 * the requested class and casting the result to T unchecked.
 */
package com.evbelor.modulemt53.ui.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.firmware.FirmwareRepository

class UpdateFactory(private val repository: FirmwareRepository) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return UpdateViewModel(repository) as T
    }
}
