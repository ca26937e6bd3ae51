/*
 * Shows a print-ready preview of an image paired with a video for AR printing, then hands both to
 * a printer connection screen. Route extras fill filePath and the video fields. initView picks
 * paper and print pixel sizes from the printer type. getImagePreview then turns the image to
 * portrait, fits it on a white canvas of that size and writes it to arpath. Filter and edit
 * screens return a new image through onActivityResult, which repeats the same fitting and
 * overwrites arpath. mARTarget collects the video path, composite path, source path and date, and
 * goes with arpath when the print button opens a connect screen.
 */
package com.evbelor.lib_colorprt.ui.ar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.StringUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.app.ColorPrtConstant
import com.evbelor.lib_colorprt.app.GlideApp
import com.evbelor.lib_colorprt.ext.ARInnerDir
import com.evbelor.lib_colorprt.ext.log
import com.evbelor.lib_colorprt.utils.BitmapUtil
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.lib_colorprt.utils.ExtractVideoInfoUtil
import com.evbelor.lib_colorprt.widget.ar.ARTarget

import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.colorprt_activity_ar_image_preview.*

import java.util.ArrayList
import java.util.Date

@Route(path = "/colorprt/ColorPrtARImagePreviewActivity")
class ColorPrtARImagePreviewActivity : BaseActivity() {


    /**
     * Request codes for the result-returning launches. onActivityResult uses them to tell which
     * extra carries the returned image path.
     */
    private val IMAGE_CUT = 1001
    private val IMAGE_FILTER = 1002
    private val IMAGE_EDIT = 1003
    private val REQUESTCODE_CONNECT_SUCCESS = 1011

    private val REQUESTCODE_CONNECT_MT53_SUCCESS = 1012

    /**
     * Path of the image being previewed. It is replaced by the path a filter or edit screen
     * returns, and the next filter or edit launch uses it as input.
     */
    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null
    var tmpFile: String? = null

    //最小填充
    private val paperMinPadding = 3
    /**
     * Pixels taken off each print dimension before fitting. This leaves at least 59 px of white
     * border on each side of the limiting axis (118 / 2).
     */
    private val minPadding = 118


    //video
    @Autowired(name = "videoPath")
    @JvmField
    var videoPath: String? = null

    @Autowired(name = "videoWidth")
    @JvmField
    var videoWidth: Int? = 0

    @Autowired(name = "videoHeight")
    @JvmField
    var videoHeight: Int? = 0

    @Autowired(name = "videoDegree")
    @JvmField
    var videoDegree: Int? = 0

    /**
     * Serialized to the connect screens. initView sets its video path, and getImagePreview sets
     * its image path, source path and date.
     */
    private var mARTarget = ARTarget()

    /**
     * Print canvas size in pixels. These defaults stay only when the printer type matches none of
     * the branches in initView.
     */
    private var PRTWIDTH = 1232
    private var PRTHEIGHT = 1786

    private var PAPERWIDTH = 0f    //CP4000 108.47
    private var PAPERHEIGHT = 0f   //CP4000 153.9mm
    var whratio = 0f
    private var imgList = ArrayList<String>()


    private var drawHeight = 0

    /**
     * Computed once per activity instance. The first preview and every later filter or edit result
     * overwrite this same file, which is the file the print button sends.
     */
    var arpath = ARInnerDir() + "/ar_" + TimeUtils.date2String(Date(), "yyyy-MM-dd_HH:mm:ss") + ".jpg"


    override fun getContentView(): Int {
        return R.layout.colorprt_activity_ar_image_preview
    }

    /**
     * The printer dimensions must be set before getImagePreview runs at the end, because it sizes
     * the canvas from PRTWIDTH and PRTHEIGHT.
     */
    override fun initView() {
        val model = "GG-PP023"
        tv_model.text = model
        val type = ColorPrintUtil.getType()
        if (type == ColorPrintUtil.CP2000) {
            PAPERWIDTH = ColorPrtConstant.CP2000_PAPER_WIDTH
            PAPERHEIGHT = ColorPrtConstant.CP2000_PAPER_HEIGHT
            tv_size.text = "54x86mm"
            PRTWIDTH = ColorPrtConstant.CP2000_WIDTH
            PRTHEIGHT = ColorPrtConstant.CP2000_HEIGHT
        } else if (type == ColorPrintUtil.CP4000 || type == ColorPrintUtil.CP4000L) {
            PAPERWIDTH = ColorPrtConstant.CP4000_PAPER_WIDTH_STAR
            PAPERHEIGHT = ColorPrtConstant.CP4000_PAPER_HEIGHT_STAR
            tv_size.text = "100x148mm"
            PRTWIDTH = ColorPrtConstant.CP4000_WIDTH
            PRTHEIGHT = ColorPrtConstant.CP4000_HEIGHT
        } else if (type == ColorPrintUtil.MT53) {
            PAPERWIDTH = ColorPrtConstant.MT53_PAPER_WIDTH
            PAPERHEIGHT = ColorPrtConstant.MT53_PAPER_HEIGHT
            tv_size.text = ColorPrintUtil.getImgSize(50, 76)
            PRTWIDTH = ColorPrtConstant.MT53_WIDTH
            PRTHEIGHT = ColorPrtConstant.MT53_HEIGHT
        }

        // An empty or null videoPath leaves the AR target's video path unset.
        if (!StringUtils.isEmpty(videoPath)){
            mARTarget.setVideoPath(videoPath)
        }


        initTopBar()


        // The result returns under IMAGE_FILTER, and onActivityResult reads the new path from the
        // filePath extra.
        layout_filter.setOnClickListener {
            ARouter.getInstance().build("/colorprt/ColorPrtFilterActivity")
                    .withString("filePath",  filePath)
                    .withBoolean("keepSize", true)
                    .navigation(this, IMAGE_FILTER)
        }

        // The edit screen's result is read from the ProcessImage extra rather than from filePath.
        layout_edit.setOnClickListener {
            ARouter.getInstance().build("/Image/AdjustView")
                    .withString("SourcePath",  filePath)
                    .withBoolean("KeepSize", true)
                    .navigation(this,  IMAGE_EDIT)

        }
        getImagePreview()

    }



