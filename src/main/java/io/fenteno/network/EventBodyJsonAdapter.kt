/*
 * Reads and writes EventBody as a JSON object holding one required "event" object, which is handed
 * to the EventApi adapter in both directions. No mask or reflection is needed, because the only
 * field has no default and must be present and non-null.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "PropertyName", "UNREACHABLE_CODE")
class EventBodyJsonAdapter(moshi: Moshi) : JsonAdapter<EventBody>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("event")

    @JvmField
    val eventApiAdapter: JsonAdapter<EventApi> =
        moshi.adapter(EventApi::class.java, emptySet(), "event")

    /**
     * Capacity 31 is 21 + 9 + 1, the length of the built text.
     */
    override fun toString(): String = StringBuilder(31).apply {
        append("GeneratedJsonAdapter(").append("EventBody").append(')')
    }.toString()

    override fun fromJson(reader: JsonReader): EventBody {
        var event: EventApi? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    // Example: {"event":null} throws here through unexpectedNull, while {} reaches
                    // missingProperty below.
                    event = eventApiAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the required check, so missingProperty reports only after the
        // whole object is consumed.
        reader.endObject()
        return EventBody(
            event = event ?: throw Util.missingProperty("event", "event", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: EventBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("event")
        eventApiAdapter.toJson(writer, value_.event)
        writer.endObject()
    }
}
