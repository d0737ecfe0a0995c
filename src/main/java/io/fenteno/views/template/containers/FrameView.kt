/*
 * Lays out a frame's child components inside PLYFrameLayout, a constraint layout that
 * ConstraintSet can clone and apply to. After setup, a posted task builds each child view and adds
 * it. It then anchors the child horizontally and vertically from its hAlign and vAlign, sets its
 * size, minimum size and alpha, and applies the set in one step. draw posts a second pass that
 * re-applies alpha only. That pass matches each component to the child view at the same index, so
 * children must stay in component order.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintSet
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYFrameLayout

internal class FrameView(context: Context) : ContainerView<Frame>(context) {

    override val view: PLYFrameLayout = PLYFrameLayout(context)

    /**
     * Width and height come from the child's width or height style, falling back to its maxWidth
     * or maxHeight, and then to the default given for each alignment. A child with no alignment,
     * or an unknown one, is anchored on both sides.
     */
    fun applyConstraintsToChild(constraintSet: ConstraintSet, child: View, childComponent: Component) {
        when (childComponent.style().hAlign) {
            "leading" -> {
                // Leading alignment anchors only the start edge, so the child keeps its own width
                // at the left.
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.constrainWidth(
                    child.id, child.computeWidth(childComponent.style().width ?:
                    childComponent.style().maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
            "trailing" -> {
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.constrainWidth(
                    child.id, child.computeWidth(childComponent.style().width ?:
                    childComponent.style().maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
            "center", "middle" -> {
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.constrainWidth(
                    child.id, child.computeWidth(childComponent.style().width ?:
                    childComponent.style().maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
            else -> {
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // When the frame has no width style and its view is not laid out yet (width 0),
                // the child wraps its content. Once the frame is 300 px wide, the same child gets
                // MATCH_CONSTRAINT and fills the space between its anchors.
                constraintSet.constrainWidth(
                    child.id, child.computeWidth(childComponent.style().width ?:
                    childComponent.style().maxWidth, if (component.style().width != null || view.width > 0) ConstraintSet.MATCH_CONSTRAINT else ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            }
        }

        when (childComponent.style().vAlign) {
            "top" -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                // The frame's measured height is passed to computeHeight as the reference height.
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?:
                childComponent.style().maxHeight, ViewGroup.LayoutParams.WRAP_CONTENT, view.measuredHeight))
            }
            "bottom" -> {
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?:
                childComponent.style().maxHeight, ViewGroup.LayoutParams.WRAP_CONTENT, view.measuredHeight))
            }
            "center", "middle" -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // Centred children use the per-type default, so an ImageView or LinearLayout
                // stretches between the top and bottom anchors while other views wrap.
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?:
                childComponent.style().maxHeight, getDefaultHeightForView(child), view.measuredHeight))
            }
            else -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // With an explicit frame height, every child that has no alignment fills it
                // vertically; otherwise the per-type default applies.
                constraintSet.constrainHeight(child.id, child.computeHeight(childComponent.style().height ?:
                childComponent.style().maxHeight, if (component.style().height != null) ConstraintSet.MATCH_CONSTRAINT else getDefaultHeightForView(child), view.measuredHeight))
            }
        }
    }

    override fun draw() {
        super.draw()
        // Re-apply each child's alpha once the layout has been drawn
        view.post {
            val constraintSet = ConstraintSet()
            constraintSet.clone(view)
            component.components?.forEachIndexed { index, styled ->
                val childView = children.getOrNull(index)
                if (childView != null) {
                    // A component with no alpha style is drawn fully opaque.
                    constraintSet.setAlpha(childView.componentView.id, styled.style().alpha ?: 1f)
                }
            }
            constraintSet.applyTo(view)
        }
    }

    /**
     * ImageView and LinearLayout get MATCH_CONSTRAINT so they fill the space between their
     * vertical anchors. Other views wrap their content.
     */
    fun getDefaultHeightForView(view: View): Int {
        return when(view) {
            is ImageView, is LinearLayout -> ConstraintSet.MATCH_CONSTRAINT
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun setup(component: Frame, parent: ViewGroup) {
        // super.setup turns clipping off on TV, so these branches turn it back on when the first
        // component is an Image on TV or a Video on any device.
        super.setup(component, parent)
        if (getDeviceType(context) == "TV" && (component.components?.firstOrNull() is Image)) {
            view.clipChildren = true
        } else if (component.components?.firstOrNull() is Video) {
            view.clipChildren = true
        }

        view.setParams(
            componentMinWidth,
            componentMaxWidth,
            componentMinHeight,
            componentMaxHeight
        )

        // Deferred with post so the frame's width and measured height checked in
        // applyConstraintsToChild can hold laid-out values.
        view.post {
            val constraintSet = ConstraintSet()
            constraintSet.clone(view)
            component.components?.forEachIndexed { index, child ->
                val childView = view.getComponentView(child)
                if (childView != null) {
                    // ConstraintSet keys constraints by view id, so a child with no id could not
                    // be constrained.
                    if (childView.componentView.id == View.NO_ID) {
                        childView.componentView.id = View.generateViewId()
                    }
                    addChild(childView)
                    applyConstraintsToChild(constraintSet, childView.componentView, child)
                    // Copying the view's own minimum size into the set keeps ConstraintSet from
                    // overriding it.
                    constraintSet.constrainMinWidth(
                        childView.componentView.id,
                        childView.componentView.minimumWidth
                    )
                    constraintSet.constrainMinHeight(
                        childView.componentView.id,
                        childView.componentView.minimumHeight
                    )
                    constraintSet.setAlpha(
                        childView.componentView.id,
                        child.style().alpha ?: 1f
                    )
                }
            }
            constraintSet.applyTo(view)
        }
    }

}
