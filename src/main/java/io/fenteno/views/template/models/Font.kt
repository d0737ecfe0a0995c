package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Font configuration for text styling.
 */
@JsonClass(generateAdapter = true)
public data class Font(
    @Json(name = "size")
    val size: Float? = null,
    @Json(name = "weight")
    val weight: String? = null,
    @Json(name = "name")
    val name: String? = null,
)
