/*
 * Trims the video named by the routed "filePath" and then goes on to one of two preview screens.
 * initView builds the top bar, requests media-read permissions (closing the screen on denial) and
 * creates the video-info helper. initData loads the video into the trimmer and applies its
 * rotation, but only if the helper already exists at that point. Tapping next shows a guide the
 * first time and later a bottom sheet; the chosen index goes into selectTypes before clipping
 * starts. The trimmer reports through onStartTrim and onFinishTrim. On finish, index 0 routes to
 * the video preview, and index 1 opens the gallery for one image that is copied into the AR folder
 * before routing to the image preview.
 */
package com.evbelor.lib_colorprt.ui.video

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.ext.ARInnerDir
import com.evbelor.lib_colorprt.listener.VideoTrimListener
import com.evbelor.lib_colorprt.utils.ExtractVideoInfoUtil
import com.evbelor.lib_colorprt.utils.MySandboxFileEngine
import com.evbelor.lib_colorprt.utils.PathUtil
import com.evbelor.lib_colorprt.utils.PermissionPageUtils
import com.evbelor.lib_colorprt.utils.PictureSelectorProxy
import com.evbelor.lib_colorprt.utils.PictureSelectorUICreator
import com.evbelor.lib_colorprt.widget.GlideEngine
import com.evbelor.lib_colorprt.widget.VideoTrimmerView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

import com.app.hubert.guide.NewbieGuide

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.colorprt_activity_video_cut.*

import com.tbruyelle.rxpermissions2.RxPermissions
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil

@Route(path = "/colorprt/ColorPrtVideoCutActivity")
class ColorPrtVideoCutActivity : BaseActivity(), VideoTrimListener {
    /**
     * A path or URI string taken from the route's "filePath" extra; initData parses it with
     * Uri.parse, and initView passes it to the info helper.
     */
    @Autowired(name = "filePath")
    lateinit var path: String
    /**
     * Null until initView creates it; onFinishTrim and selectPic force-unwrap it to read width,
     * height and degree.
     */
    private var mExtractVideoInfoUtil: ExtractVideoInfoUtil? = null
    /**
     * Path of the trimmed video delivered by onFinishTrim and passed as "videoPath" to both
     * preview routes.
     */
    var outPath: String? = null
    /**
     * Holds the bottom-sheet position. While it is still -1, no branch in onFinishTrim matches, so
     * a finished trim leads nowhere.
     */
    var selectTypes = -1

    override fun getContentView(): Int {
        return R.layout.colorprt_activity_video_cut
    }

    override fun initData() {
        val mVideoTrimmerView = findViewById<VideoTrimmerView>(R.id.trimmer_view)
        mVideoTrimmerView.setOnTrimVideoListener(this)

        val uri = Uri.parse(path)
        mVideoTrimmerView.initVideoByURI(uri)
        // The rotation is applied only when the helper exists and reports a positive degree; 0
        // leaves the trimmer as is.
        mExtractVideoInfoUtil?.let {
            if (it.getVideoDegree() > 0) {
                findViewById<VideoTrimmerView>(R.id.trimmer_view).setDegree(it.getVideoDegree())
            }
        }


    }

    fun initTopBar() {
        // The final 0 is the status-bar alpha, so the color is drawn fully opaque.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.colorprt_clipping_video)
        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back).setOnClickListener {
            onBackPressed()
        }

