/*
 * An error message under "message"; the key may be absent.
 */
package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorProperties(
    @Json(name = "message")
    val message: String? = null,
)
