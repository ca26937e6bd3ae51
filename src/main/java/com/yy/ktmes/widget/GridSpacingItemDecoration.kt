package com.yy.ktmes.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration : RecyclerView.ItemDecoration() {

    @JvmField
    var spanCount = 0
    @JvmField
    var spacing = 0
    @JvmField
    var includeEdge = false

    /**
     * spanCount must be non-zero. With spanCount 3 and spacing 30, includeEdge gives column
     * offsets 30/10, 20/20 and 10/30, so every gap and both edges are 30. Without it, the offsets
     * are 0/20, 10/10 and 20/0, and the top and bottom edges get none.
     */
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // Only the first row gets a top offset. Rows below get their top spacing from the
            // bottom offset of the row above.
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Only the gaps between rows: each row below the first gets a top offset.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
