/*
 * Reads and writes a Spacer as a JSON object with the keys on_tap, focusable, type, state and
 * styles. fromJson builds the Spacer with its no-argument constructor and then copies onto it only
 * the values whose keys appeared, so absent keys keep the object's own values. No value goes
 * through the constructor, so unlike the Separator and Stack adapters it needs no mask and no
 * reflective constructor. toJson writes all five keys in a fixed order.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState

class SpacerJsonAdapter(moshi: Moshi) : JsonAdapter<Spacer>() {

    /**
     * Indices 0 to 4 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("on_tap", "focusable",
            "type", "state", "styles")

    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
            emptySet(), "action")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "focusable")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
            moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Style::class.java), emptySet(), "styles")

    /**
     * Capacity 28 is the exact length of the result: 21 for the prefix and opening parenthesis, 6
     * for the name and 1 for the closing parenthesis.
     */
    override fun toString(): String = StringBuilder(28)
            .append("GeneratedJsonAdapter(").append("Spacer").append(')').toString()

    override fun fromJson(reader: JsonReader): Spacer {
        reader.beginObject()
        var action: Action? = null
        // The set flags let an explicit JSON null overwrite action, focusable or styles, while an
        // absent key keeps the Spacer's value.
        var actionSet = false
        var focusable: Boolean? = null
        var focusableSet = false
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    actionSet = true
                }
                1 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)
                    focusableSet = true
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    // A JSON null for type or state fails here with a JsonDataException; a missing
                    // key does not fail and keeps the object's default.
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                3 -> {
                    state = componentStateAdapter.fromJson(reader)
                    if (state == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    }
                }
                4 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
                -1 -> {
                    // Unknown keys are dropped together with their whole value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Spacer().also {
            it.action = if (actionSet) action else it.action
            it.focusable = if (focusableSet) focusable else it.focusable
            // type and state are assigned only when read, because null never reaches them through
            // this path.
            if(type != null) it.type = type
            if(state != null) it.state = state
            it.styles = if (stylesSet) styles else it.styles
        }
    }

    /**
     * Throws instead of writing null; otherwise writes every key in options order.
     */
    override fun toJson(writer: JsonWriter, value_: Spacer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value_.action)
        writer.name("focusable")
        nullableBooleanAdapter.toJson(writer, value_.focusable)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("state")
        componentStateAdapter.toJson(writer, value_.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value_.styles)
        writer.endObject()
    }
}
