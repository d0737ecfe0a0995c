package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * url is required.
 */
@JsonClass(generateAdapter = true)
data class DeeplinkProperty(
    @Json(name = "url")
    val url: String,
    @Json(name = "description")
    val description: String? = null,
)
