/*
 * Reads and writes a Stack as a JSON object with the keys components, on_tap, focusable, type,
 * state and styles. Only components is a constructor parameter, and a bit in mask0 records whether
 * its key appeared. That bit decides between the plain constructor and the defaults constructor.
 * The other five values are assigned afterwards, and only when their keys appeared. Each element
 * of components is read and written by whatever adapter Moshi supplies for Component.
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

class StackJsonAdapter(moshi: Moshi) : JsonAdapter<Stack>() {

    /**
     * Positions here are the indices selectName returns and the when branches match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("components", "on_tap",
            "focusable", "type", "state", "styles")

    /**
     * Built as a parameterized type so Moshi resolves an adapter for the Component element type
     * rather than a raw list.
     */
    private val nullableListOfComponentAdapter: JsonAdapter<List<Component>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Component::class.java),
            emptySet(), "components")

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
    @Volatile
    private var constructorRef: Constructor<Stack>? = null

    /**
     * 27 is the exact length of the result: 21 + 5 + 1.
     */
    override fun toString(): String = StringBuilder(27)
            .append("GeneratedJsonAdapter(").append("Stack").append(')').toString()

    override fun fromJson(reader: JsonReader): Stack {
        reader.beginObject()
        var components: List<Component>? = null
        var action: Action? = null
        var actionSet = false
        var focusable: Boolean? = null
        var focusableSet = false
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false
        // -1 has every bit set; reading components clears bit 0, giving -2.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    components = nullableListOfComponentAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    action = nullableActionAdapter.fromJson(reader)

                    actionSet = true
                }
                2 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)

                    focusableSet = true
                }
                // An explicit JSON null for type fails with a JsonDataException, and the same
                // holds for state below; absent keys do not fail.
                3 -> { type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                4 -> {
                    state = componentStateAdapter.fromJson(reader)
                    if (state == null) {
                        throw Util.unexpectedNull("state", "state", reader)
                    }
                }
                5 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"components": null} yields mask0 -2 and Stack(components = null), while {}
        // keeps -1, so the defaults constructor gives components = emptyList().
        return if (mask0 == -2) {
            Stack(
                components = components
            ).also {
                // The set flags let an explicit JSON null overwrite action, focusable or styles,
                // while an absent key keeps the value Stack was built with.
                it.action = if (actionSet) action else it.action
                it.focusable = if (focusableSet) focusable else it.focusable
                if(type != null) it.type = type
                if(state != null) it.state = state
                it.styles = if (stylesSet) styles else it.styles
            }
        } else {
            // Parameters are List, the Int mask and Kotlin's default-constructor marker; a set
            // mask bit makes that parameter take its declared default.
            val localConstructor: Constructor<Stack> = this.constructorRef ?:
                    Stack::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The marker argument is passed as null; only the mask controls which defaults apply.
            localConstructor.newInstance(components,
                mask0, 
                null).also {
                    it.action = if (actionSet) action else it.action
                    it.focusable = if (focusableSet) focusable else it.focusable
                    if(type != null) it.type = type
                    if(state != null) it.state = state
                    it.styles = if (stylesSet) styles else it.styles
                }
        }
    }

    /**
     * Writes components first, then the same five keys as the Spacer adapter, every key even when
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: Stack?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("components")
        nullableListOfComponentAdapter.toJson(writer, value_.components)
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
