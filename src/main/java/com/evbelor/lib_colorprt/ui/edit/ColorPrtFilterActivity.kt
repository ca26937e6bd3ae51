/*
 * Shows a picture with a choice of colour filters and returns the filtered result to the caller.
 * After the top bar is set up, initFilters builds the filter list and binds a horizontal list
 * whose rows line up by index with that filter list. Once the window has laid out, it loads the
 * picture from filePath into the GPU view and renders one thumbnail per filter. Tapping a row
 * switches the live filter, and the confirm button captures the view on a background thread, saves
 * it as a JPEG and finishes with the saved path. onDestroy disposes the save and recycles the
 * bitmaps.
 */
package com.evbelor.lib_colorprt.ui.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.app.GlideApp
import com.evbelor.lib_colorprt.widget.filter.MagicEarlyBirdFilter
import com.evbelor.lib_colorprt.widget.filter.MagicHefeFilter
import com.evbelor.lib_colorprt.widget.filter.MagicHudsonFilter
import com.evbelor.lib_colorprt.widget.filter.MagicInkwellFilter
import com.evbelor.lib_colorprt.widget.filter.MagicKevinFilter
import com.evbelor.lib_colorprt.widget.filter.MagicParams
import com.evbelor.lib_colorprt.widget.filter.MagicToasterFilter
import com.evbelor.lib_colorprt.widget.filter.MagicValenciaFilter
import com.evbelor.lib_colorprt.widget.filter.MagicXproIIFilter

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlinx.android.synthetic.main.colorprt_activity_image_filter.*

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 图像滤镜编辑
 */
@Route(path = "/colorprt/ColorPrtFilterActivity")
class ColorPrtFilterActivity : BaseActivity() {
    /**
     * Holds the filtered thumbnails, appended as each one is delivered; convert shows entry i for
     * row i.
     */
    private val bitmapList = ArrayList<Bitmap>()
    /**
     * Keeps the same order as the FilterItem values, because a clicked row's position indexes this
     * list directly.
     */
    private val filters = ArrayList<GPUImageFilter>()
    private var mGPUImageFilter: GPUImageFilter? = null
    /**
     * Row view that is currently highlighted, so the next click can clear its background.
     */
    private var lastView: View? = null
    @JvmField
    @Autowired(name = "filePath")
    var filePath: String? = null
    @JvmField
    @Autowired(name = "keepSize")
    var keepSize = false
    /**
     * Full picture shown in the GPU view; the save step replaces it with the captured result.
     */
    var bitmap: Bitmap? = null
    /**
     * Source picture for the thumbnails, kept apart from bitmap and recycled separately in
     * onDestroy.
     */
    var tmpBitmap: Bitmap? = null
    var disposable: Disposable? = null
    lateinit var adapter: BaseQuickAdapter<FilterItem, BaseViewHolder>

    override fun getContentView(): Int {
        return R.layout.colorprt_activity_image_filter
    }

    override fun initData() {
    }

