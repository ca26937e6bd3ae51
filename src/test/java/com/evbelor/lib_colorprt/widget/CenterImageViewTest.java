package com.evbelor.lib_colorprt.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CenterImageViewTest {
    /** A portrait 1000x2000 image in a 500x1000 view is scaled by 0.5, filling it. */
    @Test
    public void layoutScalesImageToFitView() {
        CenterImageView v = new CenterImageView(RuntimeEnvironment.getApplication());
        GradientDrawable d = new GradientDrawable();
        d.setSize(1000, 2000);
        v.setScaleType(ImageView.ScaleType.MATRIX); // the matrix it sets is drawn
        v.setImageDrawable(d);
        v.layout(0, 0, 500, 1000);
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        assertEquals(0.5f, m[0], 0.001f);
        assertEquals(0.5f, m[4], 0.001f);
    }
}
