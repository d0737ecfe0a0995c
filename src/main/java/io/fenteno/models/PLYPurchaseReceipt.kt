package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A store purchase sent for validation. shouldConsume is never read from or written to JSON, so
 * a decoded receipt always has its default.
 */
@JsonClass(generateAdapter = true)
data class PLYPurchaseReceipt(
    @Json(name = "product_id")
    val productId: String,
    @Json(name = "purchase_token")
    val purchaseToken: String,
    @Json(name = "allow_transfer")
    val allowTransfer: Boolean = false,
    @Json(name = "pricing_info")
    val pricingInfo: PricingInfo? = null,
    @Json(name = "subscription_id")
    val subscriptionId: String? = null,
    @Json(name = "is_sandbox")
    val isSandbox: Boolean = false,
    @Json(name = "amazon_user_id")
    val amazonUserId: String? = null,
    @Json(name = "products_catalog")
    val productsCatalog: List<ProductCatalog>? = null,
    @Transient
    val shouldConsume: Boolean = false,
)
