package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing "quantity" gives 1; an explicit null fails.
 */
@JsonClass(generateAdapter = true)
data class TransactionPayment(
    @Json(name = "product_identifier")
    val productIdentifier: String? = null,
    @Json(name = "quantity")
    val quantity: Int = 1,
)
