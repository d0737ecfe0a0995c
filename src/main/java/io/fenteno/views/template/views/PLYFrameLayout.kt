/*
 * A ConstraintLayout that keeps to min and max sizes. setParams stores them in a SizeLimits and
 * requests layout only when one changed. onMeasure has SizeLimits run the normal ConstraintLayout
 * measure within those limits.
 */
package io.fenteno.views.template.views

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

class PLYFrameLayout(context: Context) : ConstraintLayout(context) {

    private val limits = SizeLimits()

    /** Sizes in px; a value of 0 or less sets no limit. */
    fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) {
        if (limits.set(minWidth, maxWidth, minHeight, maxHeight)) requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        limits.measure(this, widthMeasureSpec, heightMeasureSpec) { w, h -> super.onMeasure(w, h) }
    }
}
