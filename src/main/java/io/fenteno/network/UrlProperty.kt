/*
 * An absolute URL under "absolute_url"; the key may be absent.
 */
package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UrlProperty(
    @Json(name = "absolute_url")
    val absoluteUrl: String? = null,
)
