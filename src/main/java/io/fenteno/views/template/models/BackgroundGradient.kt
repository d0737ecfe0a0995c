/*
 * A gradient model with an optional list of color strings and an optional angle.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackgroundGradient(
    @Json(name = "colors")
    val colors: List<String>? = null,
    @Json(name = "angle")
    val angle: Float? = null
)
