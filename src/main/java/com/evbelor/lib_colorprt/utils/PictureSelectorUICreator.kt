/*
 * Builds a new PictureSelectorStyle on each call. Its title bar background and status bar share
 * one colour, read from resources through the given context.
 */
package com.evbelor.lib_colorprt.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.evbelor.lib_colorprt.R
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle

object PictureSelectorUICreator {
    /**
     * The pickers' style: title bar and status bar in the app's picker colour.
     */
    fun get(context: Context): PictureSelectorStyle {
        val color = ContextCompat.getColor(context, R.color.colorprt_picker_bar)
        val style = PictureSelectorStyle()
        // Each sub-style is a fresh instance, so only these fields differ from the library's
        // defaults.
        style.titleBarStyle = TitleBarStyle().apply { titleBackgroundColor = color }
        style.selectMainStyle = SelectMainStyle().apply { statusBarColor = color }
        return style
    }
}