    override fun initData() {

    }

    fun initTopBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.colorprt_print_preview)
        topbar.updateBottomDivider(0, 0, 0, 0)
        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back).setOnClickListener {
            finish()
        }

        // Print sends arpath (the composite), not filePath. CP4000 and CP4000L get it in a
        // one-item list, and MT53 gets it as a single path. For any other type the tap does
        // nothing. imgList is cleared first so repeated taps do not add duplicates.
        topbar.addRightImageButton(R.drawable.nav_btn_print, R.id.colorprt_tabbar_btn_next).setOnClickListener {
            imgList.clear()
            imgList.add(arpath)
            val type = ColorPrintUtil.getType()
            if (type == ColorPrintUtil.CP4000 || type == ColorPrintUtil.CP4000L) {
                ARouter.getInstance().build("/cp4/ConnectActivity")
                        .withSerializable("imgList", imgList)
                        .withSerializable("arTarget",  mARTarget)
                        .navigation()
            } else if (type == ColorPrintUtil.MT53) {
                ARouter.getInstance().build("/mt53/MT53ConnectActivity")
                        .withSerializable("filePath",  arpath)
                        .withSerializable("arTarget",  mARTarget)
                        .navigation()
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled filter or edit leaves the current preview and
     * arpath unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == IMAGE_CUT || requestCode == IMAGE_FILTER) {
                // If the extra is missing, filePath, the preview and arpath all stay as they were.
                if (data!!.hasExtra("filePath")) {
                    filePath = data.getStringExtra("filePath")

                    var bitmap = ImageUtils.getBitmap(filePath)
                    val picDegree = ImageUtils.getRotateDegree(filePath)
                    log("prt", "" + bitmap.getWidth() + "x" + bitmap.getHeight() + " picDegree = " + picDegree)
                    //旋转到合适的打印方向
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = ImageUtils.rotate(bitmap, 90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)
                    }
                    // The larger ratio picks the limiting axis, so the image fits inside both
                    // bounds. Example with a 1232x1786 canvas: a 3000x4000 image gives 3000/1114 ≈
                    // 2.693 and 4000/1668 ≈ 2.398. So max ≈ 2.693, and the image scales to 1114 x
                    // ≈1485.
                    val max = Math.max(bitmap.getWidth() * 1f / (PRTWIDTH - minPadding), bitmap.getHeight() * 1f / (PRTHEIGHT - minPadding))
                    val scaledWidth = (bitmap.getWidth() / max)
                    val scaledHeight = (bitmap.getHeight() / max)


                    var zoominBitmap = BitmapUtil.zoom(bitmap, scaledWidth.toInt(), scaledHeight.toInt())

                    // RGB_565 has no alpha. The white fill becomes the border around the fitted
                    // image.
                    val bmp = Bitmap.createBitmap(PRTWIDTH, PRTHEIGHT, Bitmap.Config.RGB_565)
                    val canvas = Canvas(bmp)
                    canvas.drawColor(Color.WHITE)

                    // Centres the image. Continuing the example, left = (1232 - 1114) / 2 = 59 and
                    // top ≈ (1786 - 1485) / 2 ≈ 150.
                    canvas.drawBitmap(zoominBitmap, (PRTWIDTH - scaledWidth) / 2, (PRTHEIGHT - scaledHeight) / 2, null)
                    GlideApp.with(this).load(bmp)
                            .into(iv_prv)
                    // false keeps bmp unrecycled because Glide was just given bmp itself.
                    // getImagePreview instead recycles it and loads from the file.
                    ImageUtils.save(bmp, arpath, Bitmap.CompressFormat.JPEG, false)

                }
            } else if (requestCode == IMAGE_EDIT) {
                if (data!!.hasExtra("ProcessImage")) {
                    filePath = data.getStringExtra("ProcessImage")
                    var bitmap = ImageUtils.getBitmap(filePath)
                    val picDegree = ImageUtils.getRotateDegree(filePath)
                    log("prt", "" + bitmap.getWidth() + "x" + bitmap.getHeight() + " picDegree = " + picDegree)
                    //旋转到合适的打印方向
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = ImageUtils.rotate(bitmap, 90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)
                    }

                    // Same fitting and centring as the filter branch above, applied to the edited
                    // image.
                    val max = Math.max(bitmap.getWidth() * 1f / (PRTWIDTH - minPadding), bitmap.getHeight() * 1f / (PRTHEIGHT - minPadding))
                    val scaledWidth = (bitmap.getWidth() / max)
                    val scaledHeight = (bitmap.getHeight() / max)


                    var zoominBitmap = BitmapUtil.zoom(bitmap, scaledWidth.toInt(), scaledHeight.toInt())

                    val bmp = Bitmap.createBitmap(PRTWIDTH, PRTHEIGHT, Bitmap.Config.RGB_565)
                    val canvas = Canvas(bmp)
                    canvas.drawColor(Color.WHITE)

                    canvas.drawBitmap(zoominBitmap, (PRTWIDTH - scaledWidth) / 2, (PRTHEIGHT - scaledHeight) / 2, null)
                    GlideApp.with(this).load(bmp)
                            .into(iv_prv)
                    ImageUtils.save(bmp, arpath, Bitmap.CompressFormat.JPEG, false)
                }
            } else if (requestCode == REQUESTCODE_CONNECT_SUCCESS) {
                // Opens the CP2 print screen with tmpFile and the AR target.
                ARouter.getInstance().build("/cp2/CP2PrintActivity").withSerializable("filePath", tmpFile)
                        .withSerializable("arTarget",  mARTarget)
                        .navigation()
            }
        }

    }

    /**
     * Builds the first composite from filePath, writes it to arpath and shows it. It then saves
     * the fitted image without its border as a separate source file and records both paths on
     * mARTarget. It reads filePath and videoPath, so both must be injected before initView calls
     * it.
     */
    fun getImagePreview() {
        var bitmap = ImageUtils.getBitmap(filePath)
        val picDegree = ImageUtils.getRotateDegree(filePath)
        log("prt", "" + bitmap.getWidth() + "x" + bitmap.getHeight() + " picDegree = " + picDegree)
        //旋转到合适的打印方向

        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = ImageUtils.rotate(bitmap, 90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)
        }


        val max = Math.max(bitmap.getWidth() * 1f / (PRTWIDTH - minPadding), bitmap.getHeight() * 1f / (PRTHEIGHT - minPadding))
        val scaledWidth = (bitmap.getWidth() / max)
        val scaledHeight = (bitmap.getHeight() / max)


        var zoominBitmap = BitmapUtil.zoom(bitmap, scaledWidth.toInt(), scaledHeight.toInt())

        val bmp = Bitmap.createBitmap(PRTWIDTH, PRTHEIGHT, Bitmap.Config.RGB_565)
        val canvas = Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(zoominBitmap, (PRTWIDTH - scaledWidth) / 2, (PRTHEIGHT - scaledHeight) / 2, null);

        // true recycles bmp after writing, which is why the preview is loaded from arpath rather
        // than from bmp.
        ImageUtils.save(bmp, arpath, Bitmap.CompressFormat.JPEG, true)
        GlideApp.with(this).load(arpath)
                .into(iv_prv)

        //保存resource 原图
        val sourcepath = ARInnerDir() + "/ar_source_" + TimeUtils.date2String(Date(), "yyyy-MM-dd_HH:mm:ss") + ".jpg"
        // The source copy gets a fresh timestamped name on each call. When ExtractVideoInfoUtil
        // reports a videoWidth at least as large as videoHeight, the fitted image is turned by -90
        // degrees before saving.
        val extractVideoInfoUtil = ExtractVideoInfoUtil(this.baseContext, videoPath)
        if (extractVideoInfoUtil.videoWidth >= extractVideoInfoUtil.videoHeight){
            val picDegree = ImageUtils.getRotateDegree(filePath)
            zoominBitmap = ImageUtils.rotate(zoominBitmap,-90,zoominBitmap.getWidth() / 2f, zoominBitmap.getHeight() / 2f)
        }
        // Saves the fitted image without the white border, and recycles it afterwards.
        ImageUtils.save(zoominBitmap,sourcepath,Bitmap.CompressFormat.JPEG,true );


        // The target fields are set only after both files are written, so they point at images
        // that exist.
        mARTarget.setImagePath(arpath)
        mARTarget.setSourcePath(sourcepath)
        mARTarget.setCreateDate(TimeUtils.date2String(Date()))
        // The helper is released only after its width and height have been read above.
        extractVideoInfoUtil.release()


    }
}
