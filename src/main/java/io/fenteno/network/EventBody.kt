package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The body that sends one event. "event" is required.
 */
@JsonClass(generateAdapter = true)
data class EventBody(
    @Json(name = "event")
    val event: EventApi,
)
