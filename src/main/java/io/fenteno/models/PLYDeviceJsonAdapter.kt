/*
 * Converts PLYDevice to and from a JSON object with a required "id" string and an optional "name"
 * string. id has no bit in mask0 because it has no default: a missing id throws missingProperty
 * and a JSON null id throws unexpectedNull. Only whether "name" appeared decides between the
 * primary constructor and Kotlin's default-arguments constructor.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYDeviceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYDevice>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<PLYDevice>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("PLYDevice").append(')')
    }

    override fun fromJson(reader: JsonReader): PLYDevice? {
        var id: String? = null
        var name: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id does not clear any bit in mask0; whether it was present is checked only after
                // the object has ended.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "id", reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd means only bit 1 (name) was cleared. Bit 0 is never cleared, so this
        // comparison depends on name alone.
        if (mask0 == 0xfffffffd.toInt()) {
            return PLYDevice(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
            )
        } else {
            val localConstructor: Constructor<PLYDevice> = this.constructorRef ?:
            PLYDevice::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // Reached when "name" was absent, so name takes its default. A missing id still throws
            // before the reflective call is made.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYDevice?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always written, with id first.
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
