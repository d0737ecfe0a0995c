/*
 * Reads and writes DeeplinkProperty as a JSON object with a required string "url" and a nullable
 * string "description". Only description has a mask bit, so after reading the mask is either all
 * set or all set except bit 1. The second case uses the plain constructor. The first uses a cached
 * defaults constructor that fills in description's default. A missing or null url fails on both
 * paths.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "PropertyName", "UNREACHABLE_CODE")
class DeeplinkPropertyJsonAdapter(moshi: Moshi) : JsonAdapter<DeeplinkProperty>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("url", "description")

    @JvmField
    val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "url")

    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    @Volatile
    @JvmField
    var constructorRef: Constructor<DeeplinkProperty>? = null

    override fun toString(): String = StringBuilder(38).apply {
        append("GeneratedJsonAdapter(").append("DeeplinkProperty").append(')')
    }.toString()

    override fun fromJson(reader: JsonReader): DeeplinkProperty {
        var url: String? = null
        var description: String? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    // A JSON null here throws at once, while an absent key is only caught after
                    // the loop, by missingProperty.
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                }

                1 ->  {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b10.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"url":"x","description":null} clears bit 1, so mask equals ~0b10 and
        // description stays null. {"url":"x"} leaves mask at -1 and goes to the defaults
        // constructor.
        return if (mask == 0b10.inv()) {
            DeeplinkProperty(
                url = url ?: throw Util.missingProperty("url", "url", reader),
                description = description
            )
        } else {
            val constructorRef = this.constructorRef ?:
            DeeplinkProperty::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
            // url is checked again here because this path runs whenever description was absent,
            // whether or not url came.
            constructorRef.newInstance(url ?: throw Util.missingProperty("url", "url", reader), description, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeeplinkProperty?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("description")
        // A null description is written as JSON null only when the writer serializes nulls;
        // otherwise the name and value pair is dropped.
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
