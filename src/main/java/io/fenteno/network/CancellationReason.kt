/*
 * A cancellation reason code and the current locale, both optional in JSON.
 */
package io.fenteno.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CancellationReason(
    @Json(name = "code")
    val code: String? = null,
    @Json(name = "current_locale")
    val currentLocale: String? = null,
)
