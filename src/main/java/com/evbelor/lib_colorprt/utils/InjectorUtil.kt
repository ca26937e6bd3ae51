/*
 * Builds the auth and feedback view-model factories, each from ColorPrtRepository.getInstance
 * given the mAtlasService of NetworkManager.get(); every call returns a new factory.
 */
package com.evbelor.lib_colorprt.utils

import com.evbelor.lib_colorprt.data.remote.NetworkManager
import com.evbelor.lib_colorprt.data.repository.ColorPrtRepository
import com.evbelor.lib_colorprt.ui.auth.AuthFactory
import com.evbelor.module.user.ui.feedback.content.FeedbackContentFactory

object InjectorUtil {
    fun getAuthFactory():AuthFactory{
        return AuthFactory(ColorPrtRepository.getInstance(NetworkManager.get().mAtlasService))
    }

    fun getFeedbackFactory():FeedbackContentFactory{
        return FeedbackContentFactory(ColorPrtRepository.getInstance(NetworkManager.get().mAtlasService))
    }
}
