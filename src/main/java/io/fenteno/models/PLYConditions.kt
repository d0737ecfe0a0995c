package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A product's conditions on Android (JSON "android" of a product).
 */
@JsonClass(generateAdapter = true)
data class PLYConditions(
    @Json(name = "terms")
    val terms: String? = null,
)
