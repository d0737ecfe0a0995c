/*
 * Draws a centered row of circular page dots for a RecyclerView pager, filling the dot for the
 * current page with the selected paint. setRecyclerView attaches a scroll listener. When scrolling
 * settles, the PagerSnapHelper's snap view gives the page position, mirrored for right-to-left
 * layouts, and invalidate repaints through onDraw. The snap helper must be set for the page to
 * update; without it the listener returns early.
 */
package io.fenteno.views.template

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.views.isRightToLeft
import io.fenteno.views.px

internal class PagerIndicator constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var pager: RecyclerView? = null
    private var snapHelper: PagerSnapHelper? = null

    /**
     * Dots default to light gray and white. The setters change the paints without invalidating, so
     * a new color shows from the next draw.
     */
    private val unselectedPaint = Paint().apply {
        color = Color.LTGRAY
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
    }

    private val selectedPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
    }

    /**
     * Reused by drawDots to receive the canvas clip bounds without allocating during draw.
     */
    var bounds: Rect = Rect()
    private var desiredRadius = 0
    private var currentItem = 0

    fun setSelectedColor(@ColorInt selectedColor: Int) {
        selectedPaint.color = selectedColor
    }

    fun setUnselectedColor(@ColorInt unselectedColor: Int) {
        unselectedPaint.color = unselectedColor
    }

    fun setSnapHelper(snapHelper: PagerSnapHelper) {
        this.snapHelper = snapHelper
    }

    /** Helper method to draw dots for given number of items and selected item index */
    fun drawDots(canvas: Canvas, itemCount: Int, itemIndex: Int) {
        canvas.getClipBounds(bounds)
        val centerX = bounds.centerX().toFloat()
        val centerY = bounds.centerY().toFloat()
        // dots are spaced four radii apart and centered horizontally
        var xOffset = centerX -
            (itemCount * desiredRadius + (itemCount - 1) * desiredRadius.toFloat()) + desiredRadius
        // The starting x is centerX - (2n - 2) radii, so with n = 3 and radius 10 the centers land
        // at centerX - 40, centerX and centerX + 40.
        for (i in 0 until itemCount) {
            val paint = if (i == itemIndex) selectedPaint else unselectedPaint
            canvas.drawCircle(xOffset, centerY, desiredRadius.toFloat(), paint)
            xOffset += desiredRadius * 4f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // In the layout editor, a sample of five dots with the third selected is drawn instead.
        if (isInEditMode) {
            drawDots(canvas, 5, 2)
            return
        }
        // Nothing is drawn until setRecyclerView has run; the count is read from the adapter on
        // every draw.
        pager?.let { pager ->
            drawDots(canvas, pager.adapter!!.itemCount, currentItem)
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The radius is 4 converted through px() and is recomputed on every measure. The desired
        // width spans the row of dots, from the first one's left edge to the last one's right edge,
        // plus padding; the desired height is one dot's diameter plus padding.
        desiredRadius = px(4)
        // At least one dot is measured for. With 3 pages and radius 10, the desired width is 100
        // plus horizontal padding, and AT_MOST caps it at the offered size.
        val itemCount = if (isInEditMode) 5 else pager?.adapter?.itemCount?.coerceAtLeast(1) ?: 1
        val desiredWidth = (4 * itemCount - 2) * desiredRadius + paddingLeft + paddingRight
        val desiredHeight = 2 * desiredRadius + paddingTop + paddingBottom
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        //Measure Width
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> desiredWidth.coerceAtMost(widthSize)
            else -> desiredWidth
        }
        //Measure Height
        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> desiredHeight.coerceAtMost(heightSize)
            else -> desiredHeight
        }

        setMeasuredDimension(width, height)
    }

    fun setRecyclerView(pager: RecyclerView) {
        this.pager = pager
        pager.addOnScrollListener(callback)
        val itemCount = pager.adapter?.itemCount ?: 1
        // In right-to-left layouts the first page is the last dot, so the indicator starts there;
        // with no adapter the count is 1 and the index is 0.
        currentItem = if (isRightToLeft()) itemCount - 1 else 0
        invalidate()
    }

    private val callback = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            //on swiped a new page
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Updates happen only once scrolling comes to rest, so the dot moves once per
                // swipe rather than during the drag.
                val snapView = snapHelper?.findSnapView(recyclerView.layoutManager) ?: return
                val position = recyclerView.layoutManager?.getPosition(snapView) ?: 0
                val itemCount = recyclerView.adapter?.itemCount ?: 1
                // In right-to-left layouts the position is mirrored: with 5 items, position 1
                // becomes dot 3.
                currentItem = if (isRightToLeft()) {
                    itemCount - 1 - position
                }
                else {
                    position
                }

                invalidate()
            }
        }
    }
}
