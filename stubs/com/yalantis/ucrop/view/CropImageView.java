package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.OutputStream;

/**
 * Stand-in for uCrop's CropImageView (com.yalantis.ucrop.view): keeps a crop rectangle of the
 * target aspect ratio inside the view's padding, places the image to cover it, and writes what
 * lies inside it to the output Uri.
 */
public class CropImageView extends TransformImageView {

    final RectF mCropRect = new RectF();
    OverlayView mOverlayView;
    private float mTargetAspectRatio;
    private int mMaxResultImageSizeX;
    private int mMaxResultImageSizeY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The largest rectangle of the ratio, centred in the view's padded area (all of it if ratio is not positive). */
    static RectF fitRect(View view, float ratio) {
        RectF rect = new RectF(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        if (ratio > 0 && !rect.isEmpty()) {
            if (rect.width() / rect.height() > ratio) {
                rect.inset((rect.width() - rect.height() * ratio) / 2, 0);
            } else {
                rect.inset(0, (rect.height() - rect.width() / ratio) / 2);
            }
        }
        return rect;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (getWidth() > 0) {
            setCropRect(fitRect(this, targetAspectRatio));
        }
    }

    /** Sets the crop rectangle in view coordinates and places the image to fill it. */
    public void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        mTargetAspectRatio = cropRect.width() / cropRect.height();
        if (mOverlayView != null) {
            mOverlayView.setCropRect(mCropRect);
        }
        placeImage();
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    /** Turns the image about the centre of the crop rectangle. */
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, mCropRect.centerX(), mCropRect.centerY());
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * Enlarges the image if it must and moves it so that it covers the whole crop rectangle.
     * It always moves at once; the animate flag is not used.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        RectF inImage = cropInImage();
        float scale = Math.max(inImage.width() / mBitmap.getWidth(), inImage.height() / mBitmap.getHeight());
        if (scale > 1) {
            postScale(scale, mCropRect.centerX(), mCropRect.centerY());
            inImage = cropInImage();
        }
        // How far the crop rectangle sticks out of the bitmap, turned into a shift of the image
        float[] shift = {
                inImage.left < 0 ? inImage.left : Math.max(0, inImage.right - mBitmap.getWidth()),
                inImage.top < 0 ? inImage.top : Math.max(0, inImage.bottom - mBitmap.getHeight())};
        mCurrentImageMatrix.mapVectors(shift);
        postTranslate(shift[0], shift[1]);
    }

    /**
     * Writes the part of the image inside the crop rectangle (at most the max result size) to
     * the output Uri, then reports the result on this thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat compressFormat, int compressQuality,
                                 BitmapCropCallback cropCallback) {
        if (mBitmap == null || mCropRect.isEmpty() || mOutputUri == null) {
            cropCallback.onCropFailure(new IllegalStateException("No image or output to crop"));
            return;
        }
        setImageToWrapCropBounds(false);
        float scale = getCurrentScale();
        float factor = 1f;
        if (mMaxResultImageSizeX > 0) {
            factor = Math.min(factor, mMaxResultImageSizeX * scale / mCropRect.width());
        }
        if (mMaxResultImageSizeY > 0) {
            factor = Math.min(factor, mMaxResultImageSizeY * scale / mCropRect.height());
        }
        float outScale = factor / scale;
        int width = Math.max(1, Math.round(mCropRect.width() * outScale));
        int height = Math.max(1, Math.round(mCropRect.height() * outScale));
        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.scale(outScale, outScale);
            canvas.translate(-mCropRect.left, -mCropRect.top);
            canvas.drawBitmap(mBitmap, mCurrentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            try (OutputStream out = openOutput(mOutputUri)) {
                result.compress(compressFormat, compressQuality, out);
            }
            result.recycle();
        } catch (Exception e) {
            cropCallback.onCropFailure(e);
            return;
        }
        RectF inImage = cropInImage();
        cropCallback.onBitmapCropped(mOutputUri, Math.round(inImage.left), Math.round(inImage.top), width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setCropRect(fitRect(this, mTargetAspectRatio));
    }

    @Override
    void onImageLoaded() {
        placeImage();
    }

    /** Scales the image to just cover the crop rectangle and centres it there. */
    private void placeImage() {
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        float scale = Math.max(mCropRect.width() / mBitmap.getWidth(), mCropRect.height() / mBitmap.getHeight());
        mCurrentImageMatrix.setScale(scale, scale);
        mCurrentImageMatrix.postTranslate(mCropRect.centerX() - mBitmap.getWidth() * scale / 2,
                mCropRect.centerY() - mBitmap.getHeight() * scale / 2);
        setImageMatrix(mCurrentImageMatrix);
    }

    /** The crop rectangle in bitmap coordinates. */
    private RectF cropInImage() {
        Matrix inverse = new Matrix();
        mCurrentImageMatrix.invert(inverse);
        RectF rect = new RectF(mCropRect);
        inverse.mapRect(rect);
        return rect;
    }
}
