/*
 * Pins the offsets GridSpacingItemDecoration gives a three-column grid with 30 px spacing, with
 * edge spacing on and then off. A 300×600 RecyclerView holding six plain items is measured and
 * laid out so that its children exist. offsets() then asks the decoration for each child's Rect
 * and joins the results in adapter order.
 */
package com.yy.ktmes.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {
    @Test
    public void offsetsForThreeColumnsWithAndWithoutEdges() {
        Context c = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(c);
        rv.setLayoutManager(new GridLayoutManager(c, 3));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                return new RecyclerView.ViewHolder(new View(p.getContext())) {};
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {}
            @Override public int getItemCount() { return 6; }
        });
        // Without this measure and layout pass the RecyclerView has no children, and offsets()
        // would return an empty string.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 600);
        GridSpacingItemDecoration deco = new GridSpacingItemDecoration();
        deco.spanCount = 3;
        deco.spacing = 30;
        deco.includeEdge = true;
        // Each entry reads left/right/top/bottom. Columns 0, 1 and 2 get left 30, 20, 10 and right
        // 10, 20, 30. Positions 0-2 (first row) get top 30 and positions 3-5 get top 0, and every
        // bottom is 30.
        assertEquals("30/10/30/30 20/20/30/30 10/30/30/30 30/10/0/30 20/20/0/30 10/30/0/30", offsets(deco, rv, true));
        deco.includeEdge = false;
        // Only left/right are compared here: 0/20, 10/10, 20/0. The outer edges get 0, and each
        // inner gap still adds up to 30 (20+10, 10+20).
        assertEquals("0/20 10/10 20/0 0/20 10/10 20/0", offsets(deco, rv, false));
    }

    /**
     * Writes each result at the child's adapter position rather than its child index, and passes a
     * fresh State on each call.
     */
    private static String offsets(GridSpacingItemDecoration deco, RecyclerView rv, boolean vertical) {
        String[] out = new String[rv.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            View child = rv.getChildAt(i);
            Rect r = new Rect();
            deco.getItemOffsets(r, child, rv, new RecyclerView.State());
            out[rv.getChildAdapterPosition(child)] = r.left + "/" + r.right + (vertical ? "/" + r.top + "/" + r.bottom : "");
        }
        return String.join(" ", out);
    }
}
