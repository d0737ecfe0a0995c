/*
 * Shows a scroll component's single child inside a NestedScrollView when the direction is
 * vertical, or a HorizontalScrollView otherwise; the choice is made once, at construction. setup
 * sizes the scroll view, hides both scrollbars, and then posts creation of the child. The child
 * gets layout params suited to the scroll axis and is added through addChild.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.core.widget.NestedScrollView
import io.fenteno.ext.Direction
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.getScreenHeight
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Scroll

internal class ScrollContainerView(context: Context, direction: Direction) : ContainerView<Scroll>(context) {

    override val view: FrameLayout = if (direction == Direction.vertical) { NestedScrollView(context) } else { HorizontalScrollView(context) }

    fun computeChildLayoutParams(childView: ViewGroup, child: FentenoView<out Component>): FrameLayout.LayoutParams {
        // A vertical scroll gives the child full width and a height from its style, using the
        // screen height as the reference. A horizontal scroll lets the child's width wrap so
        // content can extend past the viewport, and matches its height.
        return when (view) {
            is NestedScrollView -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childView.computeHeight(child.component.style().height, ViewGroup.LayoutParams.WRAP_CONTENT, context.getScreenHeight()))
            else -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun setup(component: Scroll, parent: ViewGroup) {
        super.setup(component, parent)
        // With no width or height style, the scroll view matches its parent.
        view.layoutParams = ViewGroup.LayoutParams(
            view.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT),
            view.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        view.isVerticalScrollBarEnabled = false
        view.isHorizontalScrollBarEnabled = false
        
        view.post {
            val child: FentenoView<Component>? = when (view) {
                is NestedScrollView -> {
                    view.isFillViewport = true
                    // A scroll with no child gets an empty Frame, so the viewport still has
                    // content to fill.
                    view.getComponentView(component.child ?: Frame())
                }
                is HorizontalScrollView -> {
                    view.isFillViewport = true
                    view.getComponentView(component.child ?: Frame())
                }
                else -> null
            }
            if (child != null) {
                val childView = child.componentView
                // Only ViewGroup children are sized and added; any other view is not attached.
                if (childView is ViewGroup) {
                    childView.layoutParams = computeChildLayoutParams(childView, child)
                    addChild(child)
                }
            }
        }
    }
}
