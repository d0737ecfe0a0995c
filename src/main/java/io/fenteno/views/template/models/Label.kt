package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A text component. introText replaces text when the plan named by planVendorId has a free trial
 * or an introductory price.
 */
@JsonClass(generateAdapter = true)
data class Label(
    @Json(name = "text")
    val text: String? = null,
    @Json(name = "intro_price_text")
    val introText: String? = null,
    @Json(name = "plan_vendor_id")
    val planVendorId: String? = null,
    @Json(name = "highlights")
    val highlights: List<Highlight>? = null,
) : Component()
