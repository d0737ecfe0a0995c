/*
 * Converts Highlight objects to and from JSON objects keyed range, on_tap, state and styles,
 * passing each value to a sub-adapter fetched once from the Moshi instance. fromJson collects
 * values in locals and builds the object through either the primary constructor or the
 * default-argument constructor, depending on which of range and on_tap appeared. It then sets
 * state and styles on the result. toJson names all four keys in a fixed order, and the cached
 * constructor is the only state shared between calls.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import io.fenteno.ext.ComponentState

import java.lang.reflect.Constructor

/**
 * A `JsonAdapter` for [Highlight] with [Moshi].
 */
internal class HighlightJsonAdapter(moshi: Moshi): JsonAdapter<Highlight>() {
    /**
     * fromJson's when branches depend on this order: selectName returns 0 for range, 1 for on_tap,
     * 2 for state and 3 for styles.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "range",
            "on_tap",
            "state",
            "styles",
        )

    private val nullableHighlightRangeAdapter: JsonAdapter<HighlightRange?> =
        moshi.adapter<HighlightRange?>(
            HighlightRange::class.java,
            emptySet(),
            "range",
        )

    /**
     * The last argument is a label naming the property action, not the JSON key on_tap.
     */
    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter<Action?>(
            Action::class.java,
            emptySet(),
            "action",
        )

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter<ComponentState>(
            ComponentState::class.java,
            emptySet(),
            "state",
        )

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
        moshi.adapter<Map<String, Style>?>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Style::class.java,
            ),
            emptySet(),
            "styles",
        )

    @Volatile
    private var constructorRef: Constructor<Highlight>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Highlight").append(')')
    }

    override fun fromJson(reader: JsonReader): Highlight {
        var rangeValue: HighlightRange? = null
        var actionValue: Action? = null
        var stateValue: ComponentState? = null
        var stylesValue: Map<String, Style>? = null

        // Starting at -1 sets every bit, and each set bit marks a constructor parameter absent
        // from the JSON: bit 0 is range and bit 1 is on_tap.
        var mask0 = -1

        var stylesSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped along with their values, and a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    rangeValue = nullableHighlightRangeAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    actionValue = nullableActionAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    stateValue = componentStateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("state", "state", reader)
                }
                3 -> {
                    stylesValue = nullableMapOfStringStyleAdapter.fromJson(reader)
                    // The flag separates an explicit null, which is applied, from a missing key,
                    // which keeps the object's own styles.
                    stylesSet = true
                }
            }
        }
        reader.endObject()

        val highlightResult: Highlight
        // 0xfffffffc means both bits were cleared, so the plain call suffices. With only range
        // present, mask0 is 0xfffffffe, and the reflective path lets on_tap take Highlight's
        // declared default.
        if (mask0 == 0xfffffffc.toInt()) {
            highlightResult = Highlight(
                range = rangeValue,
                action = actionValue,
            )
        } else {
            val constructor = this.constructorRef ?: Highlight::class.java.getDeclaredConstructor(
                HighlightRange::class.java,
                Action::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter.
            highlightResult = constructor.newInstance(rangeValue, actionValue, mask0, null)
        }

        // A missing or null state keeps the value set during construction.
        highlightResult.state = stateValue ?: highlightResult.state
        highlightResult.styles = if (stylesSet) stylesValue else highlightResult.styles

        return highlightResult
    }

    override fun toJson(writer: JsonWriter, value_: Highlight?) {
        // Wrapping the adapter with nullSafe() writes JSON null instead of throwing.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("range")
        nullableHighlightRangeAdapter.toJson(writer, value_.range)
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value_.action)
        writer.name("state")
        componentStateAdapter.toJson(writer, value_.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value_.styles)
        writer.endObject()
    }
}
