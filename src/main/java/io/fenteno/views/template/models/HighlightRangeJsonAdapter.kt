/*
 * Converts HighlightRange objects to and from JSON objects holding two integers, start and end,
 * both required and non-null.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A `JsonAdapter` for [HighlightRange] with [Moshi].
 */
internal class HighlightRangeJsonAdapter(moshi: Moshi): JsonAdapter<HighlightRange>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "start",
            "end",
        )

    /**
     * This one Int adapter reads and writes both keys, and start is only the label given at
     * creation.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "start",
        )

    /**
     * The capacity of 36 equals the length of the finished string.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("HighlightRange").append(')')
    }

    /**
     * For {"start": 3}, the loop ends with endValue null, and the constructor call throws
     * missingProperty for end. {"start": 3, "end": null} instead throws unexpectedNull while
     * reading end.
     */
    override fun fromJson(reader: JsonReader): HighlightRange {
        var startValue: Int? = null
        var endValue: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    startValue = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("start", "start", reader)
                }
                1 -> {
                    endValue = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("end", "end", reader)
                }
            }
        }
        reader.endObject()
        return HighlightRange(
            start = startValue ?: throw Util.missingProperty("start", "start", reader),
            end = endValue ?: throw Util.missingProperty("end", "end", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: HighlightRange?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("start")
        intAdapter.toJson(writer, value_.start)
        writer.name("end")
        intAdapter.toJson(writer, value_.end)
        writer.endObject()
    }
}
