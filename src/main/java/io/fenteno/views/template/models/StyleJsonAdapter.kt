/*
 * Converts between the JSON form of a Style and a Style object with Moshi, mapping snake_case keys
 * to camelCase properties. fromJson reads each recognised key into a local variable and records
 * that the key was seen. It then builds Style() and overwrites only the properties whose keys
 * appeared, so absent keys keep the object's own initial values. toJson writes all twenty-six
 * properties in a fixed order, each through the Moshi adapter for its type. The key list in
 * options, the numbered branches in fromJson and the write order in toJson must all name the same
 * properties.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StyleJsonAdapter(moshi: Moshi) : JsonAdapter<Style>() {
    /**
     * selectName returns the position of the matched key in this list, so index 0 is alignment and
     * 25 is width. Inserting or reordering a name here shifts every branch in fromJson, and those
     * branches must be renumbered to match. A key not in the list yields -1.
     */
    private val options = JsonReader.Options.of("alignment", "alpha", "background_color", "background_gradient",
            "border_color", "border_width", "color", "content_mode", "corner_radius", "font",
            "h_align", "height", "max_height", "max_width", "min_height", "min_width", "padding", "proportion",
            "selected_color", "size", "strike", "thickness", "unselected_color", "underline", "v_align", "width")

    /**
     * One nullable String adapter serves all eighteen string-typed properties. The last argument
     * only names a property for Moshi's error messages; it does not limit which properties the
     * adapter is used for.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "alignment")
    /**
     * The boxed Float class is requested so the adapter yields null for a JSON null instead of
     * failing as a primitive float adapter would.
     */
    private val nullableFloatAdapter: JsonAdapter<kotlin.Float?> = moshi.adapter(kotlin.Float::class.javaObjectType, emptySet(), "alpha")
    private val nullableBackgroundGradientAdapter: JsonAdapter<BackgroundGradient?> = moshi.adapter(BackgroundGradient::class.java, emptySet(), "backgroundGradient")
    /**
     * Shared by the four integer properties: borderWidth, cornerRadius, padding and thickness.
     */
    private val nullableIntAdapter: JsonAdapter<kotlin.Int?> = moshi.adapter(kotlin.Int::class.javaObjectType, emptySet(), "borderWidth")
    private val nullableFontAdapter: JsonAdapter<Font?> = moshi.adapter(Font::class.java, emptySet(), "font")
    private val nullableDoubleAdapter: JsonAdapter<kotlin.Double?> = moshi.adapter(kotlin.Double::class.javaObjectType, emptySet(), "proportion")

    override fun toString(): String = "GeneratedJsonAdapter(Style)"

    /**
     * Each property has a value holder and a Set flag. The flag, not the value, records whether
     * the key appeared, because a key given as JSON null must still replace the initial value with
     * null. If a key repeats, the later value replaces the earlier one.
     */
    override fun fromJson(reader: JsonReader): Style {
        reader.beginObject()
        var alignment: String? = null
        var alignmentSet: kotlin.Boolean = false
        var alpha: kotlin.Float? = null
        var alphaSet: kotlin.Boolean = false
        var backgroundColor: String? = null
        var backgroundColorSet: kotlin.Boolean = false
        var backgroundGradient: BackgroundGradient? = null
        var backgroundGradientSet: kotlin.Boolean = false
        var borderColor: String? = null
        var borderColorSet: kotlin.Boolean = false
        var borderWidth: kotlin.Int? = null
        var borderWidthSet: kotlin.Boolean = false
        var color: String? = null
        var colorSet: kotlin.Boolean = false
        var contentMode: String? = null
        var contentModeSet: kotlin.Boolean = false
        var cornerRadius: kotlin.Int? = null
        var cornerRadiusSet: kotlin.Boolean = false
        var font: Font? = null
        var fontSet: kotlin.Boolean = false
        var hAlign: String? = null
        var hAlignSet: kotlin.Boolean = false
        var height: String? = null
        var heightSet: kotlin.Boolean = false
        var maxHeight: String? = null
        var maxHeightSet: kotlin.Boolean = false
        var maxWidth: String? = null
        var maxWidthSet: kotlin.Boolean = false
        var minHeight: String? = null
        var minHeightSet: kotlin.Boolean = false
        var minWidth: String? = null
        var minWidthSet: kotlin.Boolean = false
        var padding: kotlin.Int? = null
        var paddingSet: kotlin.Boolean = false
        var proportion: kotlin.Double? = null
        var proportionSet: kotlin.Boolean = false
        var selectedColor: String? = null
        var selectedColorSet: kotlin.Boolean = false
        var size: String? = null
        var sizeSet: kotlin.Boolean = false
        var strike: String? = null
        var strikeSet: kotlin.Boolean = false
        var thickness: kotlin.Int? = null
        var thicknessSet: kotlin.Boolean = false
        var unSelectedColor: String? = null
        var unSelectedColorSet: kotlin.Boolean = false
        var underline: String? = null
        var underlineSet: kotlin.Boolean = false
        var vAlign: String? = null
        var vAlignSet: kotlin.Boolean = false
        var width: String? = null
        var widthSet: kotlin.Boolean = false
        // Each branch reads exactly one value, so the reader is left at the next name or at the
        // end of the object.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    alignment = nullableStringAdapter.fromJson(reader)
                    alignmentSet = true
                }
                1 -> {
                    alpha = nullableFloatAdapter.fromJson(reader)
                    alphaSet = true
                }
                2 -> {
                    backgroundColor = nullableStringAdapter.fromJson(reader)
                    backgroundColorSet = true
                }
                // background_gradient here and font at index 9 are nested objects, parsed by the
                // adapters Moshi supplies for those types.
                3 -> {
                    backgroundGradient = nullableBackgroundGradientAdapter.fromJson(reader)
                    backgroundGradientSet = true
                }
                4 -> {
                    borderColor = nullableStringAdapter.fromJson(reader)
                    borderColorSet = true
                }
                5 -> {
                    borderWidth = nullableIntAdapter.fromJson(reader)
                    borderWidthSet = true
                }
                6 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    colorSet = true
                }
                7 -> {
                    contentMode = nullableStringAdapter.fromJson(reader)
                    contentModeSet = true
                }
                8 -> {
                    cornerRadius = nullableIntAdapter.fromJson(reader)
                    cornerRadiusSet = true
                }
                9 -> {
                    font = nullableFontAdapter.fromJson(reader)
                    fontSet = true
                }
                10 -> {
                    hAlign = nullableStringAdapter.fromJson(reader)
                    hAlignSet = true
                }
                11 -> {
                    height = nullableStringAdapter.fromJson(reader)
                    heightSet = true
                }
                12 -> {
                    maxHeight = nullableStringAdapter.fromJson(reader)
                    maxHeightSet = true
                }
                13 -> {
                    maxWidth = nullableStringAdapter.fromJson(reader)
                    maxWidthSet = true
                }
                14 -> {
                    minHeight = nullableStringAdapter.fromJson(reader)
                    minHeightSet = true
                }
                15 -> {
                    minWidth = nullableStringAdapter.fromJson(reader)
                    minWidthSet = true
                }
                16 -> {
                    padding = nullableIntAdapter.fromJson(reader)
                    paddingSet = true
                }
                17 -> {
                    proportion = nullableDoubleAdapter.fromJson(reader)
                    proportionSet = true
                }
                18 -> {
                    selectedColor = nullableStringAdapter.fromJson(reader)
                    selectedColorSet = true
                }
                19 -> {
                    size = nullableStringAdapter.fromJson(reader)
                    sizeSet = true
                }
                20 -> {
                    strike = nullableStringAdapter.fromJson(reader)
                    strikeSet = true
                }
                21 -> {
                    thickness = nullableIntAdapter.fromJson(reader)
                    thicknessSet = true
                }
                22 -> {
                    unSelectedColor = nullableStringAdapter.fromJson(reader)
                    unSelectedColorSet = true
                }
                23 -> {
                    underline = nullableStringAdapter.fromJson(reader)
                    underlineSet = true
                }
                24 -> {
                    vAlign = nullableStringAdapter.fromJson(reader)
                    vAlignSet = true
                }
                25 -> {
                    width = nullableStringAdapter.fromJson(reader)
                    widthSet = true
                }
                -1 -> {
                    // The name and value of an unrecognised key are both consumed, so extra fields
                    // in the JSON are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader after this Style object for the caller.
        reader.endObject()
        // Example: for {"alpha": null, "width": "10"} only alphaSet and widthSet are true. alpha
        // becomes null and width becomes "10", while every other property keeps whatever Style()
        // assigned it.
        val result = Style()
        result.alignment = if (alignmentSet) alignment else result.alignment
        result.alpha = if (alphaSet) alpha else result.alpha
        result.backgroundColor = if (backgroundColorSet) backgroundColor else result.backgroundColor
        result.backgroundGradient = if (backgroundGradientSet) backgroundGradient else result.backgroundGradient
        result.borderColor = if (borderColorSet) borderColor else result.borderColor
        result.borderWidth = if (borderWidthSet) borderWidth else result.borderWidth
        result.color = if (colorSet) color else result.color
        result.contentMode = if (contentModeSet) contentMode else result.contentMode
        result.cornerRadius = if (cornerRadiusSet) cornerRadius else result.cornerRadius
        result.font = if (fontSet) font else result.font
        result.hAlign = if (hAlignSet) hAlign else result.hAlign
        result.height = if (heightSet) height else result.height
        result.maxHeight = if (maxHeightSet) maxHeight else result.maxHeight
        result.maxWidth = if (maxWidthSet) maxWidth else result.maxWidth
        result.minHeight = if (minHeightSet) minHeight else result.minHeight
        result.minWidth = if (minWidthSet) minWidth else result.minWidth
        result.padding = if (paddingSet) padding else result.padding
        // proportion is the only Double property; it uses its own adapter so a JSON number keeps
        // double precision.
        result.proportion = if (proportionSet) proportion else result.proportion
        result.selectedColor = if (selectedColorSet) selectedColor else result.selectedColor
        result.size = if (sizeSet) size else result.size
        result.strike = if (strikeSet) strike else result.strike
        result.thickness = if (thicknessSet) thickness else result.thickness
        result.unSelectedColor = if (unSelectedColorSet) unSelectedColor else result.unSelectedColor
        result.underline = if (underlineSet) underline else result.underline
        result.vAlign = if (vAlignSet) vAlign else result.vAlign
        result.width = if (widthSet) width else result.width
        return result
    }

    /**
     * Uses the same adapters as fromJson and writes keys in the same order as options, so a
     * written value reads back into the same property.
     */
    override fun toJson(writer: JsonWriter, value_: Style?) {
        // A null Style is rejected here. Callers that need to write null must use this adapter's
        // nullSafe() wrapper, which handles null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties are still passed to their adapters. Whether the key then appears with a
        // JSON null or is dropped depends on the writer's serializeNulls setting.
        writer.name("alignment")
        nullableStringAdapter.toJson(writer, value_.alignment)
        writer.name("alpha")
        nullableFloatAdapter.toJson(writer, value_.alpha)
        writer.name("background_color")
        nullableStringAdapter.toJson(writer, value_.backgroundColor)
        writer.name("background_gradient")
        nullableBackgroundGradientAdapter.toJson(writer, value_.backgroundGradient)
        writer.name("border_color")
        nullableStringAdapter.toJson(writer, value_.borderColor)
        writer.name("border_width")
        nullableIntAdapter.toJson(writer, value_.borderWidth)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("content_mode")
        nullableStringAdapter.toJson(writer, value_.contentMode)
        writer.name("corner_radius")
        nullableIntAdapter.toJson(writer, value_.cornerRadius)
        writer.name("font")
        nullableFontAdapter.toJson(writer, value_.font)
        writer.name("h_align")
        nullableStringAdapter.toJson(writer, value_.hAlign)
        writer.name("height")
        nullableStringAdapter.toJson(writer, value_.height)
        writer.name("max_height")
        nullableStringAdapter.toJson(writer, value_.maxHeight)
        writer.name("max_width")
        nullableStringAdapter.toJson(writer, value_.maxWidth)
        writer.name("min_height")
        nullableStringAdapter.toJson(writer, value_.minHeight)
        writer.name("min_width")
        nullableStringAdapter.toJson(writer, value_.minWidth)
        writer.name("padding")
        nullableIntAdapter.toJson(writer, value_.padding)
        writer.name("proportion")
        nullableDoubleAdapter.toJson(writer, value_.proportion)
        writer.name("selected_color")
        nullableStringAdapter.toJson(writer, value_.selectedColor)
        writer.name("size")
        nullableStringAdapter.toJson(writer, value_.size)
        writer.name("strike")
        nullableStringAdapter.toJson(writer, value_.strike)
        writer.name("thickness")
        nullableIntAdapter.toJson(writer, value_.thickness)
        // The property unSelectedColor goes under the key unselected_color, matching index 22 in
        // options.
        writer.name("unselected_color")
        nullableStringAdapter.toJson(writer, value_.unSelectedColor)
        writer.name("underline")
        nullableStringAdapter.toJson(writer, value_.underline)
        writer.name("v_align")
        nullableStringAdapter.toJson(writer, value_.vAlign)
        writer.name("width")
        nullableStringAdapter.toJson(writer, value_.width)
        writer.endObject()
    }
}
