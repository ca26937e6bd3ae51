package com.evbelor.lib_colorprt.ui.feedback

import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.ui.feedback.content.FeedbackContentFragment
import com.evbelor.lib_colorprt.ui.feedback.content.FeedbackSuccessFragment
import kotlinx.android.synthetic.main.colorprt_activity_feedback.*
import com.jaeger.library.StatusBarUtil

@Route(path = "/colorprt/FeedbackActivity")
class FeedbackActivity:BaseActivity() ,FeedbackContentFragment.OnFragmentInteractionListener {


    override fun getContentView(): Int
        = R.layout.colorprt_activity_feedback

    /**
     * Lazy, so initView and uploadFeedbackSuccess work on the same fragment instance: the one the
     * fragment manager restored when the activity is recreated, else a new one.
     */
    private val successFragment by lazy {
         supportFragmentManager.findFragmentByTag("success") as? FeedbackSuccessFragment ?: FeedbackSuccessFragment()
    }

    private val contentFragment by lazy {
         supportFragmentManager.findFragmentByTag("content") as? FeedbackContentFragment ?: FeedbackContentFragment()
    }

    /**
     * Both fragments were already added in initView, so only visibility changes here and the
     * content fragment is kept, not destroyed.
     */
    override fun uploadFeedbackSuccess() {
        supportFragmentManager.beginTransaction().show(successFragment)
            .hide(contentFragment).commit()
    }

    override fun initData() {
    }

    override fun initView() {
        initTopBar()
        // Both fragments go into one container and are switched by show/hide. The success page
        // starts hidden. Restored fragments are already added and keep their shown page.
        if (!contentFragment.isAdded) supportFragmentManager.beginTransaction()
            .add(R.id.user_fl_container,contentFragment,"content")
            .add(R.id.user_fl_container,successFragment,"success")
            .show(contentFragment)
            .hide(successFragment)
            .commit()

    }

    private fun initTopBar(){
        val statusBarColor = ContextCompat.getColor(this,R.color.app_title_bar_color)
        StatusBarUtil.setColor(this,statusBarColor,0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.colorprt_feedback)
        topbar.addLeftBackImageButton().setOnClickListener{
           onBackPressed()
        }
    }
}
