/*
 * A transaction: its original identifier and its payment, where a payment without "quantity"
 * counts one.
 */
package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransactionProperty(
    @Json(name = "original_transaction_identifier")
    val originalTransactionIdentifier: String? = null,
    @Json(name = "payment")
    val payment: TransactionPayment? = null,
)
