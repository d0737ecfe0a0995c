package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.fenteno.ext.Direction

/**
 * A scrolling container of one component. A missing "direction" key gives vertical, while an
 * explicit null stays null.
 */
@JsonClass(generateAdapter = true)
data class Scroll(
    @Json(name = "component")
    val child: Component? = null,
    @Json(name = "direction")
    val direction: Direction? = Direction.vertical,
) : Component()
