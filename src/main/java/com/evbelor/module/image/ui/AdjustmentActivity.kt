/*
 * Loads an image file on a background thread, turns landscape images upright, shows it through
 * GPUImage on a GL texture view, and lets five attributes be tuned with one shared seek bar.
 * attrMap holds a progress value for each attribute, and selectedAttr picks which one the seek bar
 * edits. Every change rebuilds a filter group from all five values and applies it to the preview.
 * Saving renders the same group onto the held bitmap with a separate GPUImage, writes a JPEG to
 * the external cache, and returns its path as the activity result.
 */
package com.evbelor.module.image.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.module.image.R
import com.evbelor.module.image.widget.MidSeekBar

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

import com.jaeger.library.StatusBarUtil

import java.io.File
import java.util.UUID

import jp.co.cyberagent.android.gpuimage.GLTextureView
import jp.co.cyberagent.android.gpuimage.GPUImage

import kotlin.concurrent.thread

/**
 * 调整图片属性
 */
@Route(path = "/Image/AdjustView")
class AdjustmentActivity : BaseActivity() {
    /**
     * Injected by ARouter under the key "SourcePath"; when it is null, initView closes the screen.
     */
    @Autowired(name = "SourcePath")
    @JvmField
    var sourcePath: String? = null

    /**
     * When true, the card view keeps its current width and takes a height matching the loaded
     * bitmap's aspect ratio.
     */
    @Autowired(name = "KeepSize")
    @JvmField
    var keepSize: Boolean = false

    /**
     * Decoded and possibly rotated image; the loading thread writes it and save reads it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Created in initView only after the source path check passes.
     */
    private lateinit var gpuImage: GPUImage

    /**
     * Progress per attribute, keyed 1 to 5 in the order saturation, contrast, brightness, sharpen
     * and colour temperature; 0 maps to each filter's neutral default.
     */
    private val attrMap: ArrayMap<Int, Int> by lazy {
        ArrayMap<Int, Int>(5).apply {
            put(1, 0) //饱和度
            put(2, 0) //对比度
            put(3, 0) //明度
            put(4, 0) //锐化
            put(5, 0) //色温
        }
    }

    /**
     * attrMap key that the seek bar currently edits; the value 1 starts the screen on saturation.
     */
    private var selectedAttr = 1


    override fun getContentView(): Int = R.layout.image_activity_adjustment