    fun initFilters() {
        // Set before any Magic filter is created, and cleared again in onDestroy.
        MagicParams.context = this
        // 添加滤镜效果
        filters.add(GPUImageFilter())
        filters.add(MagicHudsonFilter())
        filters.add(MagicInkwellFilter())
        filters.add(MagicEarlyBirdFilter())
        filters.add(MagicHefeFilter())
        filters.add(MagicKevinFilter())
        filters.add(MagicToasterFilter())
        filters.add(MagicValenciaFilter())
        filters.add(MagicXproIIFilter())

        adapter = object : BaseQuickAdapter<FilterItem, BaseViewHolder>(R.layout.colorprt_item_filter,
                FilterItem.values().toList()) {
            public override fun convert(helper: BaseViewHolder, item: FilterItem) {
                helper.setText(R.id.tv_filter_name, resources.getString(item.nameId))
                // Thumbnails arrive after the list is first bound, so a row with no entry yet
                // shows only its name until notifyDataSetChanged rebinds it.
                if (bitmapList.size > helper.layoutPosition && bitmapList[helper.layoutPosition] != null) {
                    GlideApp.with(baseContext)
                            .load(bitmapList[helper.layoutPosition])
                            .centerCrop()
                            .into(helper.getView<ImageView>(R.id.img_filter_prv))
                }
            }
        }
        rv_filter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_filter.adapter = adapter
        adapter.setOnItemClickListener { _, view, position ->
            lastView?.background = null
            view.background = ContextCompat.getDrawable(baseContext,
                    R.drawable.ic_square)
            lastView = view
            // Position 0 maps to the plain GPUImageFilter, which shows the picture unchanged.
            mGPUImageFilter = filters.get(position)
            gpuimage.setFilter(mGPUImageFilter)
            gpuimage.requestRender()
        }
        // Posted so it runs after layout, when gpuimage.width is already measured for the keepSize
        // sizing.
        getWindow().decorView.post {
            // Loads the file bounded by 1232 by 1786; a null result leaves the screen with no
            // picture and no thumbnails.
            bitmap = ImageUtils.getBitmap(filePath, 1232, 1786)
            if (bitmap != null) {
                // Landscape pictures are turned 90 degrees about their centre, so the shown
                // picture is never wider than it is tall.
                if (bitmap!!.width > bitmap!!.height) {
                    bitmap = ImageUtils.rotate(bitmap!!, 90, bitmap!!.width / 2.0f, bitmap!!
                            .height / 2.0f)
                }
                if (keepSize && bitmap != null) {
                    val lp = gpuimage.layoutParams
                    lp.width = gpuimage.width
                    // Height follows the picture's aspect ratio at the view's width: a view width
                    // of 1080 with a 1000 by 1500 picture gives 1080 * 1.5 = 1620.
                    lp.height = (gpuimage.width * (bitmap!!.height / bitmap!!.width.toFloat())).toInt()
                    gpuimage.layoutParams = lp
                }
                gpuimage.setImage(bitmap)
                tmpBitmap = ImageUtils.compressBySampleSize(bitmap!!, 0)
                // Renders tmpBitmap once through each filter, and the callback stores each result
                // and refreshes the list.
                GPUImage.getBitmapForMultipleFilters(tmpBitmap, filters) { item ->
                    bitmapList.add(item)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun initTopBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, Color.parseColor("#6d6f74"), 0)
        com.jaeger.library.StatusBarUtil.setDarkMode(this)
        topbar.setBackgroundColor(ContextCompat.getColor(baseContext,
                android.R.color.transparent))
        topbar.addLeftImageButton(R.drawable.nav_btn_close, R.id.colorprt_tabbar_btn_back)
                .setOnClickListener {
                    finish()
                }
        topbar.addRightImageButton(R.drawable.nav_btn_ok, R.id.colorprt_tabbar_btn_next)
                .setOnClickListener {
                    // Capture and save run on the io scheduler, and the result is handled on the
                    // main thread.
                    disposable = Observable.create<String> { emitter ->
                        val path = Utils.getApp().getExternalFilesDir(null).toString() +
                                "/filter_" + System.currentTimeMillis() + ".jpg"
                        try {
                            // Captures the rendered view at the picture's own size and replaces
                            // bitmap with the result.
                            bitmap = gpuimage.capture(bitmap!!.width, bitmap!!.height)
                            ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)
                        } catch (e: Exception) {
                            try {
                                // A failed capture or save is reported as an error, which the
                                // subscriber shows as a toast.
                                emitter.onError(e)
                            } catch (e1: Exception) {
                            }
                        }
                        emitter.onNext(path)
                        emitter.onComplete()
                    }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                        val intent = Intent()
                                        // If no file exists at the new path, the caller gets back
                                        // the original filePath instead.
                                        if (FileUtils.isFileExists(it)) {
                                            intent.putExtra("filePath", it)
                                        } else {
                                            intent.putExtra("filePath", filePath)
                                        }
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }, {
                                        ToastUtils.showShort(R.string.colorprt_processed_fail)
                                    }, {
                                        dismissProgress()
                                    })
                }
    }

    /**
     * Sets up the top bar first, then the filters; initFilters posts the picture loading to run
     * after layout.
     */
    override fun initView() {
        initTopBar()
        initFilters()
    }

    override fun onDestroy() {
        disposable?.dispose()
        // Recycles each thumbnail first, then the full picture and the thumbnail source, skipping
        // any bitmap that is already recycled.
        for (b in bitmapList) {
            if (b != null && !b.isRecycled) {
                b.recycle()
            }
        }
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
            bitmap = null
        }
        if (tmpBitmap != null && !tmpBitmap!!.isRecycled) {
            tmpBitmap!!.recycle()
            tmpBitmap = null
        }
        // Clears the shared context set in initFilters so it no longer refers to this activity.
        MagicParams.context = null
        super.onDestroy()
    }

    /**
     * Labels for the filter rows, one per entry in the filters list and in the same order.
     */
    enum class FilterItem(id: Int) {
        basic(R.string.colorprt_basic),
        blue(R.string.colorprt_blue),
        blackwhite(R.string.colorprt_blackwhite),
        warmbrown(R.string.colorprt_warmbrown),
        dusk(R.string.colorprt_dusk),
        autumn(R.string.colorprt_autumn),
        confidant(R.string.colorprt_confidant),
        fresh(R.string.colorprt_fresh),
        strong(R.string.colorprt_strong);

        var nameId: Int = id
    }
}
