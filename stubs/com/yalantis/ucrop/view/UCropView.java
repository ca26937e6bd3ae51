package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for uCrop's UCropView (com.yalantis.ucrop.view): the crop image view with the crop
 * frame overlay drawn above it. Both keep a 16dp margin around the frame; the overlay follows
 * the crop image view's crop rectangle.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView mCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCropImageView = new GestureCropImageView(context, null);
        mOverlayView = new OverlayView(context, null);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mCropImageView.setPadding(padding, padding, padding, padding);
        mOverlayView.setPadding(padding, padding, padding, padding);
        mCropImageView.mOverlayView = mOverlayView;
        addView(mCropImageView);
        addView(mOverlayView);
    }

    public GestureCropImageView getCropImageView() {
        return mCropImageView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }
}
