/*
 * A launch screen that sets up analytics and remote config, then opens the MT53 main screen after
 * a fixed delay and closes itself. If the launcher starts it again into a task that already
 * exists, it closes at once. Pending navigation is cancelled in onDestroy.
 */
package com.evbelor.dophoto.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.evbelor.base.base.BaseActivity
import com.evbelor.dophoto.R
import com.jaeger.library.StatusBarUtil
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

@Route(path = "/dophoto/SplashActivity")
class SplashActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        initAnalytics()
    }

    override fun initView() {
        // When the launcher restarts the app on top of a running task, finishing here returns the
        // user to their current screen instead of restarting the flow.
        if (!isTaskRoot) {
            if (null != intent) {
                val action: String? = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }

        // The main screen opens after 2000 ms, however long the rest of this setup takes, unless
        // the user has left the splash by then.
        handler.postDelayed({
            navigateToMain()
        }, 2000)

        StatusBarUtil.setTranslucent(this,0)

        StatusBarUtil.setLightMode(this)

    }

    override fun onDestroy() {
        // Dropping all pending messages stops navigateToMain from running after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun navigateToMain() {

        ARouter.getInstance().build("/mt53/MT53MainActivity").navigation()
        finish()

    }

    private fun initAnalytics(){

        UMConfigure.setLogEnabled(false)
        // With auto update off, fetched config takes effect only when ConfigStatusListener
        // activates it after a fetch.
        UMRemoteConfig.getInstance().setConfigSettings(
            RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build()
        )
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(ConfigStatusListener())
        UMConfigure.preInit(this, "null", "google")



    }


}
