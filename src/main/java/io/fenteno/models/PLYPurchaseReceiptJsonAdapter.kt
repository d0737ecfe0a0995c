/*
 * Converts PLYPurchaseReceipt objects to and from JSON objects with snake_case keys, handing each
 * property's value to a Moshi adapter obtained once when the adapter is constructed. fromJson
 * walks the object's keys and matches each one by its position in options. An int mask records
 * which defaulted properties were present, and that mask decides whether the plain constructor or
 * Kotlin's default-argument constructor builds the result. That constructor is found by reflection
 * on first use and cached in constructorRef.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PLYPurchaseReceiptJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PLYPurchaseReceipt>() {
    /**
     * The position of each name here is the value selectName returns, so reordering this list
     * requires matching changes to the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("product_id", "purchase_token", "allow_transfer",
        "pricing_info", "subscription_id", "is_sandbox", "amazon_user_id", "products_catalog")

    /**
     * Shared by productId and purchaseToken; it gives null for a JSON null, which fromJson turns
     * into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "productId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
        "allowTransfer")

    private val nullablePricingInfoAdapter: JsonAdapter<PricingInfo?> = moshi.adapter(PricingInfo::class.java, emptySet(),
        "pricingInfo")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "subscriptionId")

    private val nullableListOfProductCatalogAdapter: JsonAdapter<List<ProductCatalog>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ProductCatalog::class.java), emptySet(),
            "productsCatalog")

    @Volatile
    private var constructorRef: Constructor<PLYPurchaseReceipt>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYPurchaseReceipt"})"

    override fun fromJson(reader: JsonReader): PLYPurchaseReceipt {
        reader.beginObject()
        // Every bit starts set, and a set bit tells the default-argument constructor to use that
        // parameter's declared default; each branch below clears the bit at its parameter's index.
        var mask0 = -1
        var productId: String? = null
        var purchaseToken: String? = null
        // The false seeds for allowTransfer and isSandbox are placeholders, since the default
        // constructor ignores the passed value while that bit is still set.
        var allowTransfer: Boolean? = false
        var pricingInfo: PricingInfo? = null
        var subscriptionId: String? = null
        var isSandbox: Boolean? = false
        var amazonUserId: String? = null
        var productsCatalog: List<ProductCatalog>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No bit is cleared for productId or purchaseToken because they have no default; a
                // JSON null throws here, while an absent key throws missingProperty after the
                // loop.
                0 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId", "product_id", reader)
                1 -> purchaseToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseToken", "purchase_token", reader)
                2 -> {
                    allowTransfer = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allowTransfer", "allow_transfer", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    // A JSON null is accepted and still clears bit 3, so an explicit null replaces
                    // the declared default with null.
                    pricingInfo = nullablePricingInfoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    subscriptionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    isSandbox = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSandbox", "is_sandbox", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    amazonUserId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    productsCatalog = nullableListOfProductCatalogAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                -1 -> {
                    // Unknown keys are dropped, name and value both, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All properties with defaults (except shouldConsume) were read, so the constructor is called directly
        if (mask0 == -253) {
            // -253 is -1 with bits 2 through 7 cleared (4+8+16+32+64+128 = 252), so all six
            // defaulted keys appeared.
            return PLYPurchaseReceipt(
                productId ?: throw Util.missingProperty("productId", "product_id", reader),
                purchaseToken ?: throw Util.missingProperty("purchaseToken", "purchase_token", reader),
                allowTransfer as Boolean,
                pricingInfo,
                subscriptionId,
                isSandbox as Boolean,
                amazonUserId,
                productsCatalog
            )
        }
        // Otherwise the synthetic defaults constructor fills in the properties whose mask bit is still set
        val localConstructor: Constructor<PLYPurchaseReceipt> = this.constructorRef
            ?: PLYPurchaseReceipt::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, PricingInfo::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, String::class.java, List::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Bit 8 is never cleared, so the false passed for shouldConsume is replaced by its
        // default; for example, a body holding only product_id and purchase_token leaves mask0 at
        // -1, and every other property takes its default.
        return localConstructor.newInstance(
            productId ?: throw Util.missingProperty("productId", "product_id", reader),
            purchaseToken ?: throw Util.missingProperty("purchaseToken", "purchase_token", reader),
            allowTransfer,
            pricingInfo,
            subscriptionId,
            isSandbox,
            amazonUserId,
            productsCatalog,
            /* shouldConsume */ false,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYPurchaseReceipt?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // shouldConsume is never written, so a round trip returns it at its default; Moshi's
        // writer omits null values unless serializeNulls is on.
        writer.beginObject()
        writer.name("product_id")
        stringAdapter.toJson(writer, value_.productId)
        writer.name("purchase_token")
        stringAdapter.toJson(writer, value_.purchaseToken)
        writer.name("allow_transfer")
        booleanAdapter.toJson(writer, value_.allowTransfer)
        writer.name("pricing_info")
        nullablePricingInfoAdapter.toJson(writer, value_.pricingInfo)
        writer.name("subscription_id")
        nullableStringAdapter.toJson(writer, value_.subscriptionId)
        writer.name("is_sandbox")
        booleanAdapter.toJson(writer, value_.isSandbox)
        writer.name("amazon_user_id")
        nullableStringAdapter.toJson(writer, value_.amazonUserId)
        writer.name("products_catalog")
        nullableListOfProductCatalogAdapter.toJson(writer, value_.productsCatalog)
        writer.endObject()
    }
}
