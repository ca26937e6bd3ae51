/*
 * Shows three inflated guide pages in a swipeable banner. When the enter button on it is tapped,
 * it clears the isFirst flag, opens the login screen and closes itself.
 */
package com.evbelor.dophoto.ui

import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.dophoto.R

import kotlinx.android.synthetic.main.activity_guide.*

@Route(path = "/dophoto/GuideActivity")
class GuideActivity: BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
    }

    override fun initView() {
        val tips: MutableList<View> = mutableListOf()
        tips.add(
            View.inflate(
                this,
                R.layout.guide_1,
                null
            )
        )// 初始化引导页视图列表
        tips.add(View.inflate(this, R.layout.guide_2, null))
        tips.add(View.inflate(this, R.layout.guide_3, null))
        banner_guide.setData(tips)
        banner_guide.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0) {
            finishGuide()
        }
    }

    private fun finishGuide() {
        // The flag is written before navigating, so it is stored even though this screen finishes
        // straight after.
        SPUtils.getInstance().put("isFirst", false)
        ARouter.getInstance().build("/dophoto/OneKeyLoginActivity").navigation()
        // Finishing removes the guide from the back stack, so pressing Back from the login screen
        // does not return here.
        finish()
    }
}
