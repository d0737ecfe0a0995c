/*
 * Converts AmazonPeriod to and from a JSON object that holds one optional field, period, and skips
 * unknown names. A bit mask records which constructor parameters were read, so absent ones take
 * their Kotlin default through the synthetic default constructor.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AmazonPeriodJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AmazonPeriod>() {
  private val options: JsonReader.Options = JsonReader.Options.of("period")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "period")

  @Volatile
  private var constructorRef: Constructor<AmazonPeriod>? = null

  /**
   * The capacity of 34 is the exact length: 21 prefix characters, 12 for the name and 1
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AmazonPeriod").append(')') }

  override fun fromJson(reader: JsonReader): AmazonPeriod {
    var period: String? = null
    // Set bits mark parameters that still need defaults. Bit 0 is period, and it is cleared even
    // when the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          period = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only 0xfffffffe means period was read. Otherwise the mask stays -1, and the synthetic
    // constructor applies period's default.
    if (mask0 == 0xfffffffe.toInt()) {
      return AmazonPeriod(
        period = period
      )
    } else {
      val localConstructor: Constructor<AmazonPeriod> = this.constructorRef ?:
          AmazonPeriod::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        period,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AmazonPeriod?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("period")
    nullableStringAdapter.toJson(writer, value_.period)
    writer.endObject()
  }
}
