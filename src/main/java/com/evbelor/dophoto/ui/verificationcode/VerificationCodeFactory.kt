/*
 * Builds every requested view model as a VerificationCodeViewModel with no repository, whatever
 * class is asked for.
 */
package com.evbelor.dophoto.ui.verificationcode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VerificationCodeFactory : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VerificationCodeViewModel(null) as T
    }
}
