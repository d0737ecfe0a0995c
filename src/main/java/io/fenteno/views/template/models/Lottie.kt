/*
 * A component with one optional url, mapped to the JSON key url.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Lottie(
    @Json(name = "url")val url: String? = null
): Component()
