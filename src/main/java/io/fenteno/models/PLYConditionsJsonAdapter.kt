/*
 * Converts PLYConditions to and from a JSON object whose only known key is an optional "terms"
 * string. fromJson records in mask0 whether "terms" appeared. If it did, fromJson calls the
 * primary constructor directly; if not, it calls Kotlin's default-arguments constructor so the
 * class default applies. toJson writes the one key back.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYConditionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYConditions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("terms")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "terms")

    @Volatile
    private var constructorRef: Constructor<PLYConditions>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PLYConditions").append(')')
    }

    override fun fromJson(reader: JsonReader): PLYConditions? {
        var terms: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    terms = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 marks "terms" as given even when its value is JSON null, so
                    // an explicit null is kept rather than replaced by the default. A repeated key
                    // simply overwrites the earlier value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            return PLYConditions(
                terms = terms,
            )
        } else {
            val localConstructor: Constructor<PLYConditions> = this.constructorRef ?:
            PLYConditions::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                terms,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYConditions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("terms")
        nullableStringAdapter.toJson(writer, value_.terms)
        writer.endObject()
    }
}
