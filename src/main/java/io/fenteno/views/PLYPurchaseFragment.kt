/*
 * Hosts a paywall screen. create() stores the ids and callback on a new instance, and
 * onViewCreated starts loading a presentation into an empty FrameLayout. showPresentation replaces
 * whatever child fragment is in that frame with a PLYTemplateFragment built around a new
 * PLYViewController. Loads run on a MainScope that is recreated for each view and cancelled in
 * onDestroyView, so an unfinished load ends with the view it fills. Any failure other than
 * cancellation replaces the frame's contents with centred error text. finish reports the result to
 * the callback and then closes the screen through the activity's back dispatcher.
 */
package io.fenteno.views

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.views.template.PLYTemplateFragment
import io.fenteno.views.template.PLYViewController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A paywall: loads the presentation named by contentId (the server's default one when null) and
 * draws it in a PLYTemplateFragment, or shows why it could not.
 */
class PLYPurchaseFragment : Fragment() {

    /**
     * Read only in onViewCreated, so a recreated view reloads this presentation rather than one
     * shown later by showPresentation.
     */
    private var contentId: String? = null
    /**
     * When set, initialPlan selects it before productVendorId or the presentation's default plan,
     * even if it belongs to no product.
     */
    private var planVendorId: String? = null
    private var productVendorId: String? = null
    /**
     * The default does nothing, so results go nowhere until a callback is set.
     */
    internal var callback: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit = { _, _ -> }

    /**
     * Replaced in onViewCreated because the scope cancelled in onDestroyView cannot run new
     * coroutines.
     */
    private var scope = MainScope()
    /**
     * Holds the child template fragment or the error text; its generated id is the target of the
     * replace transaction.
     */
    private lateinit var container: FrameLayout

    /**
     * The frame needs an id so a fragment transaction can place children in it.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = View.generateViewId() }.also { container = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope = MainScope()
        showPresentation(contentId)
    }

    override fun onDestroyView() {
        // Cancels a load still waiting, so it never touches childFragmentManager or container
        // after the view is gone.
        scope.cancel()
        super.onDestroyView()
    }

    /** Loads a presentation and shows it in place of the one on screen. */
    internal fun showPresentation(vendorId: String?) {
        scope.launch {
            try {
                Fenteno.awaitStart()
                // A response without a presentation is turned into an exception, so it ends in the
                // error text the same way a failed request does.
                val presentation = Fenteno.apiClient.getPresentation(vendorId).presentation
                    ?: throw IllegalStateException("No presentation")
                // The controller holds this fragment, so actions and the close button can call
                // finish, callback and showPresentation.
                val controller = PLYViewController(presentation, this@PLYPurchaseFragment).apply {
                    // The initial selection is set before the template draws, so its first layout
                    // pass can already mark the selected components.
                    selectedPlanId = initialPlan(presentation)
                    selectedPresentationId = presentation.defaultPresentationVendorId
                }
                // commitNow replaces the child synchronously, so the new template is attached
                // before the coroutine ends.
                childFragmentManager.beginTransaction()
                    .replace(container.id, PLYTemplateFragment().also { it.controller = controller })
                    .commitNow()
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled load is never shown as an error.
                throw e
            } catch (e: Exception) {
                // An exception without a message falls back to toString, which still shows the
                // exception's class name.
                showError(e.message ?: e.toString())
            }
        }
    }

    /** The plan named when the paywall was made, a plan of the product named, or the default one. */
    private fun initialPlan(presentation: PLYPresentation): String? = when {
        planVendorId != null -> planVendorId
        // Example: product P has plans A and B. If the default plan is B, B is chosen; if the
        // default is C, A is chosen. When product returns null, no plan is selected.
        productVendorId != null -> Fenteno.product(productVendorId)?.plans?.let { plans ->
            plans.firstOrNull { it.vendorId == presentation.defaultPlanVendorId } ?: plans.firstOrNull()
        }?.vendorId
        else -> presentation.defaultPlanVendorId
    }

    private fun showError(message: String) {
        // Removes each child fragment, such as a template drawn before a later failed load, before
        // the frame's views are cleared.
        childFragmentManager.fragments.forEach { childFragmentManager.beginTransaction().remove(it).commitNow() }
        container.removeAllViews()
        container.addView(TextView(requireContext()).apply {
            text = message
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Ends the paywall as back would, after telling the callback. */
    internal fun finish(result: PLYProductViewResult, plan: PLYPlan?) {
        // The callback runs before back is dispatched, so it sees the result while the fragment is
        // still attached.
        callback(result, plan)
        // When the fragment has no activity, only the callback runs.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    companion object {
        /**
         * Sets the fields directly on the new instance rather than through a Bundle of arguments.
         */
        internal fun create(
            contentId: String?,
            planVendorId: String?,
            productVendorId: String?,
            callback: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit,
        ) = PLYPurchaseFragment().also {
            it.contentId = contentId
            it.planVendorId = planVendorId
            it.productVendorId = productVendorId
            it.callback = callback
        }
    }
}
