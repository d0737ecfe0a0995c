package io.fenteno.views.template

import com.google.android.exoplayer2.SimpleExoPlayer
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Fenteno
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.ContainerView
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component

/**
 * The controller of a presentation on screen: its plan and presentation selection, and the
 * containers drawn for it.
 */
class PLYViewController internal constructor(
    val presentation: PLYPresentation,
    internal val fragment: PLYPurchaseFragment,
) {
    var selectedPlanId: String? = null
    var selectedPresentationId: String? = null
    var video: SimpleExoPlayer? = null

    private val containers = mutableListOf<ContainerView<*>>()

    /**
     * Marks selected each drawn component whose action names the selected plan or presentation and
     * is still normal, as containers add their children after the first selection.
     */
    internal fun showSelection() {
        forEachActionView { view, action ->
            val selected = (selectedPlanId != null && action.planVendorId == selectedPlanId) ||
                (selectedPresentationId != null && action.presentationVendorId == selectedPresentationId)
            if (selected && view.component.state == ComponentState.normal) view.updateState(ComponentState.selected)
        }
    }

    /** Marks selected the components whose action names the id, the others naming one normal. */
    private fun select(id: String, idOf: (Action) -> String?) {
        forEachActionView { view, action ->
            val actionId = idOf(action) ?: return@forEachActionView
            view.updateState(if (actionId == id) ComponentState.selected else ComponentState.normal)
        }
        containers.toList().forEach { it.updateLabels() }
    }

    private fun forEachActionView(block: (FentenoView<*>, Action) -> Unit) {
        containers.toList().forEach { container ->
            container.children.toList().forEach { view ->
                if (view.isSetup) view.component.action?.let { block(view, it) }
            }
        }
    }

    companion object {
        var current: PLYViewController? = null

        /** The plan with that vendor id, or the selected plan when it is null. */
        fun getPlan(planVendorId: String?): PLYPlan? = Fenteno.plan(planVendorId ?: current?.selectedPlanId)

        internal fun addContainer(container: ContainerView<*>) {
            current?.containers?.add(container)
        }

        fun applySelectedForPlan(component: Component?, planVendorId: String?) {
            val controller = current ?: return
            planVendorId ?: return
            controller.selectedPlanId = planVendorId
            controller.select(planVendorId) { it.planVendorId }
            controller.containers.filterIsInstance<CarouselView>().forEach { it.selectedPlan(planVendorId) }
        }

        fun applySelectedForPresentation(component: Component?, presentationVendorId: String?) {
            val controller = current ?: return
            presentationVendorId ?: return
            controller.selectedPresentationId = presentationVendorId
            controller.select(presentationVendorId) { it.presentationVendorId }
            controller.containers.filterIsInstance<CarouselView>().forEach { it.selectedPresentation(presentationVendorId) }
        }
    }
}
