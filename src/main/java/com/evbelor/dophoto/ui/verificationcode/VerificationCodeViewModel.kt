/*
 * Holds the verification-code screen's state as LiveData: the entered text, a countdown, the
 * request's Resource status and a sending flag.
 */
package com.evbelor.dophoto.ui.verificationcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import repository.UserRepository
import resource.Resource

class VerificationCodeViewModel(userRepository: UserRepository?) : ViewModel() {
    val text = MutableLiveData<String>()
    /**
     * Starts at 0, so observers get a value before any countdown runs.
     */
    val countdown = MutableLiveData<Long>().apply {
        value = 0
    }
    val requestState = MutableLiveData<Resource<Any>>()
    val sending = MutableLiveData<Boolean>()
}
