/*
 * Holds the look of a component in one state. Component.style() picks one Style by state name, and
 * views read only the properties they use. For example, LoaderView reads color for its tint, and
 * SpacerView reads width and height for its layout params.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The look of a component in one state. Built empty and then filled, so every property is null
 * unless its key is present.
 */
@JsonClass(generateAdapter = true)
class Style {
    @Json(name = "alignment")
    var alignment: String? = null
    @Json(name = "alpha")
    var alpha: Float? = null
    @Json(name = "background_color")
    var backgroundColor: String? = null
    @Json(name = "background_gradient")
    var backgroundGradient: BackgroundGradient? = null
    @Json(name = "border_color")
    var borderColor: String? = null
    @Json(name = "border_width")
    var borderWidth: Int? = null
    /**
     * Passed to parseColor by LoaderView to tint its spinner.
     */
    @Json(name = "color")
    var color: String? = null
    @Json(name = "content_mode")
    var contentMode: String? = null
    @Json(name = "corner_radius")
    var cornerRadius: Int? = null
    @Json(name = "font")
    var font: Font? = null
    @Json(name = "h_align")
    var hAlign: String? = null
    /**
     * Kept as text; SpacerView converts it to a layout height with computeHeight.
     */
    @Json(name = "height")
    var height: String? = null
    @Json(name = "max_height")
    var maxHeight: String? = null
    @Json(name = "max_width")
    var maxWidth: String? = null
    @Json(name = "min_height")
    var minHeight: String? = null
    @Json(name = "min_width")
    var minWidth: String? = null
    @Json(name = "padding")
    var padding: Int? = null
    @Json(name = "proportion")
    var proportion: Double? = null
    /**
     * The page indicator's colour for the current page, per PageControl.
     */
    @Json(name = "selected_color")
    var selectedColor: String? = null
    @Json(name = "size")
    var size: String? = null
    @Json(name = "strike")
    var strike: String? = null
    @Json(name = "thickness")
    var thickness: Int? = null
    /**
     * The page indicator's colour for the other pages, per PageControl.
     */
    @Json(name = "unselected_color")
    var unSelectedColor: String? = null
    @Json(name = "underline")
    var underline: String? = null
    @Json(name = "v_align")
    var vAlign: String? = null
    /**
     * Kept as text; SpacerView converts it to a layout width with computeWidth.
     */
    @Json(name = "width")
    var width: String? = null
}
