package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Stand-in for uCrop's GestureCropImageView (com.yalantis.ucrop.view): the crop image view moved
 * by dragging, scaled by pinching and, unless turned off, turned by two fingers; on release the
 * image is brought back to cover the crop rectangle.
 */
public class GestureCropImageView extends CropImageView {

    private final ScaleGestureDetector mScaleDetector;
    private boolean mRotateEnabled = true;
    private boolean mRestart;
    private float mLastX;
    private float mLastY;
    private float mLastAngle;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public boolean isRotateEnabled() {
        return mRotateEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
            return true;
        }
        // Drag by the centre of all fingers, turn by the angle between the first two
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float angle = count > 1 ? (float) Math.toDegrees(
                Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0;
        if (action == MotionEvent.ACTION_MOVE && !mRestart) {
            postTranslate(x - mLastX, y - mLastY);
            if (mRotateEnabled && count > 1) {
                postRotate(angle - mLastAngle, x, y);
            }
        }
        // After a finger is lifted the next move only takes the new positions
        mRestart = action == MotionEvent.ACTION_POINTER_UP;
        mLastX = x;
        mLastY = y;
        mLastAngle = angle;
        return true;
    }
}
