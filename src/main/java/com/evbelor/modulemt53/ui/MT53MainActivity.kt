/*
 * Builds the main menu screen of the MT53 print module. initView records the MT53 type, builds a
 * top bar with a settings button and a scan button, and fills a two-column grid with four options.
 * initData then shows a guide that highlights those two bar buttons. Grid taps go through
 * onOptionClicked, which either routes straight to another screen or opens a single-choice gallery
 * picker and passes the picked file's real path to a follow-up screen. Back key presses are caught
 * and paired with a Handler that clears a pending-exit flag two seconds later.
 */
package com.evbelor.modulemt53.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter

import com.alibaba.android.arouter.facade.annotation.Route
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evbelor.base.base.BaseActivity
import com.evbelor.base.util.ActivityCollection
import com.evbelor.lib_colorprt.service.ReceiveCmdService
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.lib_colorprt.utils.MySandboxFileEngine
import com.evbelor.lib_colorprt.utils.PathUtil
import com.evbelor.lib_colorprt.utils.PictureSelectorProxy
import com.evbelor.lib_colorprt.utils.PictureSelectorUICreator
import com.evbelor.lib_colorprt.widget.GlideEngine
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.adapter.MT53MainAdapter
import com.evbelor.modulemt53.data.model.MainOptionBean
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.qmuiteam.qmui.widget.QMUITopBar

import com.app.hubert.guide.NewbieGuide

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.util.ArrayList

@Route(path = "/mt53/MT53MainActivity")
class MT53MainActivity : BaseActivity() {
    /**
     * Set in setupTopBar and read by showGuide for its highlights, so the guide depends on
     * initView having run before initData; otherwise it gets null here.
     */
    private var backButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    /**
     * True only between a first back press and the delayed handler message that resets it.
     */
    private var exitPending = false
    private val firstRequestCode = 23
    private val secondRequestCode = 24

    override fun getContentView(): Int {
        return R.layout.modulemt53_activity_main
    }

    /**
     * Only shows the guide, which needs the top-bar buttons that initView creates.
     */
    override fun initData() {

        showGuide()
    }

    /**
     * The order of entries matters: their indices 0 to 3 are the positions that onOptionClicked
     * switches on.
     */
    private val optionList = ArrayList<MainOptionBean>()
    override fun initView() {
        // Stores MT53 as the current type through ColorPrintUtil before any view is set up.
        ColorPrintUtil.saveType(ColorPrintUtil.MT53)
        setupTopBar()
        initOptions()
    }

    // A second back press within two seconds stops the service and exits the app
    private fun handleBackPress() {
        if (!exitPending) {
            exitPending = true
            ToastUtils.showShort(R.string.modulemt53_press_again_and_exit)
            // The handler clears exitPending after 2000 ms. Presses at 0 s and 1.5 s exit the app;
            // presses at 0 s and 2.5 s only show the toast twice.
            exitHandler.sendEmptyMessageDelayed(0, 2000)
        } else {
            // The receive service is stopped before the app is killed.
            stopService(Intent(baseContext, ReceiveCmdService::class.java))
            ActivityCollection.getInstanceLazy().killApp(baseContext)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun initOptions() {
        // Added in position order: 0 pictures, 1 lomo, 2 videos, 3 ID cards, matching the branches
        // in onOptionClicked.
        optionList.add(MainOptionBean(resources.getString(R.string.modulemt53_pictures), R.drawable.modulemt53_btn_photo))
        optionList.add(MainOptionBean(resources.getString(R.string.modulemt53_lomo), R.drawable.modulemt53_btn_lomo))
        optionList.add(MainOptionBean(resources.getString(R.string.modulemt53_videos), R.drawable.modulemt53_btn_video))
        optionList.add(MainOptionBean(resources.getString(R.string.modulemt53_idcards), R.drawable.modulemt53_btn_credentials))

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        // Two spans lay the four options out as a 2x2 grid, with positions 0 and 1 on the first
        // row.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        val adapter =
            MT53MainAdapter(optionList).apply {
                // The companion function has no instance, so the activity is passed to it
                // explicitly along with the tapped position.
                setOnItemClickListener { adapter, view, position ->
                    onOptionClicked(this@MT53MainActivity, adapter, view, position)
                }
            }
        recyclerView.adapter = adapter
    }

    /**
     * Returning true consumes the back key, so the default finish never runs; every other key goes
     * to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Created with no Looper while the activity is being constructed, so it uses the looper of the
     * constructing thread; its only job is to reset the exit flag.
     */
    private val exitHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            exitPending = false
        }
    }

