/*
 * An EditText that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon comes from the clearIcon layout attribute, or
 * lazily from the view_delete drawable when that is unset. Focus changes and text changes both
 * recompute visibility, and touch handling reads the right compound drawable slot to decide
 * whether a tap hit the icon.
 */
package com.evbelor.dophoto.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.evbelor.dophoto.R.styleable
import com.evbelor.dophoto.R

class KClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var clearIcon: Drawable? = null

    init {
        initView(context, attrs)
    }

    /**
     * Only the right slot (index 2) changes; the left, top and bottom drawables are passed back
     * unchanged.
     */
    private fun setClearIconVisible(isVisible: Boolean) {
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(context, R.drawable.view_delete)
        }
        setCompoundDrawablesWithIntrinsicBounds(
            compoundDrawables[0],
            compoundDrawables[1],
            if (isVisible) clearIcon else null,
            compoundDrawables[3]
        )
    }

    fun initView(context: Context, attrs: AttributeSet?) {
        val mTypedArray = context.obtainStyledAttributes(attrs, styleable.KClearEditText)
        // This is null when the layout leaves clearIcon unset.
        clearIcon = mTypedArray.getDrawable(styleable.KClearEditText_clearIcon)
        mTypedArray.recycle()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        setClearIconVisible(focused && length() > 0)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        setClearIconVisible(hasFocus() && length() > 0)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            val icon = compoundDrawables[2]
            // The hit area is the icon's width, measured leftward from the right padding edge. For
            // example, with width 500, paddingRight 20 and an icon 40 wide, x from 440 to 480
            // clears the text.
            if (icon != null && event.x <= (width - paddingRight) && event.x >= (width - paddingRight - icon.bounds.width())) {
                setText("")
            }
        }
        // The event is still passed on, so normal cursor and focus handling runs after clearing.
        return super.onTouchEvent(event)
    }
}
