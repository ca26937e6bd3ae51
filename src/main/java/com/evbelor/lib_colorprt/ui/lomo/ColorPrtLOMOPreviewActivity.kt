/*
 * Shows a LOMO-style print preview of the image at filePath and renders the final print bitmap.
 * initView first picks paper and printer pixel sizes for the current printer type; relayout then
 * waits for the first layout pass so setUpImagePrv can size a frame with the printer's aspect
 * ratio and pad it with a border scaled from paper units. The print button redoes that border in
 * printer pixels, has BitmapUtil draw the LOMO bitmap, saves it as a JPEG and routes to the
 * matching connect screen. The filter, cut and edit screens hand back a new path through
 * onActivityResult, which replaces filePath so a later print uses the edited image.
 */
package com.evbelor.lib_colorprt.ui.lomo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.app.ColorPrtConstant
import com.evbelor.lib_colorprt.app.GlideApp
import com.evbelor.lib_colorprt.utils.BitmapUtil
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.lib_colorprt.widget.RotateTransformation

import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.colorprt_activity_lomo_preview.*

@Route(path = "/colorprt/ColorPrtLOMOPreviewActivity")
class ColorPrtLOMOPreviewActivity : BaseActivity() {

    // Printer output size in pixels, set by initView for the current printer type; the print path
    // builds the bitmap at exactly this size.
    private var PRTHEIGHT: Int = 0
    private var PRTWIDTH: Int = 0

    // Filled from the route's extras by ARouter; @JvmField exposes a plain field that the
    // generated injector can set directly.
    @Autowired(name = "type")
    @JvmField
    var type: Int? = 0

    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    // Paper size in the same units as the border constants (3, 4, 5, 16, 23), which are divided by
    // PAPERWIDTH to turn into preview or printer pixels.
    private var PAPERWIDTH = 0f
    private var PAPERHEIGHT = 0f
    private var drawWidth = 0
    private var drawHeight = 0
    // Size of the image area inside the border, in preview pixels; it is also passed to the cut
    // screen as its target size.
    var cropWidth = 0f
    var cropHeight = 0f
    private var whratio = 0f
    // Side border and bottom border in paper units; the type and printer branches overwrite these
    // before they are used.
    private var paperPaddingWidth = 3
    private var paperPaddingBottom = 0
    private var lomoBitmap: Bitmap? = null

    private var imgList = ArrayList<String>()
    // Path of the last rendered print JPEG, reused by onActivityResult when the CP2 connect result
    // comes back.
    var tmpFile: String? = null
    private val IMAGE_CUT = 1002
    private val IMAGE_FILTER = 1001
    private val IMAGE_EDIT = 1003
    private val REQUESTCODE_CONNECT_SUCCESS = 1011
    private val REQUESTCODE_CONNECT_MT53_SUCCESS = 1012


    override fun getContentView(): Int {
        return R.layout.colorprt_activity_lomo_preview
    }

    override fun initData() {
    }

