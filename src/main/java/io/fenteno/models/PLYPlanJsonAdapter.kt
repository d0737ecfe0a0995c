/*
 * Converts PLYPlan to and from a JSON object of seven keys, delegating each value to a String,
 * Int, AmazonPeriod or DistributionType adapter obtained from the supplied Moshi. fromJson clears
 * one bit of a mask per key it reads. A fully cleared set of seven bits leads to the regular
 * constructor. Any key left unread sends construction through a reflectively found constructor
 * that fills defaults, which is cached in constructorRef. toJson writes the same seven keys back
 * unconditionally.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.DistributionType
import java.lang.reflect.Constructor

class PLYPlanJsonAdapter(moshi: Moshi) : JsonAdapter<PLYPlan>() {
  /**
   * Position gives both the selectName index and the mask bit: name is index 0 with bit value 1,
   * up to distribution_type at index 6 with bit value 64; the JSON key amazon fills amazonPeriod.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "vendor_id",
      "store_product_id", "level", "amazon", "distribution_type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "level")

  private val nullableAmazonPeriodAdapter: JsonAdapter<AmazonPeriod?> =
      moshi.adapter(AmazonPeriod::class.java, emptySet(), "amazonPeriod")

  private val nullableDistributionTypeAdapter: JsonAdapter<DistributionType?> =
      moshi.adapter(DistributionType::class.java, emptySet(), "distributionType")

  @Volatile
  private var constructorRef: Constructor<PLYPlan>? = null

  override fun fromJson(reader: JsonReader): PLYPlan {
    var name: String? = null
    var id: String? = null
    var vendorId: String? = null
    var store_product_id: String? = null
    var level: Int? = null
    var amazonPeriod: AmazonPeriod? = null
    var distributionType: DistributionType? = null
    // Every bit is set at the start; each recognised key clears its own bit, including when its
    // value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // id is non-nullable, so an explicit JSON null aborts parsing with an error naming id
          // instead of storing null.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          vendorId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          store_product_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          amazonPeriod = nullableAmazonPeriodAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          distributionType = nullableDistributionTypeAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        -1 -> {
          // Unknown keys are skipped together with their whole value, so extra fields in the
          // payload are tolerated.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seeing all seven keys leaves only bits 7 and up set, which is 0xFFFFFF80. Example: omitting
    // level keeps bit value 16 set, giving 0xFFFFFF90, so the defaults path runs.
    if (mask0 == 0xFFFFFF80.toInt()) {
      return PLYPlan(
          name = name,
          id = id as String,
          vendorId = vendorId,
          store_product_id = store_product_id,
          level = level,
          amazonPeriod = amazonPeriod,
          distributionType = distributionType
      )
    } else {
      // Bits still set in mask0 mark absent properties, which the synthetic constructor fills with defaults
      val localConstructor: Constructor<PLYPlan> = this.constructorRef ?:
          PLYPlan::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaObjectType,
              AmazonPeriod::class.java, DistributionType::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the synthetic constructor which arguments to replace with
      // defaults, and null fills the marker parameter.
      return localConstructor.newInstance(
          name,
          id,
          vendorId,
          store_product_id,
          level,
          amazonPeriod,
          distributionType,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PLYPlan?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all seven keys in options order, handing null properties to the nullable adapters as
    // they are.
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("vendor_id")
    nullableStringAdapter.toJson(writer, value_.vendorId)
    writer.name("store_product_id")
    nullableStringAdapter.toJson(writer, value_.store_product_id)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value_.level)
    writer.name("amazon")
    nullableAmazonPeriodAdapter.toJson(writer, value_.amazonPeriod)
    writer.name("distribution_type")
    nullableDistributionTypeAdapter.toJson(writer, value_.distributionType)
    writer.endObject()
  }

  /**
   * 29 is the length of GeneratedJsonAdapter(PLYPlan).
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("PLYPlan").append(')') }
}
