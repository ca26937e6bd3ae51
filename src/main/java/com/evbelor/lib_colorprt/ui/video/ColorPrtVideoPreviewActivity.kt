package com.evbelor.lib_colorprt.ui.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.core.content.ContextCompat
import cn.jzvd.JZVideoPlayer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.ext.ARInnerDir
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.colorprt_activity_video_preview.*
import java.util.Date

/**
 * Plays the trimmed video. The frame on screen becomes the print's picture, saved beside the
 * picked pictures of the cut screen and sent on to the AR image preview with the video.
 */
@Route(path = "/colorprt/ColorPrtVideoPreviewActivity")
class ColorPrtVideoPreviewActivity : BaseActivity() {

    @Autowired(name = "videoPath")
    @JvmField
    var videoPath: String? = null

    @Autowired(name = "videoWidth")
    @JvmField
    var videoWidth = 0

    @Autowired(name = "videoHeight")
    @JvmField
    var videoHeight = 0

    @Autowired(name = "videoDegree")
    @JvmField
    var videoDegree = 0

    override fun getContentView(): Int = R.layout.colorprt_activity_video_preview

    override fun initData() {
    }

    override fun initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.colorprt_video_preview)
        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back).setOnClickListener { finish() }
        // As in the AR video preview, a player that cannot start leaves the screen usable.
        try {
            videoplayer.setUp(videoPath, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "")
            videoplayer.startVideo()
        } catch (e: Exception) {
        }
        btn_take.setOnClickListener { takeFrame() }
    }

    /**
     * Saves the frame at the player's position (the first frame when nothing plays) and opens the
     * AR image preview with it.
     */
    private fun takeFrame() {
        val retriever = MediaMetadataRetriever()
        val frame: Bitmap? = try {
            retriever.setDataSource(videoPath)
            retriever.getFrameAtTime(videoplayer.currentPositionWhenPlaying * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
        if (frame == null) {
            ToastUtils.showShort(R.string.colorprt_processed_fail)
            return
        }
        val filePath = ARInnerDir() + "/source_${TimeUtils.date2String(Date(), "yyyy-MM-dd_HH:mm:ss")}.jpg"
        ImageUtils.save(frame, filePath, Bitmap.CompressFormat.JPEG, true)
        ARouter.getInstance().build("/colorprt/ColorPrtARImagePreviewActivity")
            .withString("videoPath", videoPath)
            .withString("filePath", filePath)
            .withInt("videoWidth", videoWidth)
            .withInt("videoHeight", videoHeight)
            .withInt("videoDegree", videoDegree)
            .navigation()
    }

    override fun onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }
}
