// Stand-in for NewbieGuide's Controller (com.github.huburt-Hu:NewbieGuide): lays a dimmed overlay over
// the activity's window with holes at the highlighted views and the page's tip layout on top; a click
// moves to the next page and the last page removes the overlay. Shown labels are kept in SharedPreferences.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import java.util.List;

public class Controller {
    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private GuideLayout layout;
    private int current;

    Controller(Builder builder) {
        activity = builder.activity;
        label = builder.label;
        alwaysShow = builder.alwaysShow;
        pages = builder.pages;
    }

    public void show() {
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        int shown = sp.getInt(label, 0);
        if (!alwaysShow && shown > 0) {
            return;
        }
        sp.edit().putInt(label, shown + 1).apply();
        layout = new GuideLayout(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    public void showPage(int index) {
        current = index;
        GuidePage page = pages.get(index);
        layout.removeAllViews();
        if (page.layoutRes != 0) {
            LayoutInflater.from(activity).inflate(page.layoutRes, layout, true);
            for (int id : page.clickToDismissIds) {
                layout.findViewById(id).setOnClickListener(v -> next());
            }
        }
        layout.invalidate();
    }

    private void next() {
        if (current + 1 < pages.size()) {
            showPage(current + 1);
        } else {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    private class GuideLayout extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX = -1, downY = -1;

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(v -> onClickAt(downX, downY));
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int saved = canvas.saveLayer(null, null);
            canvas.drawColor(0xb2000000);
            for (HighLight h : pages.get(current).highLights) {
                RectF r = bounds(h);
                if (r == null) {
                    continue;
                }
                if (h.shape == HighLight.Shape.CIRCLE) {
                    canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clear);
                } else {
                    // Any shape other than CIRCLE is drawn as a rounded rectangle here, so
                    // RECTANGLE takes the round radius; NewbieGuide rounds corners only for
                    // ROUND_RECTANGLE and draws RECTANGLE square.
                    canvas.drawRoundRect(r, h.round, h.round, clear);
                }
            }
            canvas.restoreToCount(saved);
        }

        /** The highlighted view's bounds in this overlay, grown by its padding; null when there is no view. */
        private RectF bounds(HighLight h) {
            if (h.view == null) {
                return null;
            }
            int[] at = new int[2];
            int[] own = new int[2];
            h.view.getLocationInWindow(at);
            getLocationInWindow(own);
            float left = at[0] - own[0], top = at[1] - own[1];
            return new RectF(left - h.padding, top - h.padding,
                    left + h.view.getWidth() + h.padding, top + h.view.getHeight() + h.padding);
        }

        private void onClickAt(float x, float y) {
            GuidePage page = pages.get(current);
            for (HighLight h : page.highLights) {
                RectF r = bounds(h);
                if (r != null && h.options != null && h.options.onClickListener != null && r.contains(x, y)) {
                    h.options.onClickListener.onClick(h.view);
                    return;
                }
            }
            if (page.everywhereCancelable) {
                next();
            }
        }
    }
}
