package io.fenteno.views.template.models

import com.squareup.moshi.Json
import io.fenteno.ext.ComponentState

/**
 * Base of every template component. The subtype is picked by the JSON "type" key (see
 * PLYMoshiProvider), and each subtype's adapter sets these properties after construction.
 * Styles are keyed by the ComponentState name ("normal", "selected", "highlighted", "loading").
 */
abstract class Component {
    @Json(name = "on_tap")
    var action: Action? = null
    @Json(name = "focusable")
    var focusable: Boolean? = null
    @Json(name = "type")
    var type: String = ""
    @Json(name = "state")
    var state: ComponentState = ComponentState.normal
    @Json(name = "styles")
    var styles: Map<String, Style>? = null

    /** The Style for the current state; falls back to defaultStyle() when that state has none. */
    fun style(): Style = styles?.get(state.name) ?: defaultStyle()

    /** The Style under "normal", or an empty Style(). */
    fun defaultStyle(): Style = styles?.get(ComponentState.normal.name) ?: Style()

    fun hasState(state: ComponentState): Boolean = styles?.containsKey(state.name) == true

    fun hasWidth(): Boolean = style().width != null

    fun hasHeight(): Boolean = style().height != null
}
