/*
 * Plays the video of an ARTarget injected through ARouter under the name "target". initView loads
 * and starts its videoPath, the print button routes to the image preview, and a tap on the main
 * layout closes the screen. Back presses go to the player first, and pausing releases all players.
 */
package com.evbelor.lib_colorprt.ui.ar

import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.widget.ar.ARTarget
import kotlinx.android.synthetic.main.colorprt_activity_ar_video_preview.*
import com.alibaba.android.arouter.launcher.ARouter

@Route(path = "/colorprt/ColorPrtARVideoPreviewActivity")
class ColorPrtARVideoPreviewActivity : BaseActivity() {


    @Autowired(name = "target")
    @JvmField
    var mARTarget: ARTarget? = null


    /**
     * Uses imagePath when it is non-empty and the file exists, and sourcePath otherwise. For
     * example, if imagePath is set but the file has been deleted, sourcePath is used. videoPath is
     * passed through unchanged.
     */
    private fun printHistory(target: ARTarget) {
        var filePath: String? = target.imagePath
        if (StringUtils.isEmpty(filePath) || !FileUtils.isFileExists(filePath)) {
            filePath = target.sourcePath
        }

        var videoPath: String? = target.videoPath
        ARouter.getInstance().build("/colorprt/ColorPrtARImagePreviewActivity")
                .withString("filePath", filePath)
                .withString("videoPath", videoPath).navigation()
    }

    override fun getContentView(): Int {
        return R.layout.colorprt_activity_ar_video_preview
    }

    override fun initData() {


    }

    override fun initView() {
        // With no target, the player is never set up, but the click handlers below are still
        // bound.
        mARTarget?.let {
            // Any exception from player setup or start is caught and ignored, and the screen stays
            // open.
            try {
                videoplayer.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.white))
                videoplayer.setUp(it.videoPath, 0, "")
                videoplayer.startVideo()
            } catch (e: Exception) {
            }

        }

        btn_print.setOnClickListener {
            mARTarget?.let { printHistory(it) }
        }

        layout_main.setOnClickListener {
            finish()
        }

    }


    override fun onBackPressed() {
        // When the player handles the back press, the activity stays open.
        if (cn.jzvd.JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releases every player whenever this screen pauses, so playback does not continue while
        // it is hidden.
        cn.jzvd.JZVideoPlayer.releaseAllVideos()
    }


}
