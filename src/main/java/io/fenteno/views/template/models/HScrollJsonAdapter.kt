/*
 * Reads and writes HScroll as a JSON object through Moshi, with one nested adapter per key.
 * fromJson gathers values into locals and constructs HScroll from components alone. It then
 * assigns action, focusable, type, state and styles only where the JSON supplied them. If
 * components is absent, a bit mask and a cached reflective constructor let HScroll fall back to
 * its empty-list default. toJson writes the same six names in a fixed order.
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

@Suppress("unused")
class HScrollJsonAdapter(moshi: Moshi) : JsonAdapter<HScroll>() {
    /**
     * Order matters: the branch numbers in fromJson are positions in this list, and on_tap maps to
     * the action property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("components", "on_tap", "focusable", "type", "state", "styles")
    /**
     * Non-null list adapter, unlike Frame's, so components can be absent but never null.
     */
    private val listOfComponentAdapter: JsonAdapter<List<Component>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Component::class.java
        ), emptySet(), "components"
    )
    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, emptySet(), "action")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "focusable")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")
    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")
    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Style::class.java
        ), emptySet(), "styles"
    )

    /**
     * 29 is the exact length: 21 for the prefix and opening parenthesis, 7 for HScroll, 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("HScroll").append(')')
    }

    /**
     * Cached after the first read without components; threads racing on that first lookup each
     * store the constructor they found.
     */
    @Volatile
    private var constructorRef: Constructor<HScroll>? = null

    override fun fromJson(reader: JsonReader): HScroll {
        // -1 sets every bit; only bit 0, for components, is ever cleared.
        var mask0 = -1
        var components: List<Component>? = null
        var action: Action? = null
        var actionSet = false
        var focusable: Boolean? = null
        var focusableSet = false
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false
        reader.beginObject()
        // A key repeated in the object overwrites its local, so the last value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws here, so a cleared bit 0 always means a non-null
                    // list.
                    components = listOfComponentAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("components", "components", reader)
                    mask0 = mask0 and 1.inv()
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
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type", reader
                    )
                }
                4 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("state", "state", reader)
                }
                5 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
            }
        }
        reader.endObject()
        val result: HScroll
        // Example: with components read, mask0 is -2 and equals 1.inv(); without it, mask0 is -1
        // and the defaults constructor runs.
        if (mask0 == 1.inv()) {
            // components was present, so no default values are needed.
            result = HScroll(components as List<Component>)
        } else {
            val localConstructor: Constructor<HScroll> = constructorRef ?: HScroll::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Bit 0 set in mask0 makes this constructor ignore the null components and use
            // emptyList().
            result = localConstructor.newInstance(
                components,
                mask0, null
            )
        }
        // Absent keys keep the constructed values; for action, focusable and styles, a JSON null
        // still overwrites with null.
        result.action = if (actionSet) action else result.action
        result.focusable = if (focusableSet) focusable else result.focusable
        // type and state never hold a read null, so null here only means the key was missing.
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (stylesSet) styles else result.styles
        return result
    }

    override fun toJson(writer: JsonWriter, value_: HScroll?) {
        // A null HScroll cannot be written directly; the adapter must be wrapped with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("components")
        listOfComponentAdapter.toJson(writer, value_.components)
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
