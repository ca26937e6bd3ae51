/*
 * Offers two LOMO modes, equidistant and non-equidistant, and each opens a single-image gallery
 * picker from its own layout tap. The picked image's resolved path and a type int (0 or 1) are
 * routed to the preview screen, so the two handlers differ only in that int. onActivityResult
 * repeats the same routing for results that arrive with RESULT_OK under request code 23 or 24.
 */
package com.evbelor.lib_colorprt.ui.lomo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.utils.MySandboxFileEngine
import com.evbelor.lib_colorprt.utils.PathUtil
import com.evbelor.lib_colorprt.utils.PictureSelectorProxy
import com.evbelor.lib_colorprt.utils.PictureSelectorUICreator
import com.evbelor.lib_colorprt.widget.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.colorprt_activity_lomo.*

@Route(path = "/colorprt/ColorPrtLOMOActivity")
class ColorPrtLOMOActivity:BaseActivity() {

    // onActivityResult maps request code 23 to the equidistant type and 24 to the non-equidistant
    // type.
    private val REQUEST_CODE_EQUIDISTANCE = 23
    private val REQUEST_CODE_UNEQUIDISTANCE = 24
    // These are the values sent as the "type" extra: 0 means equidistant and 1 means
    // non-equidistant. The setter is private, so outside code can only read it.
    public var LOMO_EQUIDISTANCE = 0
        private set
    public val LOMO_UNEQUIDISTANCE = 1

    // Tints the status bar to the title bar colour at zero alpha and switches it to light mode. It
    // also gives the top bar a back button that finishes this activity.
    fun initTopBar(){
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.app_title_bar_color),0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.colorprt_select_type)
        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back).setOnClickListener {
            finish()
        }
    }

    // The lint suppression covers the fixed portrait orientation requested for the picker screens.
    @SuppressLint("SourceLockedOrientationActivity")
    override fun initView() {
        initTopBar()
        // Opens the gallery for images only, with one pick that returns at once, and hands query
        // filtering to PictureSelectorProxy.
        layout_equidistance.setOnClickListener{
            PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setImageEngine(GlideEngine.createEngine()).setSandboxFileEngine(MySandboxFileEngine.createEngine()).setQueryFilterListener {
                    PictureSelectorProxy.queryFilter(it)
                }
                .setSelectorUIStyle(PictureSelectorUICreator.get(baseContext))
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(true)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    // Single mode expects one item, and indexing [0] throws if the list arrives
                    // empty.
                    override fun onResult(selectList: ArrayList<LocalMedia>) { // 结果回调
                        //将图片路径和类型传到LOMO处理页面
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/colorprt/ColorPrtLOMOPreviewActivity")
                            .withSerializable("filePath", PathUtil.getRealPath(selectList[0]))
                            .withInt("type", LOMO_EQUIDISTANCE)
                            .navigation()
                    }

                    // Cancelling the picker does nothing, so the user stays here and can choose
                    // again.
                    override fun onCancel() { // 取消}
                    }
                })
        }
        // Uses the same picker setup as the equidistant tap, and only the type sent on result
        // differs.
        layout_unequidistance.setOnClickListener{
            PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setImageEngine(GlideEngine.createEngine())
                .setSelectorUIStyle(PictureSelectorUICreator.get(baseContext))
                .setSandboxFileEngine(MySandboxFileEngine.createEngine()).setQueryFilterListener {
                    PictureSelectorProxy.queryFilter(it)
                }
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(true)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(selectList: ArrayList<LocalMedia>) { // 结果回调
                        //将图片路径和类型传到LOMO处理页面
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/colorprt/ColorPrtLOMOPreviewActivity")
                            .withSerializable("filePath", PathUtil.getRealPath(selectList[0]))
                            .withInt("type", LOMO_UNEQUIDISTANCE)
                            .navigation()
                    }

                    override fun onCancel() { // 取消}
                    }
                })
        }
    }

    // No data loading is done here, and all work starts from the click handlers set in initView.
    override fun initData() {

    }

    // This layout provides topbar and both selection layouts referenced in initView.
    override fun getContentView(): Int {
        return R.layout.colorprt_activity_lomo
    }

    // Super runs first and sees every result. Only RESULT_OK with code 23 or 24 navigates, and any
    // other code or a cancel is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK){
            // obtainSelectorList reads the picked media from the returned Intent, and PathUtil
            // resolves the first entry's path before routing.
            if(requestCode==REQUEST_CODE_EQUIDISTANCE) {
                //等距
                val selectList = PictureSelector.obtainSelectorList(data)
                //将图片路径和类型传到LOMO处理页面
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/colorprt/ColorPrtLOMOPreviewActivity")
                    .withSerializable("filePath", PathUtil.getRealPath(selectList[0]))
                    .withInt("type", LOMO_EQUIDISTANCE)
                    .navigation()
            }else if(requestCode==REQUEST_CODE_UNEQUIDISTANCE){
                //不等距
                val selectList = PictureSelector.obtainSelectorList(data)
                //将图片路径和类型传到LOMO处理页面
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/colorprt/ColorPrtLOMOPreviewActivity")
                    .withSerializable("filePath", PathUtil.getRealPath(selectList[0]))
                    .withInt("type", LOMO_UNEQUIDISTANCE)
                    .navigation()
            }
        }
    }
}
