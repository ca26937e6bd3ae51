/*
 * Lists photo sizes in a RecyclerView and tracks one selected index, which starts at 0. A row
 * click stores its position and calls refresh. refresh puts that entry's bg drawable into the
 * shared preview and rebinds every row so the highlight moves. getSize and getSelectSize expose
 * the current choice.
 */
package com.evbelor.modulemt53.ui.id

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.data.model.SelectSize

/**
 * One tab of photo sizes. Keeps the chosen entry and shows its picture in the activity's shared
 * ImageView.
 */
class TabContentFragment(private val sizes: ArrayList<SelectSize>, private val preview: ImageView?) : Fragment() {
    private var selected = 0
    private var adapter: BaseQuickAdapter<SelectSize, BaseViewHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.modulemt53_fragment_tab_content, container, false) as RecyclerView
        adapter = object : BaseQuickAdapter<SelectSize, BaseViewHolder>(R.layout.modulemt53_item_size, sizes) {
            override fun convert(helper: BaseViewHolder, item: SelectSize) {
                helper.getView<ImageView>(R.id.iv_icon).setImageResource(item.img)
                helper.setText(R.id.tv_title, item.title)
                helper.setText(R.id.tv_sub_title, item.subTitle)
                // Toggles the row view's selected state, so the item layout's state drawables
                // decide how the highlight looks.
                helper.itemView.isSelected = helper.layoutPosition == selected
            }
        }
        adapter?.setOnItemClickListener { _, _, position ->
            selected = position
            refresh()
        }
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the tab on screen shows its picture in the shared ImageView.
        if (userVisibleHint) refresh()
    }

    /**
     * Returns the selected index into sizes, not a size.
     */
    fun getSize(): Int = selected

    /**
     * Null when sizes is empty.
     */
    fun getSelectSize(): SelectSize? = sizes.getOrNull(selected)

    fun refresh() {
        // With a null preview only the list is refreshed; notifyDataSetChanged rebinds all rows so
        // the previous row loses its highlight.
        getSelectSize()?.let { preview?.setImageResource(it.bg) }
        adapter?.notifyDataSetChanged()
    }
}
