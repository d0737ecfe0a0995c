/*
 * A carousel component with optional paging, spacing, bounce and tile width settings, and child
 * components that default to an empty list. Because it extends Component, it can be nested among
 * components.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Carousel(
    @Json(name = "page_control")
    val pageControl: PageControl? = null,
    @Json(name = "space_between_tiles")
    val spaceBetweenTiles: Int? = null,
    @Json(name = "bounces")
    val bounces: Boolean? = null,
    @Json(name = "page_control_position")
    val pageControlPosition: String? = null,
    @Json(name = "tile_width")
    val tileWidth: String? = null,
    @Json(name = "components")
    val components: List<Component> = emptyList()
) : Component()
