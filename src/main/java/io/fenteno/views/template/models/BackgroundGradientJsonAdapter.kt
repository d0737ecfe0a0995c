/*
 * Converts BackgroundGradient to and from JSON with the keys colors and angle, skipping unknown
 * keys. fromJson tracks which keys it read in a bitmask. It calls the constructor directly when
 * both keys appear. Otherwise it passes the mask to the synthetic defaults constructor, which is
 * found by reflection once and cached. toJson always writes both keys and throws on a null value.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BackgroundGradientJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BackgroundGradient>() {
    /**
     * Index 0 maps to colors and index 1 to angle, matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("colors", "angle")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "colors")

    /**
     * The boxed Float type lets angle hold null.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
        emptySet(), "angle")

    @Volatile
    private var constructorRef: Constructor<BackgroundGradient>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("BackgroundGradient").append(')')
    }

    override fun fromJson(reader: JsonReader): BackgroundGradient {
        var colors: List<String>? = null
        var angle: Float? = null
        // Bit 0x1 tracks colors and bit 0x2 tracks angle. Both start set and are cleared when
        // their key is read, even if the value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    colors = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    angle = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with the low two bits cleared. For example, if only colors is present,
        // the mask stays at 0xfffffffe, so the reflective path runs and angle takes its null
        // default.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return BackgroundGradient(
                colors = colors,
                angle = angle
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BackgroundGradient> = this.constructorRef ?:
            BackgroundGradient::class.java.getDeclaredConstructor(List::class.java,
                Float::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The final null fills the marker slot. Only the mask decides which arguments are
            // replaced by defaults.
            return localConstructor.newInstance(
                colors,
                angle,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: BackgroundGradient?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("colors")
        nullableListOfStringAdapter.toJson(writer, value_.colors)
        writer.name("angle")
        nullableFloatAdapter.toJson(writer, value_.angle)
        writer.endObject()
    }
}
