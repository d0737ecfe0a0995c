/*
 * Reads and writes PresentationProperty as a JSON object carrying a single optional "vendor_id"
 * string. fromJson clears bit 0 of a mask when it meets the key and then picks a constructor from
 * that mask. toJson writes the same key back.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for [PresentationProperty].
 */
internal class PresentationPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PresentationProperty>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "vendor_id",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "vendorId",
    )

    /**
     * The reflective defaults constructor is cached after first use. Volatile makes the cached
     * value visible across threads, and two threads racing on first use each simply perform the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PresentationProperty>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PresentationProperty)"

    override fun fromJson(reader: JsonReader): PresentationProperty {
        reader.beginObject()
        var vendorId: String? = null
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Names outside options are skipped together with their values, so extra
                    // fields do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> continue
            }
        }
        reader.endObject()
        // An absent "vendor_id" keeps bit 0 set, so the mask stays -1 and the defaults constructor
        // runs instead of this one.
        if (mask0 == 0xfffffffe.toInt()) {
            return PresentationProperty(
                vendorId = vendorId,
            )
        } else {
            val localConstructor = constructorRef ?: PresentationProperty::class.java.getDeclaredConstructor(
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
     * A null PresentationProperty is rejected here; nullSafe() is the way to write one.
     */
    override fun toJson(writer: JsonWriter, value_: PresentationProperty?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.endObject()
    }
}
