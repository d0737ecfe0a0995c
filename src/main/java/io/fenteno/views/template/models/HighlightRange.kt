package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Character offsets in the filled label text, end exclusive. Both keys are required.
 */
@JsonClass(generateAdapter = true)
data class HighlightRange(
    @Json(name = "start")
    val start: Int,
    @Json(name = "end")
    val end: Int,
)
