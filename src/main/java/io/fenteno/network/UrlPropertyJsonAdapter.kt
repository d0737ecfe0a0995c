/*
 * Converts a UrlProperty to and from a JSON object with the single key "absolute_url". Unknown
 * keys are skipped on read. A one-bit mask records whether the key appeared. If it did, the plain
 * constructor is called; if not, a cached reflective constructor lets Kotlin use the property's
 * default value.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UrlPropertyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UrlProperty>() {

    /**
     * Index 0 is absolute_url; selectName returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("absolute_url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "absoluteUrl")

    @Volatile
    private var constructorRef: Constructor<UrlProperty>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("UrlProperty").append(')')
    }

    override fun fromJson(reader: JsonReader): UrlProperty {
        reader.beginObject()
        var absoluteUrl: String? = null
        // A cleared bit marks a property read from JSON; set bits use the constructor defaults
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted here and still marks the key as present.
                    absoluteUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> reader.apply {
                    skipName()
                    skipValue()
                }
            }
        }

        reader.endObject()
        // Only bit 0 is tracked, so 0xfffffffe means absolute_url was seen; for example
        // {"absolute_url":null} still takes the direct constructor with a null value.
        if (mask0 == 0xfffffffe.toInt()) {
            return UrlProperty(
                absoluteUrl
            )
        }

        // The lookup happens once per adapter instance; the parameters are the property, the mask
        // and the marker, in the same order as the newInstance call.
        val localConstructor: Constructor<UrlProperty> = constructorRef ?: UrlProperty::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(absoluteUrl, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: UrlProperty?) {
        // A null value is rejected rather than written as JSON null; the nullSafe wrapper handles
        // that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("absolute_url")
        nullableStringAdapter.toJson(writer, value_.absoluteUrl)
        writer.endObject()
    }
}
