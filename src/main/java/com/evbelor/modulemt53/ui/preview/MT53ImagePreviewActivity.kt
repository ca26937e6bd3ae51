/*
 * Shows an image as a print preview and routes it through ARouter to filter, cut, edit and print
 * screens. filePath is the single current image. It starts from the launch extras, or from the URI
 * of an ACTION_SEND image share. Each successful cut, filter or edit result replaces it and
 * redraws iv_prv. The first draw and the edit result both correct EXIF rotation with the same
 * landscape rule. Print shows a one-time guide on the first press and opens the connect screen on
 * later presses.
 */
package com.evbelor.modulemt53.ui.preview

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.app.GlideApp
import com.evbelor.lib_colorprt.utils.BitmapUtil
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.lib_colorprt.widget.RotateTransformation
import com.evbelor.modulemt53.R

import kotlinx.android.synthetic.main.modulemt53_activity_image_preview.*

import com.jaeger.library.StatusBarUtil

import utils.UriUtil

@Route(path = "/mt53/mt53ImagePreviewActivity")
class MT53ImagePreviewActivity : BaseActivity(){

    @Autowired(name= "filePath")
    @JvmField
    var filePath: String? = null

    private var bitmap: Bitmap? = null
    private var selectedPath: String? = null

    /**
     * These codes tell onActivityResult which screen returned; cut and filter share one branch.
     */
    private val cutRequestCode = 1001
    private val filterRequestCode = 1002
    private val editRequestCode = 1003
    private val printRequestCode = 1011

    /**
     * Set to 640 by 960 in initView and sent to the cut screen as its width and height.
     */
    private var imageWidth = 0
    private var imageHeight = 0

    override fun getContentView(): Int {
        return R.layout.modulemt53_activity_image_preview
    }

    /**
     * handleSendIntent may first replace filePath from a shared image, then the preview is drawn.
     */
    override fun initData() {
        // Must run before setUpImagePrv, so that a shared image's path is the one loaded.
        handleSendIntent()

        setUpImagePrv()
    }

    override fun initView() {
        initTopBar()

        imageWidth = 640
        imageHeight = 960

        layout_filter.setOnClickListener { onFilterClick(it) }
        layout_cut.setOnClickListener { onCutClick(it) }
        layout_edit.setOnClickListener { onEditClick(it) }

        tv_size.text = ColorPrintUtil.getImgSize(50, 76)
    }

    fun initTopBar() {
        StatusBarUtil.setColor(
            this,
            ContextCompat.getColor(this, R.color.app_title_bar_color),
            0
        );

        StatusBarUtil.setLightMode(this)

        topbar.setTitle(R.string.modulemt53_print_preview)

        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back)
            .setOnClickListener({ v -> onBackClick(v) });

        topbar.addRightImageButton(R.drawable.nav_btn_print, R.id.modulemt53_tabbar_btn_print)
            .setOnClickListener({ v -> onPrintClick(v) });
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onPrintClick(view: View) {
        // The flag defaults to true, so the first press only shows the guide and stores false;
        // later presses open the connect screen.
        if(SPUtils.getInstance().getBoolean("mt53_print_preview", true)) {
            val builder = NewbieGuide.with(this).setLabel("print_preview") //必须指定页面的唯一ID

            builder.addGuidePage(//添加第一步骤页面
                GuidePage.newInstance()
                    .addHighLight(findViewById<View>(R.id.modulemt53_tabbar_btn_print), HighLight.Shape.RECTANGLE)
                    .setLayoutRes(R.layout.modulemt53_view_guide_print_preview)
            )

            builder.show()

            SPUtils.getInstance().put("mt53_print_preview", false)
        }else {
            // selectedPath keeps the path sent to printing, which the print-result branch
            // forwards.
            selectedPath = filePath
            ARouter.getInstance().build("/mt53/MT53ConnectActivity")
                .withSerializable("filePath", selectedPath)
                .navigation()
        }
    }

    private fun onFilterClick(view: View) {
        ARouter.getInstance().build("/colorprt/ColorPrtFilterActivity")
            .withString("filePath", filePath)
            .navigation(this, filterRequestCode)
    }

