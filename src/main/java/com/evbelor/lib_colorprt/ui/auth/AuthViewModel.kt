/*
 * Sends a ciphertext and user id to the repository's cpAddConsume call and reports the outcome as
 * Resource states on authEvent. Observers see loading first, then either success carrying the
 * response data or error carrying a message.
 */
package com.evbelor.lib_colorprt.ui.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.ToastUtils
import com.evbelor.lib_colorprt.data.model.Consume
import com.evbelor.lib_colorprt.data.repository.ColorPrtRepository
import com.evbelor.lib_colorprt.ext.action
import com.evbelor.lib_colorprt.ext.async

import resource.Resource

class AuthViewModel(
    private val colorRepository: ColorPrtRepository,
) : ViewModel() {
    /**
     * Emits loading when the request is subscribed, then exactly one success or error per auth
     * call.
     */
    val authEvent = MutableLiveData<Resource<Consume>>()

    fun auth(ciphertext: String, userid: String) {
        // doOnSubscribe posts loading before the request runs, so observers can show progress
        // ahead of any result.
        val disposable = colorRepository.cpAddConsume(ciphertext, userid).async().doOnSubscribe {
            authEvent.setValue(Resource.loading(null))
        }
        disposable.action(
            {
                when (it.code) {
                    200 -> {
                        authEvent.setValue(Resource.success(it.data))
                        ToastUtils.showShort(it.msg)
                    }
                    // These codes are handled like 200: success with the response data and the
                    // server message shown as a toast.
                    249, 250, 251 -> {
                        authEvent.setValue(Resource.success(it.data))
                        ToastUtils.showShort(it.msg)
                    }
                    else -> {
                        // Any other code becomes an error with the server message; a null msg
                        // throws here.
                        authEvent.setValue(Resource.error(it.msg!!, null))
                    }
                }
            },
            {
                // The failure value passed by action becomes the error message, with no data.
                authEvent.setValue(Resource.error(it, null))
            })
    }
}
