package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An image component. sizes lists variants of the image; imageUrl is used when none fits.
 */
@JsonClass(generateAdapter = true)
data class Image(
    @Json(name = "image_url")
    val imageUrl: String? = null,
    @Json(name = "content_mode")
    val contentMode: String? = null,
    @Json(name = "sizes")
    val sizes: List<ImageSize>? = null,
) : Component()
