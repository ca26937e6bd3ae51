/*
 * Scales the drawable uniformly on every layout so that it covers the largest box of a fixed
 * aspect ratio that fits the view. That ratio is taken from the drawable on the first layout that
 * has one, then kept. The result goes into the image matrix as a pure scale with no translation.
 */
package com.evbelor.lib_colorprt.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.LogUtils;

public class CenterImageView
    extends AppCompatImageView {

  protected Matrix mCurrentImageMatrix = new Matrix();
  private                int    mMaxResultImageSizeX = 0;
  private                int    mMaxResultImageSizeY = 0;
  private                float  mTargetAspectRatio;
  private                float  mMinScale;
  private                float  mMaxScale;
  /**
   * Set from the bounds on each layout.
   */
  protected              int    mThisWidth, mThisHeight;

  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    mThisWidth = right - left;
    mThisHeight = bottom - top;

    Drawable mDrawable = getDrawable();
    if (mDrawable == null) {
      return;
    }
    float mCurrentImageWidth = mDrawable.getIntrinsicWidth();

    float mCurrentImageHeight = mDrawable.getIntrinsicHeight();
    // Zero means no ratio has been taken yet; once set, later drawables keep the first ratio.
    if (mTargetAspectRatio == 0) {
      mTargetAspectRatio = mCurrentImageWidth / mCurrentImageHeight;
      LogUtils.i("centerImageView == " + mTargetAspectRatio);
    }

    // Fit the target aspect ratio into the view bounds
    float mScaleDemesion = mThisWidth;
    // View 800x1000 at ratio 0.5: 800 / 0.5 = 1600 is over 1000, so the width becomes 1000 * 0.5 =
    // 500.
    if (((int) (mThisWidth / mTargetAspectRatio)) > mThisHeight) {
      mScaleDemesion = mThisHeight * mTargetAspectRatio;
    }

    // The fitted width and its height at the ratio, each over the drawable's own side, give the
    // scale: a 500x1000 view and a 1000x2000 drawable give 500 / 1000 = 1000 / 2000 = 0.5.
    mScaleDemesion = Math.max(mScaleDemesion / mCurrentImageWidth, mScaleDemesion / mTargetAspectRatio / mCurrentImageHeight);

    float mScaleFactor = mScaleDemesion;
    // Resetting first keeps scales from compounding across repeated layouts.
    mCurrentImageMatrix.reset();
    mCurrentImageMatrix.postScale(mScaleFactor, mScaleFactor);
    setImageMatrix(mCurrentImageMatrix);
  }

  public CenterImageView(Context context) {
    super(context);
  }

  public CenterImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
