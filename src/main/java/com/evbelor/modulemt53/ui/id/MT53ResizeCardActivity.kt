/*
 * Shows a photo under a card-shaped mask and lets the user pan and zoom it in a uCrop gesture view
 * whose crop area matches the SelectSize aspect ratio. ARouter fills filePath and selectSize
 * before initView runs. initTopBar copies the ratio and mask from selectSize, or closes the screen
 * if it is missing. prepareImage pads the source onto a white canvas so the photo can move inside
 * the frame. OK crops into outputPath and opens the card preview.
 */
package com.evbelor.modulemt53.ui.id

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import com.evbelor.base.base.BaseActivity
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.data.model.SelectSize
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

import download.StoragePaths

import kotlinx.android.synthetic.main.modulemt53_activity_resize_card.*

import com.jaeger.library.StatusBarUtil

import utils.UriUtil

@Route(path = "/mt53/MT53ResizeCardActivity")
class MT53ResizeCardActivity : BaseActivity() {

    /**
     * initView replaces this with the padded copy from prepareImage and requires it to be
     * non-null.
     */
    @Autowired(name= "filePath")
    @JvmField
    var filePath: String? = null

    @Autowired(name= "selectsize")
    @JvmField
    var selectSize: SelectSize? = null

    lateinit var mGestureCropImageView: GestureCropImageView
    lateinit var mOverlayView: OverlayView

    var maskImageRes:Int = 0
    var aspectRatio: Float = 0f
    /**
     * The name includes the current time in milliseconds, so each visit writes a new file.
     */
    var outputPath: String? = null

    override fun getContentView(): Int {
        return R.layout.modulemt53_activity_resize_card
    }

    override fun initData() {
    }

