/*
 * Shows a Spacer as an empty View sized by its current style. After the shared ChildView setup,
 * setup replaces the view's layout params with the sizes computeWidth and computeHeight derive
 * from the style's width and height strings.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Spacer

internal class SpacerView(override val context: Context) : ChildView<Spacer>(context) {

    override val view: View = View(context)

    override fun setup(component: Spacer, parent: ViewGroup) {
        super.setup(component, parent)
        view.layoutParams = ViewGroup.LayoutParams(
            view.computeWidth(component.style().width),
            view.computeHeight(component.style().height)
        )
    }
}
