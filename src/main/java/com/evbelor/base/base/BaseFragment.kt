/*
 * Fragment base that inflates the layout from getContentView and, once the view exists, calls
 * initView and then initData. It keeps one progress dialog built on the host activity. handleData
 * routes each Resource status from a LiveData to loading, success or error handling, closing the
 * dialog when loading ends.
 */
package com.evbelor.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.R
import resource.Resource

abstract class BaseFragment : Fragment() {
    abstract fun getContentView(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a null parent, the layout params of the root view are not applied, and the fragment
        // manager attaches the returned view itself.
        return inflater.inflate(getContentView(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private var progressdialog: MaterialDialog? = null
    fun showProgress() {
        showProgress(resources.getString(R.string.loading))
    }

    fun showProgress(@StringRes stringId: Int) {
        showProgress(resources.getString(stringId))
    }

    fun showProgress(msg: String?) {
        // A single instance is kept, so while it shows a new message is not shown. One that the
        // user cancelled is replaced.
        if (progressdialog?.isShowing != true) {
            // The fragment must be attached when a dialog is needed, since activity!! throws
            // otherwise.
            progressdialog = MaterialDialog(activity!!).apply {
                customView(R.layout.dialog_loading, null, false, true, false, false)
                cornerRadius(5F)
                cancelable(true)
                cancelOnTouchOutside(true)
                this.findViewById<TextView>(R.id.tv_msg)?.text=msg
                maxWidth(R.dimen.dp_140)
                show()
            }
        }

    }

    fun dismissProgress() {
        if (progressdialog?.isShowing ?: false) {
            progressdialog?.dismiss()
            progressdialog = null
        }
    }

    // status: 0 成功, 1 失败, 2 加载中
    fun <T> handleData(
        liveData: LiveData<Resource<T>>, loading: (text: String?) -> Unit = {
            showProgress(
                it
            )
        },
        success: (data: T?) -> Unit,
        error: (msg: String?) -> Unit = { ToastUtils.showShort(it) }
    ) {
        // The view is the lifecycle owner, so a view made again after the back stack observes once.
        liveData.observe(viewLifecycleOwner) {
            // Unlike BaseActivity, the default loading handler passes even a null message to
            // showProgress, so the dialog text can be set to null.
            when (it.status) {
                1 -> {
                    dismissProgress()
                    error(it.message)
                }
                0 -> {
                    dismissProgress()
                    success(it.data)
                }
                2 -> {
                    loading(it.message)
                }
            }
        }
    }

    override fun onDestroy() {
        // The dialog is closed here rather than when the view goes, so it can stay open while the
        // view is rebuilt, until the fragment itself is destroyed.
        progressdialog?.dismiss()
        progressdialog = null
        super.onDestroy()
    }
}