    fun initTopBar() {
        StatusBarUtil.setColor(
            this,
            ContextCompat.getColor(this, R.color.app_title_bar_color),
            0
        );

        StatusBarUtil.setLightMode(this)

        // finish only schedules closing, so the return here and the matching check in initView
        // stop the rest from running.
        if (selectSize == null) {
            ToastUtils.showShort(R.string.modulemt53_fail_get_correct_size)
            finish()
            return
        }

        topbar.setTitle(selectSize?.let { selectSize!!.title })
        // The result is assigned to a Float, so there is no integer truncation: a 35 by 45 size
        // gives about 0.778, a crop area narrower than tall.
        aspectRatio = selectSize!!.width / selectSize!!.height
        maskImageRes = selectSize!!.cropImage

        topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back)
            .setOnClickListener({ v -> onBackClick(v) })
    }

    override fun initView() {
        // Must run first, because it sets aspectRatio and maskImageRes and handles a missing
        // selectSize.
        initTopBar()
        if (selectSize == null) return
        iv_mask.setImageResource(maskImageRes)

        mGestureCropImageView = findViewById<UCropView>(R.id.iv_card).cropImageView
        mOverlayView = findViewById<UCropView>(R.id.iv_card).overlayView
        // The uCrop overlay is hidden; the visible frame is iv_mask, and the crop area comes from
        // the view size set in the layout listener.
        mOverlayView.setShowCropGrid(false)
        mOverlayView.isEnabled = false
        mOverlayView.setTargetAspectRatio(aspectRatio)
        mOverlayView.visibility = View.GONE

        mGestureCropImageView.isRotateEnabled = false
        mGestureCropImageView.setTargetAspectRatio(aspectRatio)
        mGestureCropImageView.setCropToPadding(false)

        // Padding is done before the URI goes to uCrop, so the crop view loads the white-bordered
        // copy.
        filePath = prepareImage(filePath!!)
        outputPath = StoragePaths.getPicDir() + "/mt53_idcard_" + System.currentTimeMillis() + ".jpg"

        try {
            showProgress(R.string.loading)

            mGestureCropImageView.setTransformImageListener(object :
                TransformImageView.TransformImageListener {
                override fun onRotate(currentAngle: Float) {}

                override fun onScale(currentScale: Float) {}

                override fun onLoadComplete() {
                    dismissProgress()
                }

                override fun onLoadFailure(e: Exception) {
                    e.printStackTrace()
                    dismissProgress()
                }
            })

            // outputPath is the destination for cropAndSaveImage, and onOkClick forwards the same
            // path.
            mGestureCropImageView.setImageUri(UriUtil.pathToUri(filePath), UriUtil.pathToUri(outputPath), true)
        } catch (e: Exception) {
            dismissProgress()
        }

        // Size the crop view to the mask's height once the mask has been laid out
        iv_mask.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on first call so sizing runs once; iv_mask.height is 0 until layout.
                iv_mask.viewTreeObserver.removeGlobalOnLayoutListener(this)

                val params = mGestureCropImageView.layoutParams as FrameLayout.LayoutParams
                // A 900 px mask at ratio 0.75 gives a centred 675 by 900 view and the same crop
                // rectangle.
                params.width = (iv_mask.height * aspectRatio).toInt()
                params.height = iv_mask.height
                params.gravity = Gravity.CENTER
                mGestureCropImageView.layoutParams = params
                mGestureCropImageView.setPadding(0, 0, 0, 0)
                mGestureCropImageView.setCropRect(RectF(
                    0f, 0f,
                    params.width.toFloat(),
                    params.height.toFloat()
                ))
            }
        })

        btn_ok.setOnClickListener { onOkClick(it) }
    }

    // Places the image on a white canvas 1.5 times its size and caches the result
    fun prepareImage(filePath: String): String {
        // dstPath is derived from filePath. When that file exists, the earlier result is reused
        // without redrawing.
        val dstPath = Utils.getApp().getExternalFilesDir(null)
            .toString() + "/resId_" + FileUtils.getFileName(filePath)
        // The cache name uses only the source file name, so same-named files in different folders
        // share one copy.
        if(FileUtils.isFileExists(dstPath)) {
            return dstPath
        }

        var bitmap: Bitmap?
        try {
            // If the full decode throws, a 640 by 960 decode is tried; if that throws too, the
            // original path is returned.
            bitmap = ImageUtils.getBitmap(filePath)
        }catch (e:Exception) {
            try {
                bitmap = ImageUtils.getBitmap(filePath, 640, 960)
            }catch (e:Exception) {
                return filePath
            }
        }

        try {
            // A null bitmap from decoding makes bitmap!! throw here, and the final catch returns
            // the original path.
            var angle: Float = ImageUtils.getRotateDegree(filePath).toFloat()
            if(angle > 0) {
                bitmap = ImageUtils.rotate(bitmap!!, angle.toInt(), bitmap.width/2f, bitmap.height/2f)
            }

            // Both branches build an RGB_565 bitmap 1.5 times the source, so 800 by 600 becomes
            // 1200 by 900.
            val resizeBmp: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bitmap.createBitmap(
                    (bitmap!!.width * 1.5).toInt(),
                    (bitmap.height * 1.5).toInt(), Bitmap.Config.RGB_565, true
                )
            } else {
                Bitmap.createBitmap(
                    (bitmap!!.width * 1.5).toInt(),
                    (bitmap.height * 1.5).toInt(), Bitmap.Config.RGB_565
                )
            }

            val canvas = Canvas(resizeBmp)
            canvas.drawColor(Color.WHITE)
            // A quarter-size offset centres it: (1.5w - w) / 2 = w/4, placing 800 by 600 at (200,
            // 150).
            canvas.drawBitmap(
                bitmap,
                bitmap.width / 4f, bitmap.height / 4f, null
            )

            var ok = ImageUtils.save(
                resizeBmp,
                dstPath,
                Bitmap.CompressFormat.JPEG, true
            )

            // A failed save or any exception falls back to the unpadded source path.
            if(ok) {
                return dstPath
            }
        }catch (e:Exception){}

        return filePath
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onOkClick(view: View) {
        mGestureCropImageView.cropAndSaveImage(
            Bitmap.CompressFormat.JPEG, 100,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                    imageWidth: Int,
                    imageHeight: Int
                ) {
                    // This activity is not finished, so back returns here from the preview.
                    ARouter.getInstance().build("/mt53/MT53CardPreviewActivity")
                        .withString("filePath", outputPath)
                        .withSerializable("selectsize", selectSize)
                        .navigation()
                }

                override fun onCropFailure(t: Throwable) {
                    ToastUtils.showShort("crop error")
                }
            })
    }
}
