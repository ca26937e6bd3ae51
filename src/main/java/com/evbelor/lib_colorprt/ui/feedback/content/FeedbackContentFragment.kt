/*
 * Collects a feedback message, a contact, a feedback type and up to three picked images, confirms
 * with a dialog, and then hands them to the view model's commit. The picked images live in the
 * view model's feedbackImageList. The adapter is built on that list object, and picker results are
 * written into it in place, so both see the same images. Outcomes come back through feedbackEvent.
 * On success the picker's cache files are deleted and the host activity is told, so it can switch
 * pages. The host must implement OnFragmentInteractionListener, and onAttach enforces this.
 */
package com.evbelor.lib_colorprt.ui.feedback.content

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseFragment
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.adapter.FeedbackImageAdapter
import com.evbelor.lib_colorprt.utils.InjectorUtil
import com.evbelor.lib_colorprt.utils.MySandboxFileEngine
import com.evbelor.lib_colorprt.utils.PictureSelectorProxy
import com.evbelor.lib_colorprt.utils.PictureSelectorUICreator
import com.evbelor.lib_colorprt.widget.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.utils.PictureFileUtils
import kotlinx.android.synthetic.main.colorprt_fragment_feedback_content.*

class FeedbackContentFragment : BaseFragment() {

    // Scoped to this fragment and created on first access, which happens in initView.
    internal val feedbackContentVM by lazy {
        ViewModelProviders.of(this,InjectorUtil.getFeedbackFactory())
            .get(FeedbackContentViewModel::class.java)
    }

    // Implemented by the host activity; onAttach throws if it is missing.
    interface OnFragmentInteractionListener{
        fun uploadFeedbackSuccess()
    }
    override fun getContentView(): Int
        = R.layout.colorprt_fragment_feedback_content

    // Set in onAttach and cleared in onDetach; the null-safe call means a success event after
    // detach notifies nobody.
    private var onFragmentInteractionListener:OnFragmentInteractionListener? = null

    // Assigned in initView; onActivityResult reads it, so a picker result must arrive after
    // initView has run.
    private lateinit var adapter: FeedbackImageAdapter

    override fun initData() {
    }

    override fun initView() {
        recyclerView.layoutManager = GridLayoutManager(context,4)
        val itemDecoration = DividerItemDecoration(context,DividerItemDecoration.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(requireContext(),R.drawable.colorprt_shape_feedback_image_decoration)
        // The decoration drawable resource must resolve, or the non-null assertion throws here.
        itemDecoration.setDrawable(drawable!!)
        recyclerView.addItemDecoration(itemDecoration)
        // The adapter gets the view model's current list object, so the init block's empty list
        // must already be set; only the add action opens the picker, and preview does nothing.
        adapter = FeedbackImageAdapter(feedbackContentVM.feedbackImageList.value!!, object : FeedbackImageAdapter.OnOperationCallback {
            override fun onAdd() = startSelectImage()
            override fun onPreview(position: Int) {}
        })
        recyclerView.adapter = adapter
        colorprt_btn_commit.setOnClickListener {
            val content = et_content.text.toString()
            // Content is checked before the contact, and each failed check shows a toast and stops
            // the click. isEmpty only tests null or zero length, so a message of spaces passes.
            if(StringUtils.isEmpty(content)){
                ToastUtils.showShort(R.string.colorprt_feedback_content_not_null)
                return@setOnClickListener
            }
            val contacts  = contact_phone.text.toString()
            if(StringUtils.isEmpty(contacts)){
                ToastUtils.showShort(R.string.colorprt_feedback_contact_not_null)
                return@setOnClickListener
            }
            // Type 1 when the error option is checked, 0 for any other choice.
            val feedBackType = if(colorprt_rb_error.isChecked) 1 else 0

           val mDialog =   MaterialDialog(requireActivity())
            requireActivity().setTheme(R.style.colorprt_MD_Dialog)
            mDialog.cornerRadius(10f)
            mDialog.title(R.string.colorprt_tip)
            mDialog.message(R.string.colorprt_whether_commit_feedback)
            // Only the positive button starts the upload; cancel just closes the dialog.
            mDialog.positiveButton(R.string.colorprt_sure){
                feedbackContentVM.commit(feedBackType,contacts,StringUtils.null2Length0(content))
            }.negativeButton(R.string.colorprt_cancel)
            mDialog.show()
        }

        // On success the picker's cache directory is cleared before the host switches pages; on
        // error a null message falls back to "UnKnow".
        handleData(feedbackContentVM.feedbackEvent, success = {
            PictureFileUtils.deleteAllCacheDirFile(requireContext())
            onFragmentInteractionListener?.uploadFeedbackSuccess()
        }, error = {
            ToastUtils.showShort(it?:"UnKnow")
        })
    }

    // Opens the gallery in multi-select mode with the current picks preselected, so reopening
    // keeps earlier choices; the result comes back to onActivityResult under CHOOSE_REQUEST.
    @SuppressLint("SourceLockedOrientationActivity")
    private fun startSelectImage() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setImageEngine(GlideEngine.createEngine())
            .setSelectorUIStyle(PictureSelectorUICreator.get(requireContext()))
            .setSandboxFileEngine(MySandboxFileEngine.createEngine())
            .setQueryFilterListener {media -> PictureSelectorProxy.queryFilter(media) }
            .setMaxSelectNum(3)
            .setMinSelectNum(0)
            .setImageSpanCount(4)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .isDisplayCamera(true)
            .isSelectZoomAnim(true)
            .isOriginalSkipCompress(false)
            .setSelectedData(feedbackContentVM.feedbackImageList.value!!)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker is ignored and leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val list = PictureSelector.obtainSelectorList(data)
                    // Replaces the whole list with the picker's result, which already includes the
                    // kept preselected items. For example, with 2 picked, removing 1 and adding 2
                    // leaves 3.
                    feedbackContentVM.feedbackImageList.value!!.clear()
                    feedbackContentVM.feedbackImageList.value!!.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast when the host does not implement the callback, rather than silently losing
        // success events.
        if(context !is OnFragmentInteractionListener){
            throw RuntimeException(
                "${FeedbackContentFragment::class.java.name} must implement OnFragmentInteractionListener"
            )
        }else{
            onFragmentInteractionListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        onFragmentInteractionListener = null
    }

}
