/*
 * Reads and writes a Separator as a JSON object with the keys is_horizontal, on_tap, focusable,
 * type, state and styles. fromJson reads the keys once and stores each value in a local, with a
 * flag or mask bit that records whether the key appeared. It then builds the object and copies
 * onto it only the values that were present. Only is_horizontal goes through the constructor; the
 * other five are assigned afterwards, so a missing key leaves the Separator's own value in place.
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

class SeparatorJsonAdapter(moshi: Moshi) : JsonAdapter<Separator>() {

    /**
     * Positions in this list are the indices selectName returns, so they must stay in step with
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "is_horizontal",
        "on_tap",
        "focusable",
        "type",
        "state",
        "styles"
    )

    /**
     * Shared by is_horizontal and focusable; the last argument only labels the field in lookup
     * error messages.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "isHorizontal")

    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
        emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Style::class.java),
            emptySet(), "styles")

    @Volatile
    private var constructorRef: Constructor<Separator>? = null

    override fun toString(): String = StringBuilder(31)
        .append("GeneratedJsonAdapter(").append("Separator").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): Separator {
        reader.beginObject()
        var isHorizontal: Boolean? = null
        var action: Action? = null
        var actionSet = false
        var focusable: Boolean? = null
        var focusableSet = false
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false

        // -1 has every bit set, meaning every constructor parameter takes its default; reading
        // is_horizontal clears bit 0, so ANDing with 0xfffffffe turns -1 into -2.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isHorizontal = nullableBooleanAdapter.fromJson(reader)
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

                3 -> {
                    type = stringAdapter.fromJson(reader)
                    // An explicit JSON null for type is rejected here with a JsonDataException
                    // naming the field and path; an absent type is not an error and keeps the
                    // object's value.
                    if (type == null) {
                        val exception =
                            Util.unexpectedNull("type", "type", reader)
                        throw exception
                    }
                }

                4 -> {
                    state = componentStateAdapter.fromJson(reader)
                    if (state == null) {
                        val exception =
                            Util.unexpectedNull("state", "state", reader)
                        throw exception
                    }
                }

                5 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
                -1 -> {
                    // selectName gives -1 for a key not in options; the name and its whole value,
                    // nested content included, are skipped so reading resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"is_horizontal": null} leaves mask0 at -2 and calls Separator(null) directly,
        // while {"type": "x"} keeps it at -1 and goes through the defaults constructor, so the
        // class's own default for isHorizontal applies instead of null.
        return if (mask0 == -2) {

            Separator(
                isHorizontal = isHorizontal
            ).also {
                // The set flags separate an absent key from an explicit null: a JSON null
                // overwrites the property, and absence keeps what the constructor put there.
                it.action = if (actionSet) action else it.action
                it.focusable = if (focusableSet) focusable else it.focusable
                if(type != null) it.type = type
                if(state != null) it.state = state
                it.styles = if (stylesSet) styles else it.styles
            }
        } else {
            // The extra Int and marker parameters form Kotlin's synthetic defaults constructor,
            // which applies the declared default for each parameter whose mask bit is set.
            val localConstructor: Constructor<Separator> = this.constructorRef ?:
                    Separator::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                        this.constructorRef = it
                    }
            localConstructor.newInstance(isHorizontal,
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
     * Writes every key, even for null properties, in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value_: Separator?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_horizontal")
        nullableBooleanAdapter.toJson(writer, value_.isHorizontal)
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
