package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A device of a user. id is required.
 */
@JsonClass(generateAdapter = true)
data class PLYDevice(
    @Json(name = "id")
    val id: String,
    @Json(name = "name")
    val name: String? = null,
)
