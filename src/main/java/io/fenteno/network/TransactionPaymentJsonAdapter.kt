/*
 * Converts a TransactionPayment to and from a JSON object with the keys "product_identifier" and
 * "quantity". Reading walks the object once and records in a bitmask which keys were present. It
 * then calls the plain two-argument constructor if both keys appeared; otherwise it calls a
 * constructor looked up by reflection, which lets Kotlin apply default values for the missing
 * properties. Writing emits both keys in a fixed order through the same child adapters used for
 * reading.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TransactionPaymentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransactionPayment>() {

    /**
     * selectName returns the position in this list, so 0 means product_identifier and 1 means
     * quantity; the when branches and the mask bits depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("product_identifier",
            "quantity")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "productIdentifier")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "quantity")

    @Volatile
    private var constructorRef: Constructor<TransactionPayment>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TransactionPayment").append(')')
    }

    override fun fromJson(reader: JsonReader): TransactionPayment {
        // This 0 is only a placeholder; if the key is absent, bit 1 stays set and the
        // constructor's default is used instead.
        var quantity: Int? = 0
        reader.beginObject()
        var productIdentifier: String? = null
        // Each cleared bit marks a property read from JSON; set bits use the constructor defaults
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    productIdentifier = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    quantity = intAdapter.fromJson(reader)
                    // A JSON null for quantity is rejected because the property is a non-null Int,
                    // while a missing key is allowed and falls back to the default.
                    if (quantity == null) {
                        throw Util.unexpectedNull("quantity", "quantity", reader)
                    }

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> reader.apply {
                    skipName()
                    skipValue()
                }
            }
        }

        reader.endObject()
        // Both low bits are cleared only when both keys were seen; for example {"quantity":3}
        // alone leaves 0xfffffffd, so the reflective path supplies productIdentifier's default.
        if (mask0 == 0xfffffffc.toInt()) {
            return TransactionPayment(
                productIdentifier,
                quantity as Int
            )
        }

        // The constructor is looked up on first use and then cached; its parameters are the two
        // properties, the mask and the marker. Concurrent first calls may each do the lookup.
        val localConstructor: Constructor<TransactionPayment> = constructorRef ?: TransactionPayment::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(productIdentifier, quantity, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: TransactionPayment?) {
        if (value_ == null) {
            // A null top-level value cannot be written directly; callers must use the nullSafe
            // wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("product_identifier")
        nullableStringAdapter.toJson(writer, value_.productIdentifier)
        writer.name("quantity")
        intAdapter.toJson(writer, value_.quantity)
        writer.endObject()
    }
}
