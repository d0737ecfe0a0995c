package io.fenteno.ext

import android.content.Context
import androidx.fragment.app.Fragment
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.network.PLYApiClient
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.PLYSubscriptionsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import stubs.PlayBilling

/**
 * The SDK's entry point. start fetches the configuration with its products and plans, and the
 * store's pricing of each plan; the fragments wait for it before they draw.
 */
object Fenteno {

    internal lateinit var apiClient: PLYApiClient
        private set

    var products: List<PLYProduct> = emptyList()
        private set

    private var started: Deferred<Unit>? = null

    /**
     * apiUrl is the base URL of the SDK's backend, taken from the app's settings.
     */
    fun start(context: Context, apiUrl: String) {
        apiClient = PLYApiClient(apiUrl)
        started = CoroutineScope(SupervisorJob() + Dispatchers.Main).async {
            val configuration = apiClient.getConfiguration()
            val plans = configuration.products.orEmpty().flatMap { it.plans }
            val prices = withContext(Dispatchers.IO) {
                PlayBilling.prices(plans.mapNotNull { it.store_product_id })
            }
            plans.forEach { it.storeProduct = prices[it.store_product_id] }
            products = configuration.products.orEmpty()
        }
    }

    /** Waits for start; throws what start failed with. */
    internal suspend fun awaitStart() {
        (started ?: throw IllegalStateException("Fenteno.start was not called")).await()
    }

    internal fun plan(vendorId: String?): PLYPlan? =
        products.flatMap { it.plans }.firstOrNull { vendorId != null && it.vendorId == vendorId }

    internal fun product(vendorId: String?): PLYProduct? = products.firstOrNull { it.vendorId == vendorId }

    /** The paywall contentId names (the server's default one when null), with that plan selected. */
    fun planFragment(
        contentId: String?,
        planVendorId: String,
        callback: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit,
    ): PLYPurchaseFragment = PLYPurchaseFragment.create(contentId, planVendorId, null, callback)

    /** The paywall contentId names, with a plan of that product selected. */
    fun productFragment(
        contentId: String?,
        productVendorId: String,
        callback: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit,
    ): PLYPurchaseFragment = PLYPurchaseFragment.create(contentId, null, productVendorId, callback)

    /** The paywall contentId names, with its default plan selected. */
    fun presentationFragment(
        contentId: String?,
        callback: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit,
    ): PLYPurchaseFragment = PLYPurchaseFragment.create(contentId, null, null, callback)

    /** The user's subscriptions. */
    fun subscriptionsFragment(): Fragment = PLYSubscriptionsFragment()
}
