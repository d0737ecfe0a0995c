package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A tracked event. name is required.
 */
@JsonClass(generateAdapter = true)
data class EventApi(
    @Json(name = "name")
    val name: String,
    @Json(name = "properties")
    val properties: EventProperties? = null,
)
