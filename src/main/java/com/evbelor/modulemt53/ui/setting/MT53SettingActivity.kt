/*
 * Sets up the settings screen: a top bar whose back button finishes the activity, and rows that
 * each open an ARouter route on click. initData does nothing; all wiring happens in initView.
 */
package com.evbelor.modulemt53.ui.setting

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.app.ColorPrintRouteHub
import com.evbelor.lib_colorprt.data.remote.AtlasApi
import com.evbelor.modulemt53.R
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * Menu of the MT53 main screen: printer connection and firmware, print video history, feedback
 * and the user guide.
 */
@Route(path = "/mt53/MT53SettingActivity")
class MT53SettingActivity : BaseActivity() {

    override fun getContentView() = R.layout.modulemt53_activity_setting

    override fun initView() {
        // findViewById with !! throws if the layout lacks this view, as in every lookup here.
        findViewById<QMUITopBar>(R.id.topbar)!!.apply {
            setTitle(R.string.modulemt53_setting)
            addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back).setOnClickListener { finish() }
        }
        open(R.id.tv_setting_connect, "/mt53/MT53ConnectConfigActivity")
        open(R.id.tv_setting_history, ColorPrintRouteHub.arHistory)
        open(R.id.tv_setting_feedback, ColorPrintRouteHub.feedback)
        findViewById<View>(R.id.tv_setting_guide)!!.setOnClickListener {
            // The web route gets the help page URL and the translated guide title as string extras
            // named url and title.
            ARouter.getInstance().build(ColorPrintRouteHub.webShow)
                .withString("url", AtlasApi.URL_CP4L_HELP)
                .withString("title", getString(R.string.modulemt53_setting_guide))
                .navigation()
        }
    }

    override fun initData() {
    }

    /**
     * Navigates to the given route path with no extras.
     */
    private fun open(id: Int, path: String) {
        findViewById<View>(id)!!.setOnClickListener { ARouter.getInstance().build(path).navigation() }
    }
}
