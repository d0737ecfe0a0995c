/*
 * Base class for template views that hold other template views. It keeps a list of child views,
 * attaches each one's view to the ViewGroup the subclass supplies, and passes label refreshes and
 * state changes down the whole tree. On a TV device, setup turns clipping off so children can draw
 * outside the container's bounds.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.models.Component

internal abstract class ContainerView<T : Component>(context: Context) : FentenoView<T>(context) {

    override val context: Context = context

    val children: MutableList<FentenoView<*>> = mutableListOf()

    abstract val view: ViewGroup

    fun addChild(child: FentenoView<*>, container: ViewGroup? = null) {
        if (child is ContainerView<*>) {
            PLYViewController.addContainer(child)
        }
        // A wrapper container, when given, is attached in place of the child's own view, but the
        // child itself is still recorded.
        if (container != null) {
            view.addView(container)
        } else {
            view.addView(child.componentView)
        }
        // The list holds no duplicates, so recursive label and state updates reach each child
        // once.
        if (!children.contains(child)) {
            children.add(child)
        }
    }

    override fun getComponentView(): View = view

    override fun setup(component: T, parent: ViewGroup) {
        super.setup(component, parent)
        if (getDeviceType(context) == "TV") {
            view.clipChildren = false
            view.clipToPadding = false
        }
    }

    /**
     * Walks the tree depth-first and refreshes text only on LabelView leaves.
     */
    fun updateLabels() {
        this.children.forEach { child ->
            if (child is ContainerView<*>) {
                child.updateLabels()
            } else if (child is LabelView) {
                child.updateText()
            }
        }
    }

    override fun updateState(componentState: ComponentState) {
        super.updateState(componentState)
        this.children.forEach { child ->
            child.updateState(componentState)
        }
    }
}
