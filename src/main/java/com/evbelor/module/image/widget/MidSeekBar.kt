/*
 * Maps a standard SeekBar's 0..200 progress to -100..100 by subtracting 100 when reporting and
 * adding 100 when setting.
 */
package com.evbelor.module.image.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * Seek bar whose value runs from -100 to 100 with 0 in the middle.
 */
class MidSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    interface OnProgressChangedListener {
        fun onProgressChanged(progress: Int)
    }

    init {
        max = 200
        progress = 100
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        // Replaces any earlier change listener and reports every change, whether from the user or
        // from code; progress 150 reports 50.
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener.onProgressChanged(progress - 100)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun setProgressValue(value: Int) {
        // ProgressBar clamps to 0..max, so a value of 150 is stored as 200 and reported as 100.
        progress = value + 100
    }
}
