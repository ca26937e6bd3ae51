/*
 * Draws a fixed frame: unlike uCrop's overlay it cannot be dragged or resized, and its dim colour,
 * frame and grid styles and grid counts have no setters.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for uCrop's OverlayView (com.yalantis.ucrop.view): dims everything outside the crop
 * frame and draws the frame, with a 3x3 grid unless turned off.
 */
public class OverlayView extends View {

    private final RectF mCropRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mTargetAspectRatio;
    private boolean mShowCropGrid = true;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (getWidth() > 0) {
            setCropRect(CropImageView.fitRect(this, mTargetAspectRatio));
        }
    }

    void setCropRect(RectF rect) {
        mCropRect.set(rect);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mTargetAspectRatio > 0) {
            setCropRect(CropImageView.fitRect(this, mTargetAspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCropRect.isEmpty()) {
            return;
        }
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addRect(mCropRect, Path.Direction.CW);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x8C000000);
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        if (mShowCropGrid) {
            mPaint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = mCropRect.left + mCropRect.width() * i / 3;
                float y = mCropRect.top + mCropRect.height() * i / 3;
                canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mPaint);
                canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mPaint);
            }
        }
        mPaint.setStrokeWidth(2 * density);
        canvas.drawRect(mCropRect, mPaint);
    }
}
