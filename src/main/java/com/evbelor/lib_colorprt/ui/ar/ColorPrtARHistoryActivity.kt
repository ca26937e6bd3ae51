/*
 * Shows every saved AR target from the LitePal database in a three-column grid of thumbnails. In
 * normal mode, tapping a cell opens the video preview screen through ARouter. In edit mode, a tap
 * toggles that row's check box instead. The top bar's edit button switches modes and shows the
 * delete button. Delete removes checked rows from the shared arTargetList at once and deletes
 * their files and database rows on a background executor. The top bar handlers use the lateinit
 * adapter and list, so initData must have run before those buttons are tapped.
 */
package com.evbelor.lib_colorprt.ui.ar

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.widget.ar.ARTarget
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.QMUITopBar

import org.litepal.LitePal

import executors.AppExecutors

@Route(path = "/colorprt/ColorPrtARHistoryActivity")
class ColorPrtARHistoryActivity : BaseActivity() {
    /**
     * When true, cells show check boxes and taps change the selection instead of navigating; a
     * delete sets it back to false.
     */
    private var checkMode = false
    /**
     * This same list instance backs the adapter, so adapter positions index straight into it and
     * removals show after a notify.
     */
    lateinit var arTargetList: ArrayList<ARTarget>
    lateinit var adapter: BaseQuickAdapter<*, *>
    override fun getContentView(): Int {
        return R.layout.colorprt_activity_ar_history
    }

    override fun initData() {
        // Loads every stored ARTarget row; an empty table gives an empty grid.
        arTargetList = LitePal.findAll(ARTarget::class.java) as ArrayList<ARTarget>
        adapter = object : BaseQuickAdapter<ARTarget, BaseViewHolder>(R.layout.colorprt_item_grid,
            arTargetList) {
            override fun convert(helper: BaseViewHolder, item: ARTarget) {
                val imageView = helper.getView<ImageView>(R.id.iv_prv)
                com.bumptech.glide.Glide.with(baseContext)
                    .load(item.imagePath)
                    .centerCrop()
                    .into(imageView)
                val cb = helper.getView<CheckBox>(R.id.cb)
                if (checkMode) {
                    cb.visibility = View.VISIBLE
                } else {
                    cb.visibility = View.GONE
                }
                // Set on every bind so a recycled cell never keeps another row's check state.
                cb.isChecked = item.isCheck
            }

            override fun onBindViewHolder(
                holder: BaseViewHolder,
                i: Int,
                payloads: MutableList<Any>
            ) {
                super.onBindViewHolder(holder, i, payloads)
                if (payloads.isEmpty()) {
                    onBindViewHolder(holder, i)
                } else {
                    // A payload of 0 only refreshes the check state
                    // Payloads arrive as objects and are matched by their text as an integer. Only
                    // 0 has an effect: it re-reads the check state from the list without reloading
                    // the image.
                    when (Integer.parseInt(payloads[0].toString())) {
                        // Reads the state from arTargetList by position, so the list must already
                        // hold the new value when this payload is sent.
                        0 -> {
                            holder.getView<View>(R.id.cb)
                                .let { view ->
                                    (view as CheckBox).isChecked = arTargetList[i].isCheck
                                }
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).run {
            // The span count of 3 matches the decoration's first argument so the spacing lines up
            // with the columns.
            layoutManager = GridLayoutManager(baseContext, 3)
            addItemDecoration(GridSpacingItemDecoration(3, 2, true))
            adapter = this@ColorPrtARHistoryActivity.adapter
        }
        adapter.setOnItemClickListener { adapter, view, i ->
            if (checkMode) {
                // The model changes first, so the check box update and the rebind below both read
                // the new value.
                arTargetList[i].isCheck = !arTargetList[i].isCheck
                // The tapped cell is on screen, so a holder exists at its layout position.
                val holder =
                    findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForLayoutPosition(i) as BaseViewHolder
                val cb = holder.getView<CheckBox>(R.id.cb)
                cb.isChecked = arTargetList[i].isCheck
                adapter.notifyItemChanged(i)
            } else {
                // Passes the row itself as a Serializable extra, so the preview screen gets its
                // paths without another database query.
                ARouter.getInstance()
                    .build("/colorprt/ColorPrtARVideoPreviewActivity")
                    .withSerializable("target",
                        arTargetList[i])
                    .navigation()
            }
        }

    }

    fun initTopbar() {
        com.jaeger.library.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        com.jaeger.library.StatusBarUtil.setDarkMode(this)
        findViewById<QMUITopBar>(R.id.topbar).run {
            setTitle(R.string.colorprt_print_video_history)
            addLeftImageButton(R.drawable.ic_nav_btn_back,
                R.id.colorprt_tabbar_btn_back)
                .setOnClickListener { finish() }
            val nextBtn = addRightTextButton(R.string.colorprt_edit,
                R.id.colorprt_tabbar_btn_next)
            nextBtn.setTextColor(Color.BLACK)
            val btnDel = addRightTextButton(R.string.colorprt_delete,
                R.id.colorprt_tabbar_btn_print)
            btnDel.setTextColor(Color.BLACK)
            nextBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    checkMode = !checkMode
                    if (checkMode) {
                        btnDel.visibility = View.VISIBLE
                    } else {
                        btnDel.visibility = View.GONE
                    }
                    // Payload 0 only refreshes the check boxes; the full notify that follows
                    // rebinds each cell so convert shows or hides them for the new mode. Check
                    // states are not cleared when edit mode is left.
                    adapter.notifyItemRangeChanged(0, arTargetList.size, 0)
                    adapter.notifyDataSetChanged()
                }
            })
            btnDel.visibility = View.GONE
            btnDel.setOnClickListener {


                val listDelete = ArrayList<ARTarget>()


                // Collects the checked rows in list order; with none checked, nothing is deleted
                // but the mode still resets.
                for (i in arTargetList.indices) {
                    if (arTargetList[i].isCheck) {
                        listDelete.add(arTargetList[i])
                    }
                }
                // Files and database rows are deleted on a background executor. The list and grid
                // update at once, without waiting for those deletions. A video that a kept row
                // also plays (a reprint) stays.
                listDelete.forEach { arTarget ->
                    val videoShared = arTargetList.any { it !in listDelete && it.videoPath == arTarget.videoPath }
                    AppExecutors.instance.background().execute {
                        FileUtils.delete(arTarget.imagePath)
                        FileUtils.delete(arTarget.sourcePath)
                        if (!videoShared) FileUtils.delete(arTarget.videoPath)
                        LitePal.delete(ARTarget::class.java, arTarget.id)
                    }

                }
                // Drops the deleted rows from the grid before the background deletions finish.
                arTargetList.removeAll(listDelete)
                adapter.notifyDataSetChanged()
                checkMode = false
                if (arTargetList.size > 0) {
                    // Sends payload 0 to the remaining cells so their check boxes match the list.
                    adapter.notifyItemRangeChanged(0, arTargetList.size, 0)
                }
                btnDel.visibility = View.GONE
            }
        }
    }

    override fun initView() {
        // The top bar is built here and gets its click handlers here, but those handlers depend on
        // data set up in initData.
        initTopbar()
    }

}
