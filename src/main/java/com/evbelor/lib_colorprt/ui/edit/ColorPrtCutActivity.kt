/*
 * Lets the user crop one image to a width-by-height aspect ratio and returns the saved crop's path
 * as the "filePath" result extra. initView sets up the uCrop view and calls rotatePic. On an io
 * thread, rotatePic pads the source with a white border via getCutResourcePath, turns it upright
 * and portrait, saves that copy and loads it into the crop view on the main thread. The top bar's
 * confirm button crops, saves as PNG and finishes with RESULT_OK. mBitmap and disposable are
 * shared between the worker and onDestroy.
 */
package com.evbelor.lib_colorprt.ui.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.qmuiteam.qmui.widget.QMUITopBar
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.UCropView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * @ClassName ColorPrtCutActivity
 */
@Route(path = "/colorprt/ColorPrtCutActivity")
class ColorPrtCutActivity : BaseActivity() {

    /**
     * Source image path from the launching intent; rotatePic later replaces it with the upright
     * copy's path.
     */
    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    /**
     * Width and height stay 0 if not passed; they set the crop aspect ratio and the size used by
     * the fallback decodes.
     */
    @Autowired(name = "width")
    @JvmField
    var width = 0

    @Autowired(name = "height")
    @JvmField
    var height = 0

    /**
     * Decoded and possibly rotated image, written on the io thread by rotatePic.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Subscription of the rotatePic work; onDestroy uses its state to decide whether mBitmap may
     * be recycled.
     */
    var disposable: Disposable? = null
    lateinit var mGestureCropImageView: GestureCropImageView
    override fun getContentView(): Int {
        return R.layout.colorprt_activity_cut
    }

    override fun initData() {

    }

