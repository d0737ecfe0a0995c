/*
 * Response body wrapper holding an optional subscription list, null when absent.
 */
package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PLYSubscriptionResponse(
    @Json(name = "subscriptions")
    val subscriptions: List<PLYSubscription>? = null,
)
