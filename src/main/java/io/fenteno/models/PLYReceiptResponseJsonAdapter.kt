/*
 * Converts PLYReceiptResponse, a wrapper around one optional receipt, to and from JSON under the
 * key receipt, and hands the nested object to Moshi's PLYReceipt adapter. When the key is absent,
 * fromJson uses the cached default-argument constructor so that the declared default applies.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PLYReceiptResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PLYReceiptResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("receipt")

    private val nullablePLYReceiptAdapter: JsonAdapter<PLYReceipt?> = moshi.adapter(PLYReceipt::class.java, emptySet(),
        "receipt")

    @Volatile
    private var constructorRef: Constructor<PLYReceiptResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYReceiptResponse"})"

    override fun fromJson(reader: JsonReader): PLYReceiptResponse {
        reader.beginObject()
        var receipt: PLYReceipt? = null
        // Bit 0 records whether the receipt key appeared; reading it clears the bit even when the
        // value is JSON null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    receipt = nullablePLYReceiptAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Any other key is skipped along with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The receipt was read, so the constructor is called directly
        if (mask0 == -2) {
            // -2 is -1 with bit 0 cleared, so the value that was read, including an explicit null,
            // is used as it is.
            return PLYReceiptResponse(
                receipt
            )
        }
        // Otherwise the synthetic defaults constructor supplies the default receipt
        val localConstructor: Constructor<PLYReceiptResponse> = this.constructorRef
            ?: PLYReceiptResponse::class.java.getDeclaredConstructor(PLYReceipt::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // For example, {} keeps mask0 at -1, so the constructor ignores the null receipt passed
        // here and uses the property's default.
        return localConstructor.newInstance(
            receipt,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYReceiptResponse?) {
        // A null response is rejected instead of being written as JSON null; wrapping the adapter
        // with nullSafe() allows nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("receipt")
        nullablePLYReceiptAdapter.toJson(writer, value_.receipt)
        writer.endObject()
    }
}
