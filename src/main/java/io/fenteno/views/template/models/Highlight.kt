package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.fenteno.ext.ComponentState

/**
 * A styled, optionally tappable range of a Label's text. Not a Component: state and styles are
 * set after construction, and style() picks the Style the same way Component.style() does.
 */
@JsonClass(generateAdapter = true)
data class Highlight(
    @Json(name = "range")
    val range: HighlightRange? = null,
    @Json(name = "on_tap")
    val action: Action? = null,
) {
    @Json(name = "state")
    var state: ComponentState = ComponentState.normal
    @Json(name = "styles")
    var styles: Map<String, Style>? = null

    /** The Style for the current state, else the one under "normal", else an empty Style(). */
    fun style(): Style = styles?.get(state.name) ?: styles?.get(ComponentState.normal.name) ?: Style()
}
