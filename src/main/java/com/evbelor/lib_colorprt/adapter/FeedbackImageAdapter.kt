/*
 * Shows the picked images in a RecyclerView and adds an add tile after them while there are fewer
 * than maxCount images. Positions below imageList.size show images, and the position equal to the
 * size is the add tile. Tapping the add tile or an image calls back to the owner. The delete
 * button removes the entry from the list passed in, so the caller sees the removal.
 */
package com.evbelor.lib_colorprt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.app.GlideApp
import com.evbelor.lib_colorprt.utils.PathUtil
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.colorprt_item_feedback_image.view.*

class FeedbackImageAdapter(
    private val imageList: ArrayList<LocalMedia>,
    var callback: OnOperationCallback? = null,
    private var maxCount: Int = 3
) :
    RecyclerView.Adapter<FeedbackImageAdapter.ViewHolder>() {

    companion object {
        const val ITEM_ADD = 1
        const val ITEM_SHOW = 2
    }

    inner class ViewHolder(parent: ViewGroup, view: View = LayoutInflater.from(parent.context)
        .inflate(R.layout.colorprt_item_feedback_image, parent, false)) : RecyclerView.ViewHolder(view)

    // Both branches give imageList.size, so the tile is the slot just past the last image; for
    // example, 2 images put it at position 2.
    private fun isShowSelect(position: Int): Boolean {
        return position == if (imageList.size == 0) 0 else imageList.size
    }

    override fun getItemCount(): Int {
        // With maxCount 3, two images give 3 rows including the add tile, and three images give 3
        // rows with no tile.
        return if (imageList.size < maxCount) imageList.size + 1 else imageList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowSelect(position)) ITEM_ADD else ITEM_SHOW
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            ITEM_ADD -> {
                holder.itemView.userIvImageDelete.visibility = View.GONE
                holder.itemView.userIvImage.setImageResource(R.drawable.colorprt_add_image)
                holder.itemView.setOnClickListener {
                    callback?.onAdd()
                }
            }
            ITEM_SHOW -> {
                // The bound position indexes imageList directly, which works because every image
                // row comes before the add tile.
                imageList[position].run {
                    holder.itemView.userIvImageDelete.visibility = View.VISIBLE
                    GlideApp.with(holder.itemView).load(PathUtil.getRealPath(this)).into(holder.itemView.userIvImage)
                }
                holder.itemView.setOnClickListener {
                    callback?.onPreview(position)
                }
                holder.itemView.userIvImageDelete.setOnClickListener {
                    // Reads the holder's current position, because the bound position is stale
                    // after earlier removals. Every row is rebound, since the add tile may return
                    // and the rows after the removed one move up.
                    val index = holder.adapterPosition
                    if (index != RecyclerView.NO_POSITION) {
                        imageList.removeAt(index)
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    // Implemented by the owner, which handles picking new images and previewing one by its list
    // index.
    interface OnOperationCallback {

        fun onAdd()

        fun onPreview(position: Int)
    }
}