    override fun initView() {
        //状态栏颜色
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.imageBarColor), 0)
        StatusBarUtil.setLightMode(this)

        // Returning here skips creating gpuImage and attaching the seek bar listener.
        if (sourcePath == null) {
            onBackPressed()
            return
        }

        gpuImage = GPUImage(this)
        gpuImage.setGLTextureView(findViewById<GLTextureView>(R.id.surfaceView))
        gpuImage.setBackgroundColor(
            255f,
            255f,
            255f
        )

        //刷新界面
        fun refreshBitmap(bitmap: Bitmap?) {
            if (keepSize && bitmap != null) {
                findViewById<CardView>(R.id.cardView).also {
                    // The measured width is pinned and the height scaled by the bitmap's ratio,
                    // e.g. width 1000 with a 1080x1920 bitmap gives 1000 * 1920/1080 = 1777.
                    it.layoutParams.width = it.width
                    it.layoutParams.height =
                        (it.width.toFloat() * (bitmap.height.toFloat() / bitmap.width.toFloat())).toInt()
                    // Assigning the same params object back makes the view request a new layout,
                    // so the mutated width and height take effect.
                    it.layoutParams = it.layoutParams
                }
            }
            dismissProgress()
        }

        showProgress()
        thread {
            //处理图片
            bitmap = BitmapFactory.decodeFile(sourcePath!!)
            // A file that is not a readable image is reported, and the screen closes as without a source.
            if (bitmap == null) {
                runOnUiThread {
                    dismissProgress()
                    ToastUtils.showShort(resources.getString(R.string.load_error) + sourcePath)
                    onBackPressed()
                }
                return@thread
            }

            // Landscape images are rotated 90 degrees about their centre, so the preview and the
            // saved result are portrait; square images are left as they are.
            if (bitmap!!.width > bitmap!!.height)
                bitmap =
                    ImageUtils.rotate(bitmap, 90, bitmap!!.width / 2f, bitmap!!.height / 2f)

            gpuImage.setImage(
                bitmap
            )

            //刷新界面
            runOnUiThread {
                refreshBitmap(bitmap)
            }
        }

        // Fills every label and selects the saturation row before any progress change arrives.
        updateAttrViews()

        findViewById<MidSeekBar>(R.id.seekBar).setOnProgressChangedListener(object : MidSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(progress: Int) {
                // Only the selected attribute's value changes, but the whole group is rebuilt, so
                // all five adjustments stay applied together.
                attrMap[selectedAttr] = progress
                when (selectedAttr) {
                    1 -> findViewById<TextView>(R.id.tvSaturationProgress).text =
                        progress.toString()

                    2 -> findViewById<TextView>(R.id.tvContrasProgress).text =
                        progress.toString()

                    3 -> findViewById<TextView>(R.id.tvBrightnessProgress).text =
                        progress.toString()

                    4 -> findViewById<TextView>(R.id.tvSharpenProgress).text =
                        progress.toString()

                    5 -> findViewById<TextView>(R.id.tvColorTemperatureProgress).text =
                        progress.toString()
                }
                gpuImage.setFilter(createFilterGroup())
            }
        })
    }

    /**
     * 映射调整到属性范围
     *
     * @param progress 当前进度
     * @param min 最小值
     * @param max 最大值
     * @param default 默认值
     */
    private fun mapAdjustValue(progress: Int, min: Float, max: Float, default: Float): Float {
        // Piecewise linear mapping, so the two halves can have different scales: progress 100
        // reaches max and -100 reaches min. For colour temperature, 50 gives 5000 + 0.5 * 5500 =
        // 7750, and -50 gives 5000 - 0.5 * 3000 = 3500.
        return when {
            progress > 0 -> default + (progress / 100f) * (max - default)
            progress < 0 -> default + (progress / 100f) * (default - min)
            else -> default
        }
    }


    /**
     * 根据属性的值创建滤镜组
     */
    private fun createFilterGroup(): GPUImageFilterGroup {
        // Filters run in the fixed order saturation, contrast, brightness, sharpen, white balance;
        // the white balance tint is held at 0. The !! reads rely on keys 1 to 5 always being
        // present in attrMap.
        return GPUImageFilterGroup(
            listOf<GPUImageFilter>(
                //饱和度
                GPUImageSaturationFilter(
                    mapAdjustValue(
                        attrMap[1]!!,
                        min = 0f,
                        max = 2f,
                        default = 1f
                    )
                ),
                //对比度
                GPUImageContrastFilter(
                    mapAdjustValue(
                        attrMap[2]!!,
                        min = 0.5f,
                        max = 4f,
                        default = 1f
                    )
                ),
                //明度
                GPUImageBrightnessFilter(
                    mapAdjustValue(
                        attrMap[3]!!,
                        min = -0.5f,
                        max = 0.5f,
                        default = 0f
                    )
                ),
                //锐化
                GPUImageSharpenFilter(
                    mapAdjustValue(
                        attrMap[4]!!,
                        min = -4f,
                        max = 4f,
                        default = 0f
                    )
                ),
                //色温
                GPUImageWhiteBalanceFilter(
                    mapAdjustValue(
                        attrMap[5]!!,
                        min = 2000f,
                        max = 10500f,
                        default = 5000f
                    ),
                    0f
                )
            )
        )
    }

    /**
     * Syncs the seek bar to the stored value of the selected attribute, refreshes all five labels,
     * and marks only the selected row.
     */
    private fun updateAttrViews() {
        findViewById<MidSeekBar>(R.id.seekBar).setProgressValue(attrMap[selectedAttr]!!)
        findViewById<TextView>(R.id.tvSaturationProgress).text = attrMap[1].toString()
        findViewById<TextView>(R.id.tvContrasProgress).text = attrMap[2].toString()
        findViewById<TextView>(R.id.tvBrightnessProgress).text = attrMap[3].toString()
        findViewById<TextView>(R.id.tvSharpenProgress).text = attrMap[4].toString()
        findViewById<TextView>(R.id.tvColorTemperatureProgress).text = attrMap[5].toString()
        //饱和度
        findViewById<LinearLayout>(R.id.tvSaturation).setSelected(selectedAttr == 1)
        //对比度
        findViewById<LinearLayout>(R.id.tvContras).setSelected(selectedAttr == 2)
        //明度
        findViewById<LinearLayout>(R.id.tvBrightness).setSelected(selectedAttr == 3)
        //锐化
        findViewById<LinearLayout>(R.id.tvSharpen).setSelected(selectedAttr == 4)
        //色温
        findViewById<LinearLayout>(R.id.tvColorTemperature).setSelected(selectedAttr == 5)
    }

    /**
     * Runs off the main thread, so the progress dialog and the result handling are posted back to
     * the UI thread.
     */
    fun save(view: View?) {
        //处理图片
        thread {
            runOnUiThread {
                showProgress(R.string.image_adjusting)
            }

            // Output goes to a "Process" folder under external cache, created on first use.
            val processPath = File(externalCacheDir, "Process")
            if (!processPath.exists())
                processPath.mkdirs()

            // A separate GPUImage renders off screen, so the preview's instance is untouched while
            // the current settings are applied to the full bitmap.
            val gpuImage = GPUImage(this@AdjustmentActivity)
            gpuImage.setFilter(createFilterGroup())
            // A random UUID name, without extension, means each save writes a new file instead of
            // overwriting an earlier result.
            val cacheFile = File(processPath, UUID.randomUUID().toString())
            ImageUtils.save(
                gpuImage.getBitmapWithFilterApplied(bitmap),
                cacheFile, //保存为新文件
                Bitmap.CompressFormat.JPEG,
                true
            )
            // The caller receives the JPEG's absolute path under "ProcessImage" with RESULT_OK
            // before the screen closes.
            runOnUiThread {
                dismissProgress()
                val data = Intent()
                data.putExtra("ProcessImage", cacheFile.absolutePath)
                setResult(RESULT_OK, data)
                onBackPressed()
            }
        }
    }

    /**
     * Leaves without setting a result.
     */
    fun back(view: View?) {
        onBackPressed()
    }


    /**
     * All loading happens in initView.
     */
    override fun initData() {
    }

    /**
     * The five select handlers differ only in the key they store, which must match the attrMap key
     * and the listener's when branch for that attribute.
     */
    fun selectColorTemperature(view: View) {
        selectedAttr = 5
        updateAttrViews()
    }

    fun selectLuminance(view: View) {
        selectedAttr = 3
        updateAttrViews()
    }

    fun selectSaturation(view: View) {
        selectedAttr = 1
        updateAttrViews()
    }

    fun selectContras(view: View) {
        selectedAttr = 2
        updateAttrViews()
    }

    fun selectSharpen(view: View) {
        selectedAttr = 4
        updateAttrViews()
    }
}
