/*
 * Maps the top-level configuration response, an object with an optional "config" object and an
 * optional "products" array, to PLYConfigurationResponse. Nested values are handed to Moshi
 * adapters for PLYConfiguration and List<PLYProduct>, so "config" is parsed by that type's own
 * adapter. As in the other model adapters here, mask0 records which keys appeared and decides
 * between the primary constructor and Kotlin's default-arguments constructor.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYConfigurationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYConfigurationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("config",
        "products")

    private val nullablePLYConfigurationAdapter: JsonAdapter<PLYConfiguration?> =
        moshi.adapter(PLYConfiguration::class.java, emptySet(), "configuration")

    /**
     * Types.newParameterizedType keeps the element type, so Moshi can use the PLYProduct adapter
     * for each array element instead of reading untyped maps.
     */
    private val nullableListOfPLYProductAdapter: JsonAdapter<List<PLYProduct>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PLYProduct::class.java),
            emptySet(), "products")

    @Volatile
    private var constructorRef: Constructor<PLYConfigurationResponse>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("PLYConfigurationResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PLYConfigurationResponse? {
        var configuration: PLYConfiguration? = null
        var products: List<PLYProduct>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    configuration = nullablePLYConfigurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    products = nullableListOfPLYProductAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has bits 0 and 1 cleared, meaning both keys were present, possibly as JSON
        // null, so no defaults are needed. If only "products" came, mask0 is 0xfffffffe and
        // configuration takes its declared default.
        if (mask0 == 0xfffffffc.toInt()) {
            return PLYConfigurationResponse(
                configuration = configuration,
                products = products,
            )
        } else {
            val localConstructor: Constructor<PLYConfigurationResponse> = this.constructorRef ?:
            PLYConfigurationResponse::class.java.getDeclaredConstructor(PLYConfiguration::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills Kotlin's marker parameter, which only serves to give this
            // constructor a distinct signature.
            return localConstructor.newInstance(
                configuration,
                products,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYConfigurationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The JSON key "config" differs from the property name configuration, so this name must
        // stay in step with the first entry in options.
        writer.name("config")
        nullablePLYConfigurationAdapter.toJson(writer, value_.configuration)
        writer.name("products")
        nullableListOfPLYProductAdapter.toJson(writer, value_.products)
        writer.endObject()
    }
}
