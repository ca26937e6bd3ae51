// Stand-in for NewbieGuide's HighLight (com.github.huburt-Hu:NewbieGuide): one highlighted view of a page.
package com.app.hubert.guide.model;

import android.view.View;

public class HighLight {
    /**
     * Only two shapes here; NewbieGuide also offers OVAL and ROUND_RECTANGLE.
     */
    public enum Shape { CIRCLE, RECTANGLE }

    public final View view;
    public final Shape shape;
    public final int round;
    public final int padding;
    public final HighlightOptions options;

    HighLight(View view, Shape shape, int round, int padding, HighlightOptions options) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.options = options;
    }
}
