package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The billing period of a plan on Amazon's store (JSON "amazon" of a plan).
 */
@JsonClass(generateAdapter = true)
data class AmazonPeriod(
    @Json(name = "period")
    val period: String? = null,
)
