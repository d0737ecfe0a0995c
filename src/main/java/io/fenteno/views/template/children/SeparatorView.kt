/*
 * Sizes and colours a separator line from the component's style. The line is vertical only when
 * isHorizontal is false; otherwise it is horizontal. Thickness sets the short side, the style's
 * length sets the long side, and an optional colour fills the background.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.views.PLYSeparator

internal class SeparatorView(override val context: Context) : ChildView<Separator>(context) {

    override val view: PLYSeparator = PLYSeparator(context)

    override fun setup(component: Separator, parent: ViewGroup) {
        super.setup(component, parent)

        val thickness = component.style().thickness

        // A null isHorizontal takes the else branch, so horizontal is the default.
        if (component.isHorizontal == false) {
            // Thickness sizes the narrow side, 1.px() when unset; a missing length gives
            // MATCH_PARENT, so the line fills its parent.
            val width = thickness?.px() ?: 1.px()
            val height = component.style().height?.let { view.computeHeight(it, ViewGroup.LayoutParams.MATCH_PARENT) } ?: ViewGroup.LayoutParams.MATCH_PARENT

            this.view.layoutParams = ViewGroup.LayoutParams(width, height)
        } else {
            // Mirrors the vertical case: the style width sets the length, falling back to
            // MATCH_PARENT, and the thickness sets the height.
            val width = component.style().width?.let { view.computeWidth(it, ViewGroup.LayoutParams.MATCH_PARENT) } ?: ViewGroup.LayoutParams.MATCH_PARENT
            val height = thickness?.px() ?: 1.px()

            this.view.layoutParams = ViewGroup.LayoutParams(width, height)
        }

        // With no colour set, the background is left unchanged.
        component.style().color?.let {
            view.setBackgroundColor(it.parseColor())
        }
    }
}
