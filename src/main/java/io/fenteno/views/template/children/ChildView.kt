/*
 * Base for leaf components that wrap a single Android view, which subclasses provide through the
 * abstract view property.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component

internal abstract class ChildView<T: Component>(context: Context): FentenoView<T>(context) {
    abstract val view: View
    override fun getComponentView() = view
}
