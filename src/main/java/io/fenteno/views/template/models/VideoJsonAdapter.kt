/*
 * Converts between the JSON form of a Video and a Video object with Moshi. fromJson collects
 * video_url, is_muted and content_mode as constructor arguments, using a bitmask to track which of
 * them appeared. It collects the remaining keys as properties that are set after construction.
 * When all three constructor keys appear, the constructor is called directly. Otherwise a
 * reflectively found constructor lets Kotlin fill in the declared defaults for the missing
 * arguments.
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

class VideoJsonAdapter(moshi: Moshi) : JsonAdapter<Video>() {
    private val options = JsonReader.Options.of("video_url", "is_muted", "content_mode", "on_tap", "focusable", "type",
            "state", "styles")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "videoUrl")
    private val nullableBooleanAdapter: JsonAdapter<kotlin.Boolean?> = moshi.adapter(kotlin.Boolean::class.javaObjectType, emptySet(), "isMuted")
    /**
     * Reads the value under the key on_tap into the action property.
     */
    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java, emptySet(), "action")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val componentStateAdapter: JsonAdapter<ComponentState> = moshi.adapter(ComponentState::class.java, emptySet(), "state")
    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Style::class.java), emptySet(), "styles")

    @Volatile
    private var constructorRef: Constructor<Video>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Video)"

    override fun fromJson(reader: JsonReader): Video {
        try {
            reader.beginObject()
            // Starts with every bit set. Reading key 0, 1 or 2 clears bit 0, 1 or 2, so a bit that
            // is still set marks a constructor argument whose default must be used.
            var mask0 = -1
            var videoUrl: String? = null
            var isMuted: kotlin.Boolean? = null
            var contentMode: String? = null
            // Set flags mark keys present even as JSON null, so an explicit null overrides the
            // initial value while an absent key keeps it.
            var actionSet: kotlin.Boolean = false
            var action: Action? = null
            var focusableSet: kotlin.Boolean = false
            var focusable: kotlin.Boolean? = null
            var type: String? = null
            var state: ComponentState? = null
            var stylesSet: kotlin.Boolean = false
            var styles: Map<String, Style>? = null
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    0 -> {
                        videoUrl = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and (0x00000001).inv()
                    }
                    1 -> {
                        isMuted = nullableBooleanAdapter.fromJson(reader)
                        mask0 = mask0 and (0x00000002).inv()
                    }
                    2 -> {
                        contentMode = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and (0x00000004).inv()
                    }
                    3 -> {
                        action = nullableActionAdapter.fromJson(reader)
                        actionSet = true
                    }
                    4 -> {
                        focusable = nullableBooleanAdapter.fromJson(reader)
                        focusableSet = true
                    }
                    // type and state may not be JSON null; unexpectedNull builds an error naming
                    // the property and the reader path. An absent key is allowed.
                    5 -> type = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                    6 -> state = componentStateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("state", "state", reader)
                    7 -> {
                        styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                        stylesSet = true
                    }
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            // 0xfffffff8 has bits 0 to 2 cleared, meaning all three constructor keys were read.
            // Example: with only video_url and is_muted present, mask0 is 0xfffffffc and bit 2 is
            // still set. The reflective path then passes mask0, and content_mode takes its
            // declared default.
            val result = if (mask0 == 0xfffffff8.toInt()) {
                Video(videoUrl, isMuted, contentMode)
            } else {
                @Suppress("UNCHECKED_CAST")
                var localConstructor: Constructor<Video>? = this.constructorRef
                if (localConstructor == null) {
                    // The defaults constructor takes the three arguments plus an Int bitmask and a
                    // DefaultConstructorMarker; null is passed for the marker.
                    localConstructor = Video::class.java.getDeclaredConstructor(String::class.java, kotlin.Boolean::class.javaObjectType, String::class.java, kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    this.constructorRef = localConstructor
                }
                localConstructor.newInstance(videoUrl, isMuted, contentMode, mask0, null)
            }
            result.action = if (actionSet) action else result.action
            result.focusable = if (focusableSet) focusable else result.focusable
            // The elvis operator fits here because type and state are never assigned null above;
            // null at this point only means the key was absent.
            result.type = type ?: result.type
            result.state = state ?: result.state
            result.styles = if (stylesSet) styles else result.styles
            return result
        } catch (thrown: Throwable) {
            // Any throwable from reading or construction goes to rethrow, which throws it again
            // unchanged.
            throw rethrow(thrown)
        }
    }

    /**
     * Writes all eight keys in options order, with action under on_tap. A null Video is rejected
     * and needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Video?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("video_url")
        nullableStringAdapter.toJson(writer, value_.videoUrl)
        writer.name("is_muted")
        nullableBooleanAdapter.toJson(writer, value_.isMuted)
        writer.name("content_mode")
        nullableStringAdapter.toJson(writer, value_.contentMode)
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

    /**
     * Declared to return RuntimeException so that throw rethrow(thrown) compiles, but it throws
     * its argument and never returns.
     */
    private fun rethrow(thrown: Throwable): RuntimeException = throw thrown
}
