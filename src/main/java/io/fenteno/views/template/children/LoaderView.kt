/*
 * Shows a Loader component as an indeterminate ProgressBar. After the shared ChildView setup, a
 * colour in the component's current style tints the spinner; without one, the ProgressBar keeps
 * its default tint.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ProgressBar
import io.fenteno.views.parseColor
import io.fenteno.views.template.models.Loader

internal class LoaderView(override val context: Context) : ChildView<Loader>(context) {

    override val view: ProgressBar = ProgressBar(context).apply { isIndeterminate = true }

    override fun setup(component: Loader, parent: ViewGroup) {
        super.setup(component, parent)

        component.style().color?.let {
            view.indeterminateTintList = ColorStateList.valueOf(it.parseColor())
        }
    }
}
