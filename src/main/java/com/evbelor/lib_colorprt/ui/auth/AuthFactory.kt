/*
 * Builds an AuthViewModel around the given repository for every requested class, whatever
 * modelClass is passed.
 */
package com.evbelor.lib_colorprt.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evbelor.lib_colorprt.data.repository.ColorPrtRepository

class AuthFactory(
    private val repository: ColorPrtRepository,
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return AuthViewModel(repository) as T
    }
}
