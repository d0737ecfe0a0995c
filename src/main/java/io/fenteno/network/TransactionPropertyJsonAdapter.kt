/*
 * Converts a TransactionProperty to and from a JSON object with the keys
 * "original_transaction_identifier" and "payment". The nested payment is read and written through
 * the adapter that Moshi supplies for TransactionPayment, so that object's own rules apply inside.
 * As in the other adapters, reading sets a bit in a mask for each key it finds. When both keys
 * were seen, it uses the plain constructor; otherwise it uses a cached reflective constructor that
 * fills in Kotlin defaults.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TransactionPropertyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransactionProperty>() {

    /**
     * The position in this list is the index that selectName returns: 0 means
     * original_transaction_identifier, 1 means payment, and -1 means any other key, which is
     * skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("original_transaction_identifier",
            "payment")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "originalTransactionIdentifier")

    private val nullableTransactionPaymentAdapter: JsonAdapter<TransactionPayment?> =
            moshi.adapter(TransactionPayment::class.java, emptySet(), "payment")

    @Volatile
    private var constructorRef: Constructor<TransactionProperty>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("TransactionProperty").append(')')
    }

    override fun fromJson(reader: JsonReader): TransactionProperty {
        reader.beginObject()
        var originalTransactionIdentifier: String? = null
        var payment: TransactionPayment? = null
        // Each cleared bit marks a property read from JSON; set bits use the constructor defaults
        var mask0 = -1
        // If a key appears twice, its last value overwrites the earlier one, and its mask bit is
        // simply cleared again.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    originalTransactionIdentifier = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // Unlike quantity, a JSON null here is accepted and stored as a null payment,
                    // and it still counts as present.
                    payment = nullableTransactionPaymentAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> reader.apply {
                    skipName()
                    skipValue()
                }
            }
        }

        reader.endObject()
        // An empty object {} leaves the mask at -1, so both properties come from their constructor
        // defaults through the reflective path.
        if (mask0 == 0xfffffffc.toInt()) {
            return TransactionProperty(
                originalTransactionIdentifier,
                payment
            )
        }

        // The reflective constructor takes the two properties followed by the mask and the marker,
        // matching the arguments passed to newInstance below.
        val localConstructor: Constructor<TransactionProperty> = constructorRef ?: TransactionProperty::class.java.getDeclaredConstructor(
                String::class.java, TransactionPayment::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(originalTransactionIdentifier, payment, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: TransactionProperty?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("original_transaction_identifier")
        nullableStringAdapter.toJson(writer, value_.originalTransactionIdentifier)
        writer.name("payment")
        // The payment is written as a nested object by the child adapter, or as null when the
        // property is null.
        nullableTransactionPaymentAdapter.toJson(writer, value_.payment)
        writer.endObject()
    }
}