    private fun onCutClick(view: View) {
        ARouter.getInstance().build("/colorprt/ColorPrtCutActivity")
            .withString("filePath", filePath)
            .withInt("width", imageWidth)
            .withInt("height", imageHeight)
            .navigation(this, cutRequestCode)
    }

    private fun onEditClick(view: View) {
        ARouter.getInstance().build("/Image/AdjustView")
            .withString("SourcePath", filePath)
            .navigation(this, editRequestCode)
    }

    private fun handleSendIntent() {
        val action = intent.action
        val type = intent.type
        // Only ACTION_SEND with an image MIME type is handled; other launches keep the injected
        // filePath.
        if (Intent.ACTION_SEND == action && type != null) {
            if (type.startsWith("image/")) {
                val imageUri = intent
                    .getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                filePath = UriUtil.uriToPath(this, imageUri)

                ColorPrintUtil.saveType(ColorPrintUtil.MT53)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored and keep the current image.
        if (resultCode == RESULT_OK) {
            if( (requestCode == cutRequestCode)
                || (requestCode == filterRequestCode)){
                // data is asserted non-null; a result without a "filePath" extra leaves the image
                // unchanged.
                if(data!!.hasExtra("filePath")) {
                    filePath = data.getStringExtra("filePath")
                    GlideApp.with(baseContext).load(filePath)
                        .centerCrop()
                        .into(iv_prv)
                }
            }else if (requestCode == editRequestCode) {
                // Caches are skipped so that a reused path still reloads.
                if(data!!.hasExtra("ProcessImage")) {
                    filePath = data.getStringExtra("ProcessImage")
                    val options = RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                    val size: android.graphics.BitmapFactory.Options = BitmapUtil.getImageWidthHeight(filePath)
                    // Negative degrees clamp to 0. For landscape files the angle shifts by 90: 0
                    // becomes 90, 90 becomes 0, and 270 becomes 180. Only a positive result adds a
                    // rotation.
                    var angle: Float = ImageUtils.getRotateDegree(filePath).coerceAtLeast(0).toFloat()
                    if (size.outWidth > size.outHeight) {
                        angle = if (angle > 0) angle - 90 else angle + 90
                    }

                    if (angle > 0) {
                        val transform = RotateTransformation(
                            baseContext,
                            angle
                        )
                        options.transform(transform)
                    }
                    GlideApp.with(baseContext).load(filePath)
                        .centerCrop()
                        .apply(options)
                        .into(iv_prv)
                }
            }else if (requestCode == printRequestCode) {
                // Forwards the path stored in selectedPath to the print screen.
                ARouter.getInstance().build("/mt53/MT53PrintActivity")
                    .withSerializable("filePath", selectedPath)
                    .navigation()
            }
        }
    }

    override fun onDestroy() {
        // Recycles only once, before the superclass teardown.
        if( (bitmap != null) && (!bitmap!!.isRecycled()) ) {
            bitmap!!.recycle()
        }

        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    fun setUpImagePrv() {
        val options = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
        // Same rule as the edit branch: a portrait file with no EXIF rotation is shown unrotated.
        val size: android.graphics.BitmapFactory.Options = BitmapUtil.getImageWidthHeight(filePath)
        var angle: Float = ImageUtils.getRotateDegree(filePath).coerceAtLeast(0).toFloat()
        if (size.outWidth > size.outHeight) {
            angle = if (angle > 0) angle - 90 else angle + 90
        }

        if (angle > 0) {
            val transform = RotateTransformation(
                baseContext,
                angle
            )
            options.transform(transform)
        }

        // Glide receives the bitmap returned by ImageUtils.getBitmap, not the file path.
        val previewBitmap = ImageUtils.getBitmap(filePath, 1232, 1786)
        // The decode is capped at 1232 by 1786, and the crop and rotation options apply to that
        // bitmap.
        Glide.with(baseContext).load(previewBitmap)
            .apply(options)
            .into(iv_prv)
    }
}
