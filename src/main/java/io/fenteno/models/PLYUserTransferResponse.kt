/*
 * Answer whether the user was transferred; the key may be absent.
 */
package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PLYUserTransferResponse(
    @Json(name = "transferred")
    val transferred: Boolean? = null,
)
