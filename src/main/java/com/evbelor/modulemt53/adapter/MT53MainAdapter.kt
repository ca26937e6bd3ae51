/*
 * Binds each MainOptionBean to the option grid item layout, one item for each list entry.
 */
package com.evbelor.modulemt53.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.data.model.MainOptionBean

/**
 * One grid cell per main-screen option: its picture and its name.
 */
class MT53MainAdapter(data: ArrayList<MainOptionBean>) :
    BaseQuickAdapter<MainOptionBean, BaseViewHolder>(R.layout.modulemt53_item_main_option, data) {

    override fun convert(helper: BaseViewHolder, item: MainOptionBean) {
        // drawableId must be a drawable resource id; it is set again each time the row is bound.
        helper.getView<ImageView>(R.id.iv_option).setImageResource(item.drawableId)
        helper.setText(R.id.tv_option, item.name)
    }
}
