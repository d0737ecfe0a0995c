package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A line. Only an explicit false for isHorizontal draws it vertically.
 */
@JsonClass(generateAdapter = true)
data class Separator(
    @Json(name = "is_horizontal")
    val isHorizontal: Boolean? = null,
) : Component()
