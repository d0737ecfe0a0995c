package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A titled link. title is required; url defaults to null.
 */
@JsonClass(generateAdapter = true)
data class ExternalLink(
    @Json(name = "url")
    val url: String? = null,
    @Json(name = "title")
    val title: String,
)
