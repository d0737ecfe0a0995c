/*
 * Builds a LinearLayout-based stack from a Stack model and fills it with child views. setup sets
 * orientation, tag and gravity from the model's type and alignment, then posts displayChildren.
 * displayChildren wraps each child in its own FrameLayout, registers it through addChild and sizes
 * the wrapper along the stack axis. A child either gets size 0 with weight 1, so it shares
 * leftover space, or its computed size with weight 0. That choice is made by
 * shouldTakeRemainingSpaceVertically or takeRemainingSpaceHorizontally, which also read the
 * stack's own alignment.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.views.PLYStackLayout

internal class StackView(override val context: Context) : ContainerView<Stack>(context) {

    override val view: PLYStackLayout = PLYStackLayout(context)

    fun adjustLayoutParamsHorizontally(child: Component, childView: View, container: FrameLayout, numberOfChildWithoutWidth: Int) {
        // The caller passes the number of siblings lacking a width. For example, with three
        // children of which only one has no width, the count is 1, so that child gets width 0 and
        // weight 1 unless the stack's hAlign is "center" or "middle".
        val (width, weight) = if (takeRemainingSpaceHorizontally(child, numberOfChildWithoutWidth))
            0 to 1f
        else
            container.computeWidth(child.style().width) to 0f
        container.layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, weight)

        if (child !is Separator) { // Separators keep their own layout params
            // Inside its wrapper the child fills the width when the wrapper is weighted and wraps
            // its content otherwise. Its height defaults to the wrapper's full height, and it is
            // placed with its own alignment gravity.
            childView.layoutParams = FrameLayout.LayoutParams(
                container.computeWidth(child.style().width, if (weight == 1f) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT),
                container.computeHeight(child.style().height, LinearLayout.LayoutParams.MATCH_PARENT),
                getGravityOfComponent(child)
            )
        }
    }

    /**
     * Vertical counterpart of the horizontal method. The caller passes the number of siblings that
     * lack a height, despite the parameter name.
     */
    fun adjustLayoutParamsVertical(child: Component, childView: View, container: FrameLayout, numberOfChildWithHeight: Int) {
        val (height, weight) = if (shouldTakeRemainingSpaceVertically(child, numberOfChildWithHeight))
            0 to 1f
        else
            container.computeHeight(child.style().height) to 0f
        container.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, weight)

        if (child !is Separator) { // Separators keep their own layout params
            // The child's params are set in a posted runnable, so they are applied on a later pass
            // of the main thread queue rather than during this call.
            container.post {
                // MATCH_PARENT is used only for a child with no declared height that fills
                // leftover space. Every other child gets its height computed on its own view.
                val childHeight = if (child.style().height == null && shouldTakeRemainingSpaceVertically(child, numberOfChildWithHeight)) {
                    LinearLayout.LayoutParams.MATCH_PARENT
                } else {
                    childView.computeHeight(child.style().height)
                }

                childView.layoutParams = FrameLayout.LayoutParams(
                    container.computeWidth(child.style().width, LinearLayout.LayoutParams.MATCH_PARENT),
                    childHeight,
                    getGravityOfComponent(child)
                )
            }
        }
    }

    /**
     * Each child is handled in model order, so views are added in the same order as the model's
     * component list.
     */
    fun displayChildren(component: Stack) {
        // If the component list is null, no children are added.
        component.components?.forEach { child ->
            val container = FrameLayout(context).apply {
                id = View.generateViewId()
            }
            val view = container.getComponentView(child)

            if (view != null) {
                // Gives the child view an id when it has none, so every child view carries a
                // generated id.
                if (view.componentView.id == View.NO_ID) {
                    view.componentView.id = View.generateViewId()
                }

                // On TV devices, wrappers of non-image children stop clipping, so their content
                // may draw beyond the wrapper's bounds.
                if (context.getDeviceType() == "TV" && child !is Image) {
                    container.clipChildren = false
                }

                // The stack's state is pushed to the child before the child is attached.
                view.updateState(component.state)
                container.addView(view.componentView)

                this.addChild(view, container)

                if (this.view.orientation == LinearLayout.VERTICAL) {
                    adjustLayoutParamsVertical(child, view.componentView, container, component.components.filterNot { it.hasHeight() }.size)
                } else {
                    adjustLayoutParamsHorizontally(child, view.componentView, container, component.components.filterNot { it.hasWidth() }.size)
                }

                if (this.view.orientation == LinearLayout.VERTICAL) {
                    (container.layoutParams as LinearLayout.LayoutParams).apply {
                        // This counts children without a height and applies the same fill rule as
                        // adjustLayoutParamsVertical to the wrapper's existing params.
                        val numberOfChildWithHeight = component.components.filterNot { it.hasHeight() }.size
                        if (shouldTakeRemainingSpaceVertically(child, numberOfChildWithHeight)) {
                            weight = 1f
                            height = 0
                        } else {
                            height = container.computeHeight(child.style().height)
                            weight = 0f
                        }
                        container.layoutParams = this
                    }
                } else {
                    (container.layoutParams as LinearLayout.LayoutParams).apply {
                        val numberOfChildWithWidth = component.components.filterNot { it.hasWidth() }.size
                        if (takeRemainingSpaceHorizontally(child, numberOfChildWithWidth)) {
                            width = 0
                            weight = 1f
                        } else {
                            width = container.computeWidth(child.style().width)
                            weight = 0f
                        }
                        container.layoutParams = this
                    }
                }
            }
        }
    }

    /**
     * The horizontal and vertical gravity flags use separate bits, so xor combines them like OR.
     * For example, hAlign "trailing" with no vAlign gives END plus CENTER_VERTICAL.
     */
    fun getGravityOfComponent(component: Component): Int {
        val horizontalGravity = when (component.style().hAlign) {
            "trailing" -> Gravity.END
            "leading" -> Gravity.START
            else -> Gravity.CENTER_HORIZONTAL
        }
        val verticalGravity = when (component.style().vAlign) {
            "bottom" -> Gravity.BOTTOM
            "top" -> Gravity.TOP
            else -> Gravity.CENTER_VERTICAL
        }

        return horizontalGravity xor verticalGravity

    }

    override fun setup(component: Stack, parent: ViewGroup) {
        super.setup(component, parent)

        // Min and max bounds are passed to the layout only after super.setup has run.
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)

        // Any type other than "vstack" is laid out horizontally.
        view.orientation = if(component.type == "vstack") LinearLayout.VERTICAL else LinearLayout.HORIZONTAL

        when(view.orientation) {
            LinearLayout.VERTICAL -> view.tag = "vstack"
            else -> view.tag = "hstack"
        }

        // With no alignment given, a vstack centers horizontally and an hstack centers vertically.
        // Otherwise each axis falls back to START.
        val defaultHorizontalGravity = if (component.type == "vstack") Gravity.CENTER else Gravity.START
        val defaultVerticalGravity = if (component.type == "hstack") Gravity.CENTER else Gravity.START

        val horizontalGravity = when(component.style().hAlign) {
            "leading" -> Gravity.START
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            "trailing" -> Gravity.END
            else -> defaultHorizontalGravity
        }

        val verticalGravity = when(component.style().vAlign) {
            "top" -> Gravity.TOP
            "center", "middle" -> Gravity.CENTER_VERTICAL
            "bottom" -> Gravity.BOTTOM
            else -> defaultVerticalGravity
        }

        view.gravity = horizontalGravity xor verticalGravity
        view.setHorizontalGravity(horizontalGravity)
        view.setVerticalGravity(verticalGravity)

        // Children are created in a posted runnable, after setup has configured orientation and
        // gravity.
        view.post {
            displayChildren(component)
        }
    }

    fun shouldTakeRemainingSpaceVertically(child: Component, numberOfChildWithoutHeight: Int): Boolean {
        // A child may fill when it is the only one lacking a height, or when it is an Image, a
        // Carousel, a Spacer without height, or a Frame whose first component is an Image.
        val takeRemainingSpacePerRules = numberOfChildWithoutHeight == 1 || child is Image || child is Carousel || (child is Spacer && !child.hasHeight()) || (child is Frame && child.components?.firstOrNull() is Image)
        // Even when the rules match, an explicit child height or a stack vAlign of "center" or
        // "middle" prevents filling.
        return takeRemainingSpacePerRules  && !child.hasHeight() && component.style().vAlign != "center" && component.style().vAlign != "middle"
    }

    fun takeRemainingSpaceHorizontally(child: Component, numberOfChildWithoutWidth: Int): Boolean {
        // Horizontally, only the single-child-without-width rule applies. There is no special case
        // for images or spacers.
        val takeRemainingSpacePerRules = numberOfChildWithoutWidth == 1
        return takeRemainingSpacePerRules && !child.hasWidth() && component.style().hAlign != "center" && component.style().hAlign != "middle"
    }
}
