// Stand-in for BGABanner (cn.bingoogolapple:bga-banner, not served here): a ViewPager over the given
// views for a guide; the activity's enter view shows on the last page, the skip view on the others,
// and a click on either calls the GuideDelegate.
package cn.bingoogolapple.bgabanner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.List;

/**
 * Extends ViewPager directly, unlike the library's BGABanner, which is a RelativeLayout wrapping
 * its own ViewPager with page indicator and autoplay; this one has neither.
 */
public class BGABanner extends ViewPager {
    private List<View> views;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<View> views) {
        this.views = views;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Ids are looked up in the hosting activity; 0 means no such view. */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, GuideDelegate delegate) {
        Activity activity = (Activity) getContext();
        View enter = enterResId == 0 ? null : activity.findViewById(enterResId);
        View skip = skipResId == 0 ? null : activity.findViewById(skipResId);
        for (View v : new View[]{enter, skip}) {
            if (v != null) {
                v.setOnClickListener(view -> delegate.onClickEnterOrSkip());
            }
        }
        SimpleOnPageChangeListener listener = new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                boolean last = position == views.size() - 1;
                if (enter != null) {
                    enter.setVisibility(last ? VISIBLE : GONE);
                }
                if (skip != null) {
                    skip.setVisibility(last ? GONE : VISIBLE);
                }
            }
        };
        addOnPageChangeListener(listener);
        listener.onPageSelected(getCurrentItem());
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }
}
