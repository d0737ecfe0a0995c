/*
 * Converts Image objects to and from JSON objects with eight keys, fetching one sub-adapter per
 * value type from Moshi. Only image_url, content_mode and sizes go through the constructor.
 * fromJson records which of them appeared in a bit mask so it can choose between the plain
 * constructor and a default-argument constructor found by reflection. The other five properties
 * are assigned after construction, each either when its key appeared or when its value is
 * non-null. toJson writes all eight keys in a fixed order.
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
 * A `JsonAdapter` for [Image] with [Moshi].
 */
internal class ImageJsonAdapter(moshi: Moshi): JsonAdapter<Image>() {
    /**
     * The position of each key is the index that selectName returns and that the when branches in
     * fromJson test, from 0 for image_url to 7 for styles.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "image_url",
            "content_mode",
            "sizes",
            "on_tap",
            "focusable",
            "type",
            "state",
            "styles",
        )

    /**
     * This adapter serves both image_url and content_mode, since both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "imageUrl",
        )

    private val nullableListOfImageSizeAdapter: JsonAdapter<List<ImageSize>?> =
        moshi.adapter<List<ImageSize>?>(
            Types.newParameterizedType(
                List::class.java,
                ImageSize::class.java,
            ),
            emptySet(),
            "sizes",
        )

    private val nullableActionAdapter: JsonAdapter<Action?> =
        moshi.adapter<Action?>(
            Action::class.java,
            emptySet(),
            "action",
        )

    /**
     * The boxed Boolean type lets a JSON null be read as null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(
            Boolean::class.javaObjectType,
            emptySet(),
            "focusable",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "type",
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
    private var constructorRef: Constructor<Image>? = null

    /**
     * The capacity of 27 equals the length of "GeneratedJsonAdapter(Image)".
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Image").append(')')
    }

    override fun fromJson(reader: JsonReader): Image {
        var imageUrlValue: String? = null
        var contentModeValue: String? = null
        var sizesValue: List<ImageSize>? = null
        var actionValue: Action? = null
        var focusableValue: Boolean? = null
        var typeValue: String? = null
        var stateValue: ComponentState? = null
        var stylesValue: Map<String, Style>? = null

        // Bits 0, 1 and 2 stand for image_url, content_mode and sizes. Each stays set while its
        // key is unseen, so those constructor parameters take their defaults.
        var mask0 = -1

        // These flags let a key given as null overwrite the property, while an absent key leaves
        // the constructed value.
        var actionSet = false
        var focusableSet = false
        var stylesSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    imageUrlValue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    contentModeValue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    sizesValue = nullableListOfImageSizeAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    actionValue = nullableActionAdapter.fromJson(reader)
                    actionSet = true
                }
                4 -> {
                    focusableValue = nullableBooleanAdapter.fromJson(reader)
                    focusableSet = true
                }
                5 -> {
                    // type and state must not be JSON null. If either key is missing, the value
                    // from construction remains.
                    typeValue = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                }
                6 -> {
                    stateValue = componentStateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("state", "state", reader)
                }
                7 -> {
                    stylesValue = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
            }
        }
        reader.endObject()

        val imageResult: Image
        // 0xfffffff8 means all three low bits were cleared. With only image_url and sizes, mask0
        // is -1 and -2 and -5, which is 0xfffffffa, so the reflective path runs and content_mode
        // takes Image's declared default.
        if (mask0 == 0xfffffff8.toInt()) {
            imageResult = Image(
                imageUrl = imageUrlValue,
                contentMode = contentModeValue,
                sizes = sizesValue,
            )
        } else {
            val constructor = this.constructorRef ?: Image::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // The mask tells the default-argument constructor which parameters to fill with
            // defaults, and the trailing null fills its marker slot.
            imageResult = constructor.newInstance(imageUrlValue, contentModeValue, sizesValue, mask0, null)
        }

        // These assignments must follow construction, because these properties are not constructor
        // parameters.
        imageResult.action = if (actionSet) actionValue else imageResult.action
        imageResult.focusable = if (focusableSet) focusableValue else imageResult.focusable
        imageResult.type = typeValue ?: imageResult.type
        imageResult.state = stateValue ?: imageResult.state
        imageResult.styles = if (stylesSet) stylesValue else imageResult.styles

        return imageResult
    }

    override fun toJson(writer: JsonWriter, value_: Image?) {
        // Null input throws here, and nullSafe() is the wrapper that writes JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is named even when its value is null; whether a null pair appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("content_mode")
        nullableStringAdapter.toJson(writer, value_.contentMode)
        writer.name("sizes")
        nullableListOfImageSizeAdapter.toJson(writer, value_.sizes)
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
