/*
 * Turns a PLYPurchaseReceiptBody into a JSON object holding a single "receipt" entry and back,
 * leaving the nested receipt to Moshi's PLYPurchaseReceipt adapter. fromJson clears bit 0 of a
 * mask when "receipt" is read. It then builds the object directly, or, if the key was absent,
 * through a reflectively found default-argument constructor so the receipt keeps its default.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYPurchaseReceiptBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<PLYPurchaseReceiptBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("receipt")

    private val receiptAdapter: JsonAdapter<PLYPurchaseReceipt?> = moshi.adapter(
        PLYPurchaseReceipt::class.java,
        emptySet<Annotation>(), "receipt"
    )

    @Volatile
    private var constructorRef: Constructor<PLYPurchaseReceiptBody>? = null

    override fun fromJson(reader: JsonReader): PLYPurchaseReceiptBody {
        var receipt: PLYPurchaseReceipt? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null receipt is stored as null and still marks the key as present.
                    receipt = receiptAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // The mask is -2 only when "receipt" appeared.
        if (mask0 == -2) {
            return PLYPurchaseReceiptBody(
                receipt = receipt
            )
        } else {
            val localConstructor = this.constructorRef ?: PLYPurchaseReceiptBody::class.java.getDeclaredConstructor(
                PLYPurchaseReceipt::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask keeps bit 0 set, telling the constructor to use the declared default for
            // receipt. The final null fills the marker parameter.
            return localConstructor.newInstance(
                receipt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYPurchaseReceiptBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("receipt")
        receiptAdapter.toJson(writer, value_.receipt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "PLYPurchaseReceiptBody" + ")"
    }
}
