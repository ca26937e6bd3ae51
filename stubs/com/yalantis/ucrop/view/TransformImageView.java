/*
 * Both decodes run on the calling thread before setImageUri returns, whereas uCrop decodes in a
 * background task and reports back later.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's TransformImageView (com.yalantis.ucrop.view): an image view that shows a
 * bitmap loaded from a Uri under a matrix that is moved, scaled and turned, and keeps the Uri the
 * crop result is written to.
 */
public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    private static final int MAX_BITMAP_SIZE = 4096;

    final Matrix mCurrentImageMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private TransformImageListener mTransformImageListener;
    Bitmap mBitmap;
    Uri mOutputUri;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        mTransformImageListener = listener;
    }

    /**
     * Loads the image to crop (scaled down by powers of two to at most 4096 px a side) and sets
     * where the crop result is written. The flag is the fork's third argument; both callers pass
     * true and the image is always loaded at once here.
     */
    public void setImageUri(Uri imageUri, Uri outputUri, boolean flag) {
        mOutputUri = outputUri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = openInput(imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // uCrop derives this limit from the screen size rather than using a fixed 4096.
            while (options.outWidth / options.inSampleSize > MAX_BITMAP_SIZE
                    || options.outHeight / options.inSampleSize > MAX_BITMAP_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = openInput(imageUri)) {
                // EXIF orientation is not applied, unlike uCrop, which rotates the loaded bitmap
                // to match it.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + imageUri);
            }
            mBitmap = bitmap;
            setImageBitmap(bitmap);
            onImageLoaded();
        } catch (Exception e) {
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadFailure(e);
            }
            return;
        }
        if (mTransformImageListener != null) {
            mTransformImageListener.onLoadComplete();
        }
    }

    void onImageLoaded() {
    }

    InputStream openInput(Uri uri) throws IOException {
        // Any scheme other than content is read as a file path; uCrop also downloads http and
        // https Uris, which fail here.
        return "content".equals(uri.getScheme())
                ? getContext().getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath());
    }

    OutputStream openOutput(Uri uri) throws IOException {
        return "content".equals(uri.getScheme())
                ? getContext().getContentResolver().openOutputStream(uri) : new FileOutputStream(uri.getPath());
    }

    float getCurrentScale() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    void postTranslate(float dx, float dy) {
        mCurrentImageMatrix.postTranslate(dx, dy);
        setImageMatrix(mCurrentImageMatrix);
    }

    void postScale(float deltaScale, float px, float py) {
        mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
        }
    }

    void postRotate(float deltaAngle, float px, float py) {
        mCurrentImageMatrix.postRotate(deltaAngle, px, py);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) {
            mCurrentImageMatrix.getValues(mMatrixValues);
            mTransformImageListener.onRotate((float) Math.toDegrees(
                    Math.atan2(mMatrixValues[Matrix.MSKEW_Y], mMatrixValues[Matrix.MSCALE_X])));
        }
    }
}
