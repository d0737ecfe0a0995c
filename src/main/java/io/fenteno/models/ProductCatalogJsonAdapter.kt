/*
 * Converts ProductCatalog to and from a JSON object with the keys "product_id" and "raw_price",
 * both read and written as nullable strings through one shared adapter. Each key that appears
 * clears its mask bit. If both appeared the constructor is called directly; otherwise the cached
 * default-arguments constructor receives the mask, so missing fields take their declared defaults.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductCatalogJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductCatalog>() {
  private val options: JsonReader.Options = JsonReader.Options.of("product_id", "raw_price")

  /**
   * A single adapter serves both keys; the "productId" argument only labels it for Moshi's error
   * messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "productId")

  @Volatile
  private var constructorRef: Constructor<ProductCatalog>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ProductCatalog").append(')')
  }

  override fun fromJson(reader: JsonReader): ProductCatalog {
    var productId: String? = null
    var rawPrice: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated key overwrites the earlier value, and clearing the same bit again changes
          // nothing.
          productId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          rawPrice = nullableStringAdapter.fromJson(reader)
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
    // Example: {"product_id":"a"} clears only bit 0, leaving 0xfffffffe. That differs from
    // 0xfffffffc, so the reflective path runs with bit 1 set and rawPrice takes its default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProductCatalog(
        productId = productId,
        rawPrice = rawPrice
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ProductCatalog> = this.constructorRef ?:
          ProductCatalog::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
        productId,
        rawPrice,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProductCatalog?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("product_id")
    nullableStringAdapter.toJson(writer, value_.productId)
    writer.name("raw_price")
    nullableStringAdapter.toJson(writer, value_.rawPrice)
    writer.endObject()
  }
}
