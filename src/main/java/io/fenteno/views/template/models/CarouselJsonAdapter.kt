/*
 * Converts Carousel objects to and from JSON objects with Moshi. Each field goes through an
 * adapter for its type, and each adapter is fetched once from the Moshi instance when this adapter
 * is built. Reading walks the object's keys and records which constructor fields appeared in a
 * bitmask and which settable properties appeared in separate flags. It then builds the Carousel
 * either directly or through a cached reflective constructor that applies Kotlin defaults for
 * absent fields. The properties action, focusable, type, state and styles are assigned after
 * construction, so a missing key leaves them at the object's own values. Writing emits every
 * property under its JSON key in a fixed order.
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

public class CarouselJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Carousel>() {
    /**
     * Key order fixes the indices that selectName returns, so the when branches in fromJson must
     * follow this order; the "on_tap" key is read into action.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("page_control",
        "space_between_tiles", "bounces", "page_control_position", "tile_width", "components",
        "on_tap", "focusable", "type", "state", "styles")

    private val nullablePageControlAdapter: JsonAdapter<PageControl?> =
        moshi.adapter<PageControl?>(PageControl::class.java, emptySet(), "pageControl")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "spaceBetweenTiles")

    /**
     * Shared by both bounces and focusable.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
        emptySet(), "bounces")

    /**
     * Shared by both page_control_position and tile_width.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "pageControlPosition")

    private val listOfComponentAdapter: JsonAdapter<List<Component>> =
        moshi.adapter<List<Component>>(Types.newParameterizedType(List::class.java,
        Component::class.java), emptySet(), "components")

    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter<Action?>(Action::class.java, emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "type")

    private val componentStateAdapter: JsonAdapter<ComponentState> =
        moshi.adapter<ComponentState>(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
        moshi.adapter<Map<String, Style>?>(Types.newParameterizedType(Map::class.java, String::class.java,
        Style::class.java), emptySet(), "styles")

    /**
     * Holds the reflective defaults constructor after its first lookup. Two threads reading it at
     * the same time may each look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<Carousel>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Carousel").append(')')
    }

    override fun fromJson(reader: JsonReader): Carousel {
        reader.beginObject()
        // Starts with all bits set. Each of the six constructor fields clears its own bit when its
        // key appears, from 0x01 for page_control to 0x20 for components, even if the value is
        // null.
        var mask0 = -1
        var pageControl: PageControl? = null
        var spaceBetweenTiles: Int? = null
        var bounces: Boolean? = null
        var pageControlPosition: String? = null
        var tileWidth: String? = null
        var components: List<Component>? = null
        // Presence flags for the properties assigned after construction. They let an explicit JSON
        // null overwrite the property, while an absent key leaves it alone.
        var actionSet = 0
        var focusableSet = 0
        var action: Action? = null
        var focusable: Boolean? = null
        var type: String? = null
        var state: ComponentState? = null
        var stylesSet = 0
        var styles: Map<String, Style>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed, both name and value, so the reader stays
                    // positioned on the next entry.
                    reader.skipValue()
                }

                0 -> {
                    pageControl = nullablePageControlAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }

                1 -> {
                    spaceBetweenTiles = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }

                2 -> {
                    bounces = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }

                3 -> {
                    pageControlPosition = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }

                4 -> {
                    tileWidth = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    // A JSON null here fails with an unexpected-null error naming the field.
                    // Leaving the key out is allowed and falls back to the default.
                    components = listOfComponentAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("components", "components", reader)

                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    actionSet = actionSet or 0x01
                }

                7 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)
                    focusableSet = focusableSet or 0x01
                }

                // type and state reject null outright. Because they cannot be null afterwards, the
                // ?: at the end only keeps the object's value when the key was absent.
                8 -> type = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)

                9 -> state = componentStateAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("state", "state", reader)

                10 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = stylesSet or 0x01
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the six low bits cleared, meaning every constructor key appeared.
        // Example: if bounces and tile_width are missing, bits 0x04 and 0x10 stay set, mask0
        // becomes 0xffffffd4, and the reflective path is taken.
        val result = if (mask0 == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Carousel(
                pageControl = pageControl,
                spaceBetweenTiles = spaceBetweenTiles,
                bounces = bounces,
                pageControlPosition = pageControlPosition,
                tileWidth = tileWidth,
                components = components as List<Component>,
            )
        } else {
            // The parameter types must match the defaults constructor exactly: the six fields,
            // then an int mask, then the marker type.
            @Suppress("UNCHECKED_CAST")
            var constructor = constructorRef
            if (constructor == null) {
                constructor = Carousel::class.java.getDeclaredConstructor(PageControl::class.java,
                    Int::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)

                constructorRef = constructor
            }
            // Set bits in mask0 make the constructor substitute the declared default for those
            // parameters. The trailing null fills the marker slot.
            constructor.newInstance(
                pageControl,
                spaceBetweenTiles,
                bounces,
                pageControlPosition,
                tileWidth,
                components,
                mask0,
                null,
            )
        }
        // These are assigned after construction because they are not constructor parameters. A
        // zero flag keeps whatever value the constructor set.
        result.action = if (actionSet == 0) result.action else action
        result.focusable = if (focusableSet == 0) result.focusable else focusable
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (stylesSet == 0) result.styles else styles
        return result
    }

    override fun toJson(writer: JsonWriter,
        value_: Carousel?,
    ) {
        // A top-level null is refused here; wrapping with nullSafe() handles null before this
        // adapter is reached.
        if (null === value_) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All eleven keys are written every time, in the same order as options. Null values follow
        // the writer's serializeNulls setting.
        writer.name("page_control")
        nullablePageControlAdapter.toJson(writer, value_.pageControl)
        writer.name("space_between_tiles")
        nullableIntAdapter.toJson(writer, value_.spaceBetweenTiles)
        writer.name("bounces")
        nullableBooleanAdapter.toJson(writer, value_.bounces)
        writer.name("page_control_position")
        nullableStringAdapter.toJson(writer, value_.pageControlPosition)
        writer.name("tile_width")
        nullableStringAdapter.toJson(writer, value_.tileWidth)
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
