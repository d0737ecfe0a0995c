/*
 * Reads and writes ErrorProperties as a JSON object with one nullable string key, "message". If
 * "message" was present, even as JSON null, the plain constructor runs with that value. If it was
 * absent, a defaults constructor lets message take its declared default; that constructor is
 * looked up once by reflection and kept in constructorRef.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "PropertyName", "UNREACHABLE_CODE")
class ErrorPropertiesJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorProperties>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("message")

    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    @JvmField
    var constructorRef: Constructor<ErrorProperties>? = null

    /**
     * Capacity 37 matches the 21 + 15 + 1 characters of the built text.
     */
    override fun toString(): String = StringBuilder(37).apply {
        append("GeneratedJsonAdapter(").append("ErrorProperties").append(')')
    }.toString()

    override fun fromJson(reader: JsonReader): ErrorProperties {
        var message: String? = null
        // Bit 0 clears when "message" is read, so after the loop ~0b1 means the key was present
        // and -1 means it was absent.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b01.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps unknown keys, including nested
                    // objects, from breaking the read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask == 0b1.inv()) {
            ErrorProperties(
                message = message
            )
        } else {
            val constructorRef = this.constructorRef ?:
            ErrorProperties::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
            // The passed mask of -1 marks message for its default, and the null fills the marker
            // parameter.
            constructorRef.newInstance(message, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ErrorProperties?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