    private fun relayout() {

        val vto: ViewTreeObserver = rl_content.getViewTreeObserver()
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rl_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Runs once after the first layout pass, when rl_content has real sizes; the
                // listener removes itself so later layouts do not rebuild the preview. Twice
                // 10dp is taken off each dimension.
                drawHeight = rl_content.height - SizeUtils.dp2px(10f) * 2
                drawWidth = rl_content.width - SizeUtils.dp2px(10f) * 2
                setUpImagePrv()
            }
        })
    }

    private fun setUpImagePrv() {
        // The preview keeps the printer's pixel aspect ratio at the full drawHeight. For CP2000,
        // 640/1024 = 0.625, so drawHeight 1000 gives previewWidth 625.
        val ratio = PRTWIDTH * 1f / PRTHEIGHT
        val previewWidth = ratio * drawHeight
        val layoutParams = rl_cut.layoutParams
        layoutParams.width = previewWidth.toInt()
        layoutParams.height = drawHeight
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0
        // Equidistant LOMO uses one border on all four sides, scaled from paper units to preview
        // pixels. With previewWidth 600 and PAPERWIDTH 60, left = 3 * 600 / 60 = 30, and
        // cropHeight = drawHeight - 60.
        if (type == ColorPrtConstant.LOMO_EQUIDISTANCE) {
            paperPaddingWidth = 3
            left = (3 * previewWidth / PAPERWIDTH).toInt()
            top = left
            right = left
            bottom = left

            cropHeight = (drawHeight - left * 2).toFloat()
        } else if (type == ColorPrtConstant.LOMO_UNEQUIDISTANCE) {
            if (ColorPrintUtil.getType() == ColorPrintUtil.CP2000 || ColorPrintUtil.getType() == ColorPrintUtil.MT53) {
                paperPaddingWidth = 4
                paperPaddingBottom = 16
                left = (4 * previewWidth / PAPERWIDTH).toInt()
                top = left
                right = left
                bottom = (16 * previewWidth / PAPERWIDTH).toInt()
                cropHeight = (drawHeight - left * 2 - bottom).toFloat()
            } else if (ColorPrintUtil.getType() == ColorPrintUtil.CP4000 || ColorPrintUtil.getType() == ColorPrintUtil.CP4000L) {
                paperPaddingWidth = 5
                paperPaddingBottom = 23
                left = (5 * previewWidth / PAPERWIDTH).toInt()
                top = left
                right = left
                bottom = (23 * previewWidth / PAPERWIDTH).toInt()
                cropHeight = (drawHeight - left * 2 - bottom).toFloat()
            }
        }
        // The width comes only from the side border, so it holds for both types. With previewWidth
        // 600, PAPERWIDTH 60 and padding 3, cropWidth = 600 - 2 * 600 * 3 / 60 = 540.
        cropWidth = previewWidth - 2 * previewWidth * paperPaddingWidth / PAPERWIDTH
        rl_cut.setPadding(left, top, right, bottom)
        val padImg = iv_prv.layoutParams
        padImg.width = cropWidth.toInt()
        padImg.height = cropHeight.toInt()

        whratio = cropWidth / cropHeight
        // Both caches are skipped so that a file rewritten at the same path is decoded again
        // rather than shown stale.
        val requestOptions = RequestOptions().centerCrop().diskCacheStrategy(
            DiskCacheStrategy.NONE
        ).skipMemoryCache(true)
        val imageInfo: BitmapFactory.Options = BitmapUtil.getImageWidthHeight(filePath)
        val degree = ImageUtils.getRotateDegree(filePath)
        // Landscape pixels with an orientation of 0 or 180 degrees are turned 90 degrees so they
        // fill the portrait frame under centerCrop.
        if (imageInfo.outWidth > imageInfo.outHeight && (degree == 0 || degree == 180)) {
            requestOptions.transform(RotateTransformation(baseContext, 90f))
        }
        GlideApp.with(baseContext)
            .load(filePath)
            .apply(requestOptions)
            .into(iv_prv)
        iv_prv.postInvalidate()
    }

    fun initTopBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.colorprt_print_preview)
        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.colorprt_tabbar_btn_back).setOnClickListener { finish() }
        topbar.addRightImageButton(R.drawable.nav_btn_print, R.id.colorprt_tabbar_btn_print).setOnClickListener {
            val left: Float
            val top: Float
            val right: Float
            val bottom: Float
            // The same borders as the preview, but scaled to printer pixels. With PRTWIDTH 600 and
            // PAPERWIDTH 60, the equidistant border is 3 * 600 / 60 = 30 px on each side.
            if (type == ColorPrtConstant.LOMO_EQUIDISTANCE) {
                paperPaddingWidth = 3
                left = 3 * PRTWIDTH / PAPERWIDTH
                top = left
                right = left
                bottom = left
            } else {
                if (ColorPrintUtil.getType() == ColorPrintUtil.CP2000 || ColorPrintUtil.getType() == ColorPrintUtil.MT53) {
                    paperPaddingWidth = 4
                    paperPaddingBottom = 16
                    left = 4 * PRTWIDTH / PAPERWIDTH
                    top = 2 * left
                    right = left
                    bottom = 16 * PRTWIDTH / PAPERWIDTH
                } else if (ColorPrintUtil.getType() == ColorPrintUtil.CP4000L || ColorPrintUtil.getType() == ColorPrintUtil.CP4000) {
                    paperPaddingWidth = 5
                    paperPaddingBottom = 23
                    left = 5 * PRTWIDTH / PAPERWIDTH
                    top = left
                    right = left
                    bottom = 23 * PRTWIDTH / PAPERWIDTH
                } else {
                    left = 0f
                    top = left
                    right = left
                    bottom = left
                }
            }
            lomoBitmap = BitmapUtil.getLomoBitmap(
                baseContext,
                1f * PRTWIDTH,
                1f * PRTHEIGHT,
                left,
                top,
                right,
                bottom,
                filePath
            )

            // The timestamp gives each print its own file under the app's external files
            // directory; the !! throws if that directory is unavailable.
            tmpFile =
                Utils.getApp().getExternalFilesDir(null)!!.absolutePath + "/lomo_" + System.currentTimeMillis() + ".jpg"
            ImageUtils.save(lomoBitmap, tmpFile, Bitmap.CompressFormat.JPEG)
            rl_cut.isDrawingCacheEnabled = false
            imgList.clear()
            imgList.add(tmpFile!!)
            // The CP4000 family takes a list of paths and MT53 a single path. No navigation
            // happens here for CP2000; its print screen is opened from onActivityResult with
            // REQUESTCODE_CONNECT_SUCCESS.
            if (ColorPrintUtil.getType() == ColorPrintUtil.CP4000 || ColorPrintUtil.getType() == ColorPrintUtil.CP4000L) {
                ARouter.getInstance().build("/cp4/ConnectActivity")
                    .withSerializable("imgList", imgList).navigation()
            } else if (ColorPrintUtil.getType() == ColorPrintUtil.MT53) {
                ARouter.getInstance()
                    .build("/mt53/MT53ConnectActivity")
                    .withSerializable("filePath", tmpFile).navigation()
            }
        }

    }

    // Paper and printer sizes must be set before relayout, because setUpImagePrv divides by
    // PAPERWIDTH and PRTHEIGHT.
    override fun initView() {
        initTopBar()
        tv_model.text = "GG-PP023"
        when (ColorPrintUtil.getType()) {
            ColorPrintUtil.CP2000 -> {
                PAPERWIDTH = ColorPrtConstant.CP2000_PAPER_WIDTH
                PAPERHEIGHT = ColorPrtConstant.CP2000_PAPER_HEIGHT
                tv_size.text = "54x86mm"
                PRTWIDTH = ColorPrtConstant.CP2000_WIDTH
                PRTHEIGHT = ColorPrtConstant.CP2000_HEIGHT
            }
            ColorPrintUtil.CP4000, ColorPrintUtil.CP4000L -> {
                PAPERWIDTH = ColorPrtConstant.CP4000_PAPER_WIDTH_STAR
                PAPERHEIGHT = ColorPrtConstant.CP4000_PAPER_HEIGHT_STAR
                tv_size.text = "100x148mm"
                PRTWIDTH = ColorPrtConstant.CP4000_WIDTH
                PRTHEIGHT = ColorPrtConstant.CP4000_HEIGHT
            }
            ColorPrintUtil.MT53 -> {
                PAPERWIDTH = ColorPrtConstant.MT53_PAPER_WIDTH
                PAPERHEIGHT = ColorPrtConstant.MT53_PAPER_HEIGHT
                tv_size.text = ColorPrintUtil.getImgSize(50, 76)
                PRTWIDTH = ColorPrtConstant.MT53_WIDTH
                PRTHEIGHT = ColorPrtConstant.MT53_HEIGHT
            }
        }
        relayout()

        layout_filter.setOnClickListener {
            ARouter.getInstance().build("/colorprt/ColorPrtFilterActivity")
                .withString("filePath", filePath)
                .navigation(this, IMAGE_FILTER)
        }

        // The current image area size is sent so the cut screen can match the preview's crop
        // ratio.
        layout_cut.setOnClickListener {
            ARouter.getInstance().build("/colorprt/ColorPrtCutActivity")
                .withString("filePath", filePath)
                .withInt("width", cropWidth.toInt())
                .withInt("height", cropHeight.toInt())
                .navigation(this, IMAGE_CUT)
        }

        layout_edit.setOnClickListener {
            //启动Image模块的编辑页面
            ARouter.getInstance().build("/Image/AdjustView")
                .withString("SourcePath", filePath)
                .navigation(
                    this,
                    IMAGE_EDIT
                )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // Filter and cut return their result under "filePath", while the edit screen uses
            // "ProcessImage". Either way the new path replaces filePath and is reloaded with
            // centerCrop, without the rotation check and cache skipping used in setUpImagePrv.
            if (requestCode == IMAGE_CUT || requestCode == IMAGE_FILTER) {
                if (data!!.hasExtra("filePath")) {
                    filePath = data.getStringExtra("filePath")
                    GlideApp.with(baseContext)
                        .load(filePath)
                        .centerCrop()
                        .into(iv_prv)
                }
            } else if (requestCode == IMAGE_EDIT) {
                if (data!!.hasExtra("ProcessImage")) {
                    filePath = data.getStringExtra("ProcessImage")
                    GlideApp.with(baseContext)
                        .load(filePath)
                        .centerCrop()
                        .into(iv_prv)
                }
            } else if (requestCode == REQUESTCODE_CONNECT_SUCCESS) {
                ARouter.getInstance().build("/cp2/CP2PrintActivity")
                    .withSerializable("filePath", tmpFile).navigation()
            }
        }
    }

    // Frees the last print bitmap. The isRecycled check avoids recycling it twice.
    override fun onDestroy() {
        if (null != lomoBitmap && !lomoBitmap!!.isRecycled) {
            lomoBitmap!!.recycle()
        }
        super.onDestroy()
    }
}
