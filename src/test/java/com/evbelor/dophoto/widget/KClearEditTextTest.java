/*
 * Checks that KClearEditText shows its clear icon, the right compound drawable, only while focused
 * with text, and that releasing a touch over that icon clears the text and hides the icon again.
 */
package com.evbelor.dophoto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import com.evbelor.dophoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KClearEditTextTest {

    private static void release(KClearEditText field, float x) {
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void clearIconShowsWhileFocusedWithTextAndItsTapClears() {
        KClearEditText field = new KClearEditText(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        field.setText("abc");
        assertNull(field.getCompoundDrawables()[2]);
        field.requestFocus();
        assertNotNull(field.getCompoundDrawables()[2]);
        // A 300 pixel wide layout fixes where the right edge and its padding lie, so the release
        // positions below have definite meaning.
        field.layout(0, 0, 300, 60);
        release(field, 10);
        assertEquals("abc", field.getText().toString());
        // x = 300 - paddingRight - 1 falls just inside the padded right edge, over the icon, while
        // x = 10 left the text unchanged.
        release(field, 300 - field.getPaddingRight() - 1);
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
    }
}
