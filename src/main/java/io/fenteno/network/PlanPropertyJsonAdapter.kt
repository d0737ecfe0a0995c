/*
 * Converts PlanProperty to and from a JSON object whose only recognised key is "vendor_id".
 * Decoding records in a bitmask whether that key appeared. If it did, the value, even null, goes
 * to the ordinary constructor. If not, the Kotlin defaults constructor is called reflectively so
 * the class's own default applies.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for [PlanProperty].
 */
internal class PlanPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlanProperty>() {

    /**
     * The position of "vendor_id" here, 0, is the selectName result handled by the 0 branch in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "vendor_id",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "vendorId",
    )

    @Volatile
    private var constructorRef: Constructor<PlanProperty>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PlanProperty)"

    override fun fromJson(reader: JsonReader): PlanProperty {
        reader.beginObject()
        var vendorId: String? = null
        // Each read field clears its bit; remaining set bits make the constructor use defaults
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> continue
            }
        }
        reader.endObject()
        // This holds only when bit 0 was cleared: {"vendor_id": null} gives -2 and the plain
        // constructor, while {} leaves -1 and takes the defaults path.
        if (mask0 == 0xfffffffe.toInt()) {
            return PlanProperty(
                vendorId = vendorId,
            )
        } else {
            // The constructor is looked up once and cached. Its int parameter carries the mask,
            // and the trailing marker argument is passed as null.
            val localConstructor = constructorRef ?: PlanProperty::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            return localConstructor.newInstance(
                vendorId,
                mask0,
                null,
            )
        }
    }

    /**
     * The key is written every time. A null vendorId is handed to the nullable adapter as null,
     * which the writer may omit unless it serializes nulls.
     */
    override fun toJson(writer: JsonWriter, value_: PlanProperty?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.endObject()
    }
}
