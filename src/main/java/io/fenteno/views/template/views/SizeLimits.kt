package io.fenteno.views.template.views

import android.view.View
import android.view.View.MeasureSpec

/**
 * Min and max sizes in px that a layout keeps to when it measures; a value of 0 or less sets no
 * limit.
 */
internal class SizeLimits {
    private var minWidth = 0
    private var maxWidth = 0
    private var minHeight = 0
    private var maxHeight = 0

    /** Returns true when a limit changed. */
    fun set(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Boolean {
        val changed = minWidth != this.minWidth || maxWidth != this.maxWidth ||
            minHeight != this.minHeight || maxHeight != this.maxHeight
        this.minWidth = minWidth
        this.maxWidth = maxWidth
        this.minHeight = minHeight
        this.maxHeight = maxHeight
        return changed
    }

    /**
     * Measures within the max sizes, then measures again at exact sizes if the result is outside
     * the limits.
     */
    fun measure(view: View, widthMeasureSpec: Int, heightMeasureSpec: Int, measure: (Int, Int) -> Unit) {
        measure(limit(widthMeasureSpec, maxWidth), limit(heightMeasureSpec, maxHeight))
        val width = clamp(view.measuredWidth, minWidth, maxWidth)
        val height = clamp(view.measuredHeight, minHeight, maxHeight)
        if (width != view.measuredWidth || height != view.measuredHeight) {
            measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }

    private fun limit(spec: Int, max: Int): Int {
        if (max <= 0) return spec
        val mode = MeasureSpec.getMode(spec)
        val size = MeasureSpec.getSize(spec)
        return when {
            mode == MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
            size > max -> MeasureSpec.makeMeasureSpec(max, mode)
            else -> spec
        }
    }

    private fun clamp(size: Int, min: Int, max: Int): Int {
        var result = size
        if (max > 0 && result > max) result = max
        if (min > 0 && result < min) result = min
        return result
    }
}
