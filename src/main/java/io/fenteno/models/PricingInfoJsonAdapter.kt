/*
 * Maps PricingInfo to and from a JSON object of ten snake_case keys, using four Moshi adapters
 * that are shared across fields of the same type. amount is required: a null result fails at once,
 * and an absent key fails when the object is built. The nine other fields each own one bit (1
 * through 9) of mask0, cleared when their key is read. If all nine were seen the plain constructor
 * runs; otherwise the reflective default-arguments constructor receives the mask, so unseen fields
 * take their declared defaults.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PricingInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PricingInfo>() {
  /**
   * The index order here is what selectName returns and what the when branches below depend on.
   * Reordering these names requires renumbering the branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount", "currency", "intro_amount",
      "intro_period", "intro_duration", "intro_cycles", "free_trial_period", "free_trial_duration",
      "period", "duration")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "amount")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "currency")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "introAmount")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "introDuration")

  @Volatile
  private var constructorRef: Constructor<PricingInfo>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PricingInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): PricingInfo {
    var amount: Double? = null
    var currency: String? = null
    var introAmount: Double? = null
    var introPeriod: String? = null
    var introDuration: Int? = null
    var introCycles: Int? = null
    var freeTrialPeriod: String? = null
    var freeTrialDuration: Int? = null
    var period: String? = null
    var duration: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // amount clears no mask bit because it has no default. A null result raises unexpectedNull
        // instead of being stored.
        0 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
            reader)
        1 -> {
          currency = nullableStringAdapter.fromJson(reader)
          // Each bit matches the field's position in the constructor. currency is parameter 1, so
          // 0xfffffffd clears bit 1; duration is parameter 9 and clears bit 9 through 0xfffffdff.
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
          freeTrialPeriod = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          freeTrialDuration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          period = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          duration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc01 is -1 with bits 1 to 9 cleared; bit 0 stays set because amount never clears it.
    // Example: JSON with only amount and currency leaves 0xfffffffd, so the reflective branch runs
    // with bits 2 to 9 set.
    if (mask0 == 0xfffffc01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PricingInfo(
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        currency = currency,
        introAmount = introAmount,
        introPeriod = introPeriod,
        introDuration = introDuration,
        introCycles = introCycles,
        freeTrialPeriod = freeTrialPeriod,
        freeTrialDuration = freeTrialDuration,
        period = period,
        duration = duration
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PricingInfo> = this.constructorRef ?:
          PricingInfo::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          String::class.java, Double::class.javaObjectType, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
        amount ?: throw Util.missingProperty("amount", "amount", reader),
        currency,
        introAmount,
        introPeriod,
        introDuration,
        introCycles,
        freeTrialPeriod,
        freeTrialDuration,
        period,
        duration,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PricingInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all ten keys in the same order as options. Nullable fields go through their nullable
    // adapters, so null values are handed to the writer as JSON null.
    writer.beginObject()
    writer.name("amount")
    doubleAdapter.toJson(writer, value_.amount)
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
    writer.name("free_trial_period")
    nullableStringAdapter.toJson(writer, value_.freeTrialPeriod)
    writer.name("free_trial_duration")
    nullableIntAdapter.toJson(writer, value_.freeTrialDuration)
    writer.name("period")
    nullableStringAdapter.toJson(writer, value_.period)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