    fun initTopBar() {
        com.jaeger.library.StatusBarUtil.setColor(
            this, ContextCompat.getColor(
                this, R.color.colorprt_app_bg_cut
            ), 0
        )
        com.jaeger.library.StatusBarUtil.setDarkMode(this)
        findViewById<QMUITopBar>(R.id.topbar).setBackgroundColor(ContextCompat.getColor(baseContext, R.color.colorprt_app_bg_cut))

        // Close finishes without setting a result, so the caller receives RESULT_CANCELED.
        findViewById<QMUITopBar>(R.id.topbar)!!.addLeftImageButton(R.drawable.nav_btn_close, R.id.colorprt_tabbar_btn_back).setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topbar)!!.addRightImageButton(R.drawable.nav_btn_ok, R.id.colorprt_tabbar_btn_next).setOnClickListener {
            showProgress(R.string.colorprt_loading)
            // uCrop writes the crop to the output Uri given in setImageUri, which is the outPath
            // built in rotatePic.
            mGestureCropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, object : BitmapCropCallback {
                override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                    // The written file's absolute path goes back to the caller under "filePath".
                    val outPath: String = UriUtils.uri2File(resultUri).absolutePath
                    LogUtils.i("outPath == $outPath")
                    val intent = Intent()
                    intent.putExtra("filePath", outPath)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // On failure only the progress is hidden; the screen stays open so the user can
                // try again.
                override fun onCropFailure(t: Throwable) {
                    dismissProgress()
                }
            })
        }
    }


    override fun initView() {
        initTopBar()
        findViewById<AppCompatImageView>(R.id.iv_rotate).setOnClickListener {
            val rotation = mGestureCropImageView.rotation
            mGestureCropImageView.postRotate(rotation + 90F)
            mGestureCropImageView.setImageToWrapCropBounds()
        }

        mGestureCropImageView = findViewById<UCropView>(R.id.ucropview).cropImageView
        //禁止旋转
        mGestureCropImageView.setRotateEnabled(false)
        // For example, width 600 and height 900 give a ratio of about 0.667.
        mGestureCropImageView.setTargetAspectRatio(width * 1.0f / (height * 1.0f))
        mGestureCropImageView.setImageToWrapCropBounds(false)
        // Cropped output larger than 1232 by 1786 pixels is scaled down to fit within these
        // bounds.
        mGestureCropImageView.setMaxResultImageSizeX(1232)
        mGestureCropImageView.setMaxResultImageSizeY(1786)
        // Requires filePath to have been supplied; a null throws here.
        rotatePic(filePath!!)
    }

    override fun onDestroy() {
        // While rotatePic's worker still runs it may be using mBitmap, so the bitmap is recycled
        // only once the worker has ended (its result delivered, which disposes the subscription).
        if (disposable?.isDisposed != false && null != mBitmap && !mBitmap!!.isRecycled) {
            mBitmap?.recycle()
            mBitmap = null
        }
        disposable?.dispose()
        super.onDestroy()
    }

    private fun getCutResourcePath(srcPath: String): String {
        // The padded copy is stored under a name derived from srcPath. When that file exists, the
        // earlier result is reused without redrawing.
        val cutResPath = Utils.getApp().getExternalFilesDir(null).toString() + "/cutRes_" + FileUtils.getFileNameNoExtension(srcPath) + ".jpg"
        if (FileUtils.isFileExists(cutResPath)) {
            return cutResPath
        }
        //边缘扩充
        val tmp = try {
            ImageUtils.getBitmap(srcPath)
        } catch (e: Exception) {
            try {
                ImageUtils.getBitmap(srcPath, width, height)
            } catch (ee: Exception) {
                return srcPath
            }
        }
        try {
            // The canvas is 1.5 times the source on each side. For example, 1000 by 800 gives 1500
            // by 1200.
            val bitmap: Bitmap = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    // The overload that takes a hasAlpha flag exists only from API 26 (O).
                    Bitmap.createBitmap((tmp.width * 1.5).toInt(), (tmp.height * 1.5).toInt(), Bitmap.Config.RGB_565, true)
                }
                else -> {
                    Bitmap.createBitmap((tmp.width * 1.5).toInt(), (tmp.height * 1.5).toInt(), Bitmap.Config.RGB_565)
                }
            }
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            // Drawing at a quarter of the size centres the image. For 1000 by 800 it lands at
            // (250, 200), leaving a white band of that width on every edge.
            canvas.drawBitmap(tmp, tmp.width / 4f, tmp.height / 4f, null)
            // The trailing true tells the library to recycle the padded bitmap after writing. A
            // failed save falls back to the unpadded source.
            return if (ImageUtils.save(bitmap, cutResPath, Bitmap.CompressFormat.JPEG, true)) {
                cutResPath
            } else {
                srcPath
            }
        } catch (e: Exception) {

        }
        // Reached only when creating, drawing or saving the padded bitmap threw.
        return srcPath
    }

    private var rotatedPath: String? = null

    private fun rotatePic(srcPath: String) {
        showProgress()
        // The image work runs on an io thread; the crop view is updated on the main thread.
        disposable = Observable.create<String> { emitter ->
            val cutResPath = getCutResourcePath(srcPath)
            val degree = ImageUtils.getRotateDegree(cutResPath)
            //用长边拼接短边放图
            val bitmap = try {
                ImageUtils.getBitmap(cutResPath)
            } catch (e: Exception) {
                ImageUtils.getBitmap(cutResPath, width, height)
            }

            mBitmap = bitmap
            // Only a timestamped name is built here; this is the file uCrop later writes the crop
            // into.
            val outPath = "${Utils.getApp().getExternalFilesDir(null)!!}/cut_${System.currentTimeMillis()}.jpg"
            // The EXIF rotation is applied first, so later width and height checks see the
            // displayed orientation.
            if (degree > 0) {
                mBitmap = ImageUtils.rotate(mBitmap!!, degree, mBitmap!!.width / 2f, mBitmap!!.height / 2f)
            }
            // Landscape images are turned 90 degrees so they are always portrait. For example,
            // 1500 by 1200 becomes 1200 by 1500.
            if (mBitmap!!.width > mBitmap!!.height) {
                mBitmap = ImageUtils.rotate(mBitmap!!, 90, mBitmap!!.width / 2f, mBitmap!!.height / 2f)
            }
            rotatedPath = "${Utils.getApp().getExternalFilesDir(null)!!}/rotate_${System.currentTimeMillis()}.jpg"
            ImageUtils.save(mBitmap, rotatedPath, Bitmap.CompressFormat.JPEG)
            // The crop view then loads this saved upright copy instead of the original source.
            filePath = rotatedPath

            emitter.onNext(outPath)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resultPath ->
                try {
                    // If the crop view cannot load the image, only a toast is shown; the progress
                    // is hidden on completion.
                    mGestureCropImageView.setImageUri(Uri.fromFile(File(filePath)), Uri.fromFile(File(resultPath)), true)
                } catch (e: Exception) {
                    ToastUtils.showShort(R.string.colorprt_processed_fail)
                }
            }, {
                // A source that cannot be read ends here: the progress is hidden as on completion.
                dismissProgress()
            }, {
                // Completion comes after onNext, so the progress stays visible until the image has
                // been handed to the crop view.
                dismissProgress()
            })
    }

}
