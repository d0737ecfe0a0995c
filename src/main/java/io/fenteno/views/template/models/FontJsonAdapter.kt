/*
 * Reads and writes Font as a JSON object with the keys size, weight and name. It uses one Float
 * adapter, plus one String adapter shared by weight and name. Reading records each key seen in a
 * three-bit mask. It then calls the Font constructor directly, or, when any key is absent, a
 * cached reflective constructor that fills in Kotlin defaults. Writing emits all three keys.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FontJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Font>() {
    private val options: JsonReader.Options = JsonReader.Options.of("size", "weight", "name")

    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter<Float?>(Float::class.javaObjectType, emptySet(), "size")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "weight")

    /**
     * Caches the reflective defaults constructor after its first lookup. A race between threads
     * can only cause a repeated lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Font>? = null

    override fun toString(): String =
        buildString(26) {
            append("GeneratedJsonAdapter(").append("Font").append(')')
        }

    override fun fromJson(reader: JsonReader): Font {
        reader.beginObject()
        // Bits 0x01 for size, 0x02 for weight and 0x04 for name are cleared as their keys appear.
        // Null values still count as present.
        var mask0 = -1
        var size: Float? = null
        var weight: String? = null
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Consumes both the unknown name and its value so the loop continues at the
                    // next entry.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    size = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }

                1 -> {
                    weight = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }

                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three keys appeared. Example: {"size":12} leaves mask0 at
        // 0xfffffffe, so the reflective constructor runs with the weight and name bits set. Every
        // default in Font is null, so the result matches passing nulls directly.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Font(
                size = size,
                weight = weight,
                name = name,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var constructor = constructorRef
            if (constructor == null) {
                constructor =
                    Font::class.java.getDeclaredConstructor(
                        Float::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )

                constructorRef = constructor
            }
            // mask0 tells the constructor which parameters take their defaults, and null fills the
            // marker parameter.
            constructor.newInstance(
                size,
                weight,
                name,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Font?,
    ) {
        // A top-level null is refused; wrapping with nullSafe() is required to write null.
        if (null === value_) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("size")
        nullableFloatAdapter.toJson(writer, value_.size)
        writer.name("weight")
        nullableStringAdapter.toJson(writer, value_.weight)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
