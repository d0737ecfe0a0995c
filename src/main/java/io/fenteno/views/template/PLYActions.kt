/*
 * Each action runs against PLYViewController.current and does nothing when no controller is
 * current. Plan and presentation selection go through the controller's static helpers, and
 * open_presentation also reloads the purchase fragment with the new presentation. A purchase shows
 * the tapped view as loading and suspends until PlayBilling answers, then restores the earlier
 * state. It then either finishes the paywall or only reports NOT_PURCHASED, which leaves the
 * paywall open.
 */
package io.fenteno.views.template

import android.content.Intent
import android.net.Uri
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.views.template.models.Action
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import stubs.PlayBilling

/**
 * Carries out a tapped component's action in the presentation on screen.
 */
suspend fun performStartAction(action: Action, view: FentenoView<*>) {
    val controller = PLYViewController.current ?: return
    when (action.type) {
        ActionType.select_plan -> PLYViewController.applySelectedForPlan(view.component, action.planVendorId)
        ActionType.open_presentation -> {
            PLYViewController.applySelectedForPresentation(view.component, action.presentationVendorId)
            controller.fragment.showPresentation(action.presentationVendorId)
        }
        ActionType.purchase -> {
            val plan = PLYViewController.getPlan(action.planVendorId)
            // Saved so the view returns to its state from before loading, whatever the outcome.
            val state = view.component.state
            view.updateState(ComponentState.loading)
            // A missing plan or store product id counts as not paid, and billing is not called.
            val paid = plan?.store_product_id?.let { id ->
                suspendCoroutine { answer -> PlayBilling.purchase(id) { answer.resume(it) } }
            } ?: false
            view.updateState(state)
            if (paid) {
                controller.fragment.finish(PLYProductViewResult.PURCHASED, plan)
            } else {
                controller.fragment.callback(PLYProductViewResult.NOT_PURCHASED, plan)
            }
        }
        ActionType.close -> controller.fragment.finish(PLYProductViewResult.CANCELLED, null)
        ActionType.open_url -> action.url?.let { view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        null -> Unit
    }
}
