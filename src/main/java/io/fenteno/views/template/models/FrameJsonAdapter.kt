/*
 * Converts Frame objects to and from JSON objects through Moshi, with one nested adapter per key,
 * each taken from the Moshi instance once at construction. fromJson collects values into locals
 * and builds the Frame from components alone. It then assigns the other five properties, so a key
 * missing from the JSON keeps what the constructor set. A bit mask of the constructor arguments
 * that were read chooses between the plain constructor and a defaults constructor, which is found
 * by reflection and cached.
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
class FrameJsonAdapter(moshi: Moshi) : JsonAdapter<Frame>() {
    /**
     * selectName returns a name's position in this list, so the branch numbers in fromJson must
     * follow this exact order; on_tap feeds the action property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("components", "on_tap", "focusable", "type", "state", "styles")
    /**
     * Nullable adapter, so an explicit null for components is accepted and passed to the Frame
     * constructor unchanged.
     */
    private val nullableListOfComponentAdapter: JsonAdapter<List<Component>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Component::class.java
        ), emptySet(), "components"
    )
    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, emptySet(), "action")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "focusable")
    /**
     * Non-null adapter: fromJson turns an explicit JSON null for type, or for state below, into an
     * error.
     */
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
     * Capacity 27 is the exact result length: 21 for the prefix with its parenthesis, 5 for Frame,
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Frame").append(')')
    }

    /**
     * Set on the first read that lacks components, then reused; volatile, so other threads see the
     * stored constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Frame>? = null

    override fun fromJson(reader: JsonReader): Frame {
        // Bit 0 stands for components; while set, the constructor uses its declared default.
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
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    components = nullableListOfComponentAdapter.fromJson(reader)
                    // The bit is cleared even for a null value, so a present null reaches the
                    // constructor.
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
                        "type",
                        reader
                    )
                }
                4 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "state",
                        "state",
                        reader
                    )
                }
                5 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
            }
        }
        reader.endObject()
        val result: Frame
        // 1.inv() is -2, all bits but bit 0, reached only once components was read; with the key
        // absent, mask0 stays -1 and the defaults path runs.
        if (mask0 == 1.inv()) {
            // components was present, so no default values are needed.
            result = Frame(components)
        } else {
            // Finds the constructor taking the list, an int mask and a marker; bit 0 set makes it
            // ignore the passed null and use the default.
            val localConstructor: Constructor<Frame> = constructorRef ?: Frame::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            result = localConstructor.newInstance(
                components,
                mask0, null
            )
        }
        // The ...Set flags tell an explicit JSON null apart from an absent key. A null overwrites
        // the property with null, while an absent key keeps the value Frame was built with.
        result.action = if (actionSet) action else result.action
        result.focusable = if (focusableSet) focusable else result.focusable
        // Without Set flags, because their nulls are rejected while reading, so null here only
        // means the key was absent.
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (stylesSet) styles else result.styles
        return result
    }

    override fun toJson(writer: JsonWriter, value_: Frame?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six names are always written in options order; whether null values appear depends on
        // the writer's serializeNulls setting.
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
