/*
 * Builds the feedback content ViewModel around a repository passed in by the caller.
 */
package com.evbelor.module.user.ui.feedback.content

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evbelor.lib_colorprt.data.repository.ColorPrtRepository
import com.evbelor.lib_colorprt.ui.feedback.content.FeedbackContentViewModel

class FeedbackContentFactory(
    private val repository: ColorPrtRepository,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Ignores modelClass and always returns a FeedbackContentViewModel; the cast is unchecked.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return FeedbackContentViewModel(repository) as T
    }
}
