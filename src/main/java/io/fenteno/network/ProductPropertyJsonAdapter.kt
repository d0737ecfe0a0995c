/*
 * Maps ProductProperty to and from a JSON object of eight optional price and identifier keys. The
 * position of each key in options is both the branch number in fromJson and the mask bit that
 * branch clears, so the three must stay aligned. When every key was present, the plain constructor
 * runs. Otherwise the defaults constructor receives the mask and fills in each property whose bit
 * is still set. toJson writes all eight keys in the same order.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * Moshi JsonAdapter for [ProductProperty].
 */
internal class ProductPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProductProperty>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "amount",
        "currency",
        "intro_amount",
        "intro_period",
        "intro_duration",
        "intro_cycles",
        "android_product_id",
        "vendor_id",
    )

    /**
     * Shared by amount and intro_amount; the last argument names the property only for lookup
     * error messages.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "amount",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "currency",
    )

    /**
     * Serves both intro_duration and intro_cycles. A fractional value such as 1.5 makes decoding
     * fail instead of being truncated.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "introDuration",
    )

    @Volatile
    private var constructorRef: Constructor<ProductProperty>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ProductProperty)"

    override fun fromJson(reader: JsonReader): ProductProperty {
        reader.beginObject()
        var amount: Double? = null
        var currency: String? = null
        var introAmount: Double? = null
        var introPeriod: String? = null
        var introDuration: Int? = null
        var introCycles: Int? = null
        var androidProductId: String? = null
        var vendorId: String? = null
        // Starts with all bits set, and branch n clears bit n. For example, intro_duration at
        // index 4 clears bit 4 via 0xffffffef.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    amount = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    introAmount = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    introPeriod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    introDuration = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    introCycles = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    androidProductId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Keys not in options are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> continue
            }
        }
        reader.endObject()
        // Bits 0 to 7 all cleared means every key appeared. If only "currency" is missing, bit 1
        // stays set, the mask is 0xffffff02, and the defaults constructor keeps the class default
        // for currency alone.
        if (mask0 == 0xffffff00.toInt()) {
            return ProductProperty(
                amount,
                currency,
                introAmount,
                introPeriod,
                introDuration,
                introCycles,
                androidProductId,
                vendorId,
            )
        } else {
            // Parameter types must match the primary constructor's order, followed by the int mask
            // and the marker type. The result is cached in constructorRef.
            val localConstructor = constructorRef ?: ProductProperty::class.java.getDeclaredConstructor(
                Double::class.javaObjectType,
                String::class.java,
                Double::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            // Arguments go in the same order, with mask0 and a null marker last.
            return localConstructor.newInstance(
                amount,
                currency,
                introAmount,
                introPeriod,
                introDuration,
                introCycles,
                androidProductId,
                vendorId,
                mask0,
                null,
            )
        }
    }

    /**
     * Throws on a null ProductProperty. Each key is still written when its property is null, as a
     * JSON null through the nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: ProductProperty?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        nullableDoubleAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("intro_amount")
        nullableDoubleAdapter.toJson(writer, value_.introAmount)
        writer.name("intro_period")
        nullableStringAdapter.toJson(writer, value_.introPeriod)
        writer.name("intro_duration")
        nullableIntAdapter.toJson(writer, value_.introDuration)
        writer.name("intro_cycles")
        nullableIntAdapter.toJson(writer, value_.introCycles)
        writer.name("android_product_id")
        // Reads the android_product_id property, which fromJson fills positionally as the seventh
        // constructor argument.
        nullableStringAdapter.toJson(writer, value_.android_product_id)
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.endObject()
    }
}
