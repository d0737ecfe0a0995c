package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An error returned by the API. messages is a String array, as its adapter reads it.
 */
@JsonClass(generateAdapter = true)
data class PLYApiError(
    @Json(name = "code")
    val code: String? = null,
    @Json(name = "messages")
    val messages: Array<String>? = null,
)
