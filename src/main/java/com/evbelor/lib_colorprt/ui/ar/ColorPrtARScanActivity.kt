/*
 * Sets up an AR camera screen. initView styles the top bar, initializes the EasyAR engine and
 * builds a GLView. Once camera permission is granted, the GLView is added full-size to the preview
 * container; on refusal the screen shows a toast, opens the permission settings page and closes. A
 * tip dialog appears only while the "arscan" preference is still true. onPause and onResume pass
 * the activity lifecycle on to the GLView created in initView.
 */
package com.evbelor.lib_colorprt.ui.ar

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.easyar.Engine
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.utils.PermissionPageUtils
import com.evbelor.lib_colorprt.widget.ar.GLView
import kotlinx.android.synthetic.main.colorprt_activity_ar_scan.*
import com.tbruyelle.rxpermissions2.RxPermissions
import com.jaeger.library.StatusBarUtil

@Route(path = "/colorprt/ColorPrtARScanActivity")
class ColorPrtARScanActivity : BaseActivity() {
    /**
     * Created in initView before the permission answer, but attached to the layout only when
     * permission is granted.
     */
    lateinit var glView: GLView

    override fun getContentView(): Int {
        return R.layout.colorprt_activity_ar_scan
    }

    override fun initData() {

    }

    fun initTopBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(resources.getString(R.string.colorprt_ar_scan))
        val backBtn = topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back)
        backBtn.setOnClickListener { finish() }
    }

    override fun initView() {
        initTopBar()

        // A failed initialization only shows a toast; the rest of the setup still runs.
        val isSuccess = Engine.initialize(this, "YOUR_EASYAR_LICENSE_KEY")
        if (!isSuccess) {
            ToastUtils.showLong("ar Initialization Failed")
        }

        glView = GLView(this)
        // The callback runs when the permission result arrives, not necessarily before the dialog
        // code below.
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                (findViewById<View>(R.id.preview) as ViewGroup).addView(glView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                ToastUtils.showShort(R.string.colorprt_refuse_camera_need_open)
                // Sends the user to the settings page, and finish() then closes this screen so it
                // does not stay open without a camera view.
                PermissionPageUtils(this).jumpPermissionPage()
                finish()
            }
        }

        // Defaults to true, so the tip shows when the key has never been written.
        val isARSCAN:Boolean = SPUtils.getInstance().getBoolean("arscan",true)
        if(isARSCAN){
            val dialog = MaterialDialog(this)
            setTheme(R.style.colorprt_MD_Dialog)
            dialog.cornerRadius(5f)
            dialog.title(R.string.colorprt_reminder)
            dialog.message(R.string.colorprt_tips_arscan)
            dialog.positiveButton(R.string.colorprt_sure){
                dialog.dismiss()
            }
            dialog.show()
        }
        // Written every time after the check, so the tip shows once: the first visit reads true
        // and stores false, and later visits read false.
        SPUtils.getInstance().put("arscan",false)
    }

    override fun onPause() {
        // The GLView is paused before super.onPause, and on resume it is resumed after
        // super.onResume.
        if (glView != null) {
            glView?.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (glView != null) {
            glView?.onResume()
        }
    }

}
