/*
 * Names a presentation by its vendor id, which may be absent.
 */
package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PresentationProperty(
    @Json(name = "vendor_id")
    val vendorId: String? = null,
)
