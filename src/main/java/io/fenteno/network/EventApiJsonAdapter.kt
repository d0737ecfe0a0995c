/*
 * Reads and writes EventApi as a JSON object with a required string "name" and an optional
 * "properties". The "properties" value is delegated to the EventProperties adapter that the Moshi
 * instance supplies. Only properties has a mask bit: when it was present the plain constructor
 * runs, otherwise a cached defaults constructor fills in its default. A missing or null name
 * throws on either path.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "PropertyName", "UNREACHABLE_CODE")
class EventApiJsonAdapter(moshi: Moshi) : JsonAdapter<EventApi>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("name", "properties")

    @JvmField
    val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    @JvmField
    val nullableEventPropertiesAdapter: JsonAdapter<EventProperties?> =
        moshi.adapter(EventProperties::class.java, emptySet(), "properties")

    @Volatile
    @JvmField
    var constructorRef: Constructor<EventApi>? = null

    override fun toString(): String = StringBuilder(30).apply {
        append("GeneratedJsonAdapter(").append("EventApi").append(')')
    }.toString()

    override fun fromJson(reader: JsonReader): EventApi {
        var name: String? = null
        var properties: EventProperties? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    // An explicit null throws here; a missing key is reported after the loop
                    // instead.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }

                1 ->  {
                    // A JSON null for properties still clears bit 1, so it yields null rather than
                    // the default.
                    properties = nullableEventPropertiesAdapter.fromJson(reader)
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
        return if (mask == 0b10.inv()) {
            EventApi(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                properties = properties
            )
        } else {
            // Cached after the first read without "properties"; later reads reuse it.
            val constructorRef = this.constructorRef ?:
            EventApi::class.java.getDeclaredConstructor(String::class.java, EventProperties::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
            constructorRef.newInstance(name ?: throw Util.missingProperty("name", "name", reader), properties, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EventApi?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("properties")
        // Whether a null properties appears as JSON null depends on the writer's serializeNulls
        // setting.
        nullableEventPropertiesAdapter.toJson(writer, value_.properties)
        writer.endObject()
    }
}