        val nextBtn =
            topbar.addRightImageButton(R.drawable.ic_nav_btn_next, R.id.colorprt_tabbar_btn_next)
        nextBtn.setOnClickListener {
            // The first tap only shows the guide and stores false, so the bottom sheet appears
            // from the second tap on.
            if (SPUtils.getInstance().getBoolean("video_cut_next", true)) {
                NewbieGuide.with(this)
                    .setLabel("video_cut_next")
                    .addGuidePage(
                        GuidePage.newInstance()
                            .addHighLight(nextBtn, HighLight.Shape.RECTANGLE)
                            .setLayoutRes(R.layout.colorprt_view_guide_video_cut_next)
                    )
                    .show()
                SPUtils.getInstance().put("video_cut_next", false)
            } else {
                showSimpleBottomSheetList()
            }
        }
    }

    override fun initView() {
        initTopBar()
        //获取存储或相册权限
        val permissionList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        // requestEach emits one result per permission, so any single denial closes the screen.
        RxPermissions(this).requestEach(*permissionList.toTypedArray())
            .subscribe { permission ->
                if (!permission.granted) {
                    // When a rationale can still be shown, the denial is not permanent and the
                    // screen just closes. Otherwise the user is sent to the app's permission
                    // settings page first.
                    if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showShort(R.string.colorprt_refuse_storage_local)
                        finish()
                    } else {
                        ToastUtils.showShort(R.string.colorprt_refuse_storage_local_need_open)
                        PermissionPageUtils(baseContext).jumpPermissionPage()
                        finish()
                    }
                }
            }
        // The helper is built right after the permission request is issued, without waiting for
        // the result.
        mExtractVideoInfoUtil = ExtractVideoInfoUtil(baseContext, path)
        showGuide()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<VideoTrimmerView>(R.id.trimmer_view).onDestroy()
    }

    override fun onCancel() {
        findViewById<VideoTrimmerView>(R.id.trimmer_view).onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoTrimmerView>(R.id.trimmer_view).onDestroy()
    }

    override fun onFinishTrim(resultPath: String) {
        // Closes the progress dialog that onStartTrim opened.
        dismissProgress()
        outPath = resultPath
        when (selectTypes) {
            0 -> {
                ARouter.getInstance().build("/colorprt/ColorPrtVideoPreviewActivity")
                    .withString("videoPath", outPath)
                    .withInt("videoWidth", mExtractVideoInfoUtil!!.getVideoWidth())
                    .withInt("videoHeight", mExtractVideoInfoUtil!!.getVideoHeight())
                    .withInt("videoDegree", mExtractVideoInfoUtil!!.getVideoDegree())
                    .navigation()
            }
            1 -> selectPic()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoTrimmerView>(R.id.trimmer_view).onVideoPause()
        // The trimmer's state is flagged before the app leaves the foreground; onResume restarts
        // playback.
        findViewById<VideoTrimmerView>(R.id.trimmer_view).setRestoreState(true)
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoTrimmerView>(R.id.trimmer_view).playVideo()
    }

    override fun onStartTrim() {
        showProgress(getString(R.string.colorprt_start_clip))
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun selectPic() {
        // Single mode with direct return ends the picker after one tap, so the result list holds
        // one item.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setImageEngine(GlideEngine.createEngine())
            .setSelectorUIStyle(PictureSelectorUICreator.get(baseContext))
            .setSandboxFileEngine(MySandboxFileEngine.createEngine())
            .setQueryFilterListener { PictureSelectorProxy.queryFilter(it) }
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isDirectReturnSingle(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(selectList: ArrayList<LocalMedia>) {
                    // The copy's name carries the current time to the second, in the form
                    // source_yyyy-MM-dd_HH:mm:ss.jpg inside the AR directory.
                    val filePath =
                        ARInnerDir() + "/source_${
                            TimeUtils.date2String(
                                Date(),
                                "yyyy-MM-dd_HH:mm:ss"
                            )
                        }.jpg"
                    // The picked image is copied from its resolved real path, so the preview reads
                    // a file owned by the AR directory.
                    FileUtils.copy(PathUtil.getRealPath(selectList[0]), filePath)
                    ARouter.getInstance().build("/colorprt/ColorPrtARImagePreviewActivity")
                        .withString("videoPath", outPath)
                        .withString("filePath", filePath)
                        .withInt("videoWidth", mExtractVideoInfoUtil!!.getVideoWidth())
                        .withInt("videoHeight", mExtractVideoInfoUtil!!.getVideoHeight())
                        .withInt("videoDegree", mExtractVideoInfoUtil!!.getVideoDegree())
                        .navigation()
                }

                override fun onCancel() {}
            })
    }

    private fun showGuide() {
        // The label identifies this guide to NewbieGuide, apart from the "video_cut_next" guide on
        // the next button.
        NewbieGuide.with(this)
            .setLabel("video_cut")
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(
                        findViewById<VideoTrimmerView>(R.id.trimmer_view),
                        HighLight.Shape.RECTANGLE
                    )
                    .setLayoutRes(R.layout.colorprt_view_guide_video_cut)
            )
            .show()
    }

    /**
     * 简单的底部列表
     */
    private fun showSimpleBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .addItem(resources.getString(R.string.colorprt_pic_in_video))
            .addItem(resources.getString(R.string.colorprt_pic_in_piclist))
            .setOnSheetItemClickListener { dialog, itemView, position, text ->
                dialog.dismiss()
                // Position 0 is the first item and 1 the second, matching the branches in
                // onFinishTrim.
                selectTypes = position
                // Clipping starts here; the trimmer then calls back through the listener set in
                // initData.
                findViewById<VideoTrimmerView>(R.id.trimmer_view).startClip()
            }
            .build().show()
    }
}