    companion object {
        /**
         * Both filters call the same PictureSelectorProxy.queryFilter and are passed as function
         * references to setQueryFilterListener.
         */
        private fun isImageSelectable(media: LocalMedia) = PictureSelectorProxy.queryFilter(media)

        private fun isVideoSelectable(media: LocalMedia) = PictureSelectorProxy.queryFilter(media)

        /**
         * Starts the AR scan screen by its ARouter path.
         */
        private fun openArScan(view: View) {
            ARouter.getInstance().build("/colorprt/ColorPrtARScanActivity").navigation()
        }


        private fun openSettings(activity: MT53MainActivity, view: View) {
            ARouter.getInstance().build("/mt53/MT53SettingActivity").navigation()
            // Called right after navigation so the animation applies to the transition that was
            // just started.
            activity.overridePendingTransition(R.anim.in_left, R.anim.out_right)
        }

        private fun onOptionClicked(
            activity: MT53MainActivity,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Positions outside 0 to 3 do nothing.
            when (position) {
                0 -> {
                    // Single selection with isDirectReturnSingle returns as soon as one image is
                    // picked, which is why onResult reads only result[0].
                    PictureSelector.create(activity)
                        .openGallery(SelectMimeType.ofImage())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .setImageEngine(GlideEngine.createEngine())
                        .setSelectorUIStyle(PictureSelectorUICreator.get(activity.baseContext))
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setSandboxFileEngine(MySandboxFileEngine.createEngine())
                        .setQueryFilterListener(::isImageSelectable)
                        .isDirectReturnSingle(true)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>) {
                                // The resolved path goes to the preview screen as a serializable
                                // extra named "filePath".
                                ARouter.getInstance()
                                    .build("/mt53/mt53ImagePreviewActivity")
                                    .withSerializable("filePath", PathUtil.getRealPath(result[0]))
                                    .navigation()
                            }

                            // Cancelling leaves the user on the menu.
                            override fun onCancel() {
                            }
                        })
                }
                1 -> {
                    ARouter.getInstance().build("/colorprt/ColorPrtLOMOActivity").navigation()
                }
                2 -> {
                    // Hides videos shorter than 5 seconds and caps recording at 600 seconds (60 *
                    // 10); the picked video is then sent to the cut screen.
                    PictureSelector.create(activity)
                        .openGallery(SelectMimeType.ofVideo())
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .setImageEngine(GlideEngine.createEngine())
                        .setSelectorUIStyle(PictureSelectorUICreator.get(activity.baseContext))
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setFilterVideoMinSecond(5)
                        .setRecordVideoMaxSecond(60 * 10)
                        .isDirectReturnSingle(true)
                        .setSandboxFileEngine(MySandboxFileEngine.createEngine())
                        .setQueryFilterListener(::isVideoSelectable)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>) {
                                // Uses the same "filePath" extra key as the image branch.
                                ARouter.getInstance()
                                    .build("/colorprt/ColorPrtVideoCutActivity")
                                    .withSerializable("filePath", PathUtil.getRealPath(result[0]))
                                    .navigation()
                            }

                            override fun onCancel() {
                            }
                        })
                }
                3 -> {
                    ARouter.getInstance().build("/mt53/MT53IdCardActivity").navigation()
                }
            }

        }
    }

    private fun showGuide() {
        // With alwaysShow(false), NewbieGuide shows this guide only until it has been shown once
        // for the label "mt53_main". It cannot be dismissed by tapping anywhere, only through the
        // iv_known view in the guide layout.
        NewbieGuide.with(this)
            .setLabel("mt53_main")
            .alwaysShow(false)
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(backButton, HighLight.Shape.CIRCLE, 0)
                .addHighLight(nextButton, HighLight.Shape.CIRCLE, 0)
                .setLayoutRes(R.layout.colorprt_view_guide_main, R.id.iv_known)
                .setEverywhereCancelable(false))
            .build()
            .show()
    }

    private fun setupTopBar() {
        // Makes the status bar translucent with color 0 and switches it to light mode, so its
        // icons are drawn dark.
        QMUIStatusBarHelper.translucent(this, 0)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val titleText = TextView(this).apply {
            // The title is a fixed literal and is not taken from string resources.
            text = "SAMPLE PRINTS"
            setTextColor(ContextCompat.getColor(this@MT53MainActivity, R.color.black))
        }

        findViewById<QMUITopBar>(
            R.id.topbar
        ).apply {
            setCenterView(titleText)
            // The safe call attaches the settings listener only if addLeftImageButton returns a
            // button; otherwise backButton stays null.
            backButton = addLeftImageButton(
                R.drawable.modulemt53_nav_btn_menu,
                R.id.modulemt53_tabbar_btn_back
            )?.apply {
                setOnClickListener { view ->
                    openSettings(
                        this@MT53MainActivity,
                        view
                    )
                }
            }
            // The right button opens the AR scan screen; its click view is passed along but
            // openArScan does not use it.
            nextButton =
                addRightImageButton(R.drawable.modulemt53_icon_scan, R.id.modulemt53_tabbar_btn_next)
                    ?.apply {
                        setOnClickListener { view ->
                            openArScan(
                                view
                            )
                        }
                    }
            // An alpha of 0 hides the top bar's bottom divider.
            setBottomDividerAlpha(0)
        }
    }
}
