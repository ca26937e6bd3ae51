/*
 * Shows a fixed success screen for feedback by inflating its layout against the container without
 * attaching it, so the fragment manager adds it.
 */
package com.evbelor.lib_colorprt.ui.feedback.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.evbelor.lib_colorprt.R

class FeedbackSuccessFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(requireContext()).inflate(R.layout.colorprt_fragment_feedback_success, container, false)
    }
}
