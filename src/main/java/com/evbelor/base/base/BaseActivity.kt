/*
 * Activity base that applies the saved language to its context and inflates the layout from
 * getContentView. It then registers with AppHelper and calls initView and initData, in that order.
 * It keeps one progress dialog, which the showProgress overloads create and dismissProgress
 * closes. handleData observes a LiveData of Resource and routes each status to loading, success or
 * error handling, closing the dialog once loading ends.
 */
package com.evbelor.base.base

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SPUtils
import com.evbelor.base.R
import com.evbelor.base.util.LanguageUtil
import helper.AppHelper
import resource.Resource

abstract class BaseActivity : AppCompatActivity() {

    public override fun attachBaseContext(newBase: Context?) {
        // The language stored under "language" in SPUtils, or the AUTO type's value if none is
        // stored, is applied before super receives the context, so resources load in that locale.
        super.attachBaseContext(
            LanguageUtil.updateContext(
            newBase,
            SPUtils.getInstance().getString(
                "language",
                LanguageUtil.LanguageType.AUTO.getLanguage()
            )
        ))
    }

    abstract fun getContentView(): Int

    abstract fun initView()

    abstract fun initData()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        AppHelper.getInstance().register(this)
        initView()
        initData()
    }

    public override fun onDestroy() {
        dismissProgress()
        super.onDestroy()
    }

    private var progressdialog: MaterialDialog? = null
    fun showProgress() {
        showProgress(resources.getString(R.string.loading))
    }

    /**
     * A call with only an Int resolves to this overload, not the one with a default, so such a
     * dialog is cancelable.
     */
    fun showProgress(@StringRes stringId: Int) {
        showProgress(resources.getString(stringId), true)
    }

    fun showProgress(@StringRes stringId: Int, cancelable: Boolean = false) {
        showProgress(resources.getString(stringId), cancelable)
    }

    fun showProgress(msg: String) {
        showProgress(msg, true)
    }

    fun showProgress(msg: String, cancelable: Boolean = false) {
        // Only one dialog shows at a time. While it shows, later calls change neither the
        // message nor cancelable; one that the user cancelled is replaced.
        if (progressdialog?.isShowing != true) {
            progressdialog = MaterialDialog(this).apply {
                customView(R.layout.dialog_loading, null, false, true, false, false)
                cornerRadius(5F)
                cancelable(cancelable)
                cancelOnTouchOutside(true)
                this.findViewById<TextView>(R.id.tv_msg)?.text=msg
                maxWidth(R.dimen.dp_140)
                show()
            }
        }

    }

    fun dismissProgress() {
        // Only a showing dialog is dismissed and cleared. One the user cancelled keeps its
        // reference until showProgress replaces it.
        if (progressdialog?.isShowing ?: false) {
            progressdialog?.dismiss()
            progressdialog = null
        }
    }

    // status: 0 成功, 1 失败, 2 加载中
    fun <T : Any> handleData(
        liveData: LiveData<Resource<T>>,
        loading: (text: String?) -> Unit = { it?.let { showProgress(it) }; },
        success: (data: T?) -> Unit,
        error: (msg: String?) -> Unit = { ToastUtils.showShort(it) }
    ) {
        // Status 1 and 0 close the dialog before calling their handler, and status 2 passes the
        // message to loading, whose default shows progress only for a non-null message. Any other
        // status is ignored.
        liveData.observe(this@BaseActivity) {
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

    fun <T : Any> handleData(
        liveData: LiveData<Resource<T>>, action: ((data: T?) -> Unit)
    ) {
        liveData.observe(this) {
            // Success needs both status 0 and non-null data. Status 0 with null data falls to the
            // else branch, as do status 1 and unknown values, and toasts load_error followed by
            // the message, so a null message appends "null".
            if (it?.data != null && it.status == 0) {
                dismissProgress()
                action(it.data)
            } else if (it?.status == 2) {
                if (!it.message.isNullOrEmpty()) {
                    showProgress(it.message)
                } else {
                    showProgress()
                }
            } else {
                ToastUtils.showShort(resources.getString(R.string.load_error) + "${it?.message}")
                dismissProgress()
            }
        }
    }
}
