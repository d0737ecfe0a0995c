/*
 * Reads and writes EventProperties as a JSON object by handing each of its ten keys to a per-type
 * nested adapter built once from the supplied Moshi. While reading, fromJson records in a bitmask
 * which keys appeared. It then calls either the primary constructor or, when some keys are
 * missing, the Kotlin synthetic defaults constructor, which is found by reflection and cached in
 * constructorRef. Writing emits all ten keys in a fixed order.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventPropertiesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EventProperties>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must keep the same order. The Kotlin field cancellationReason is keyed as "reason".
   */
  val options: JsonReader.Options = JsonReader.Options.of("error", "transaction", "url",
      "payment", "product", "displayed_presentation", "plan", "presentation", "reason", "deeplink")

  val nullableErrorPropertiesAdapter: JsonAdapter<ErrorProperties?> =
      moshi.adapter(ErrorProperties::class.java, emptySet(), "error")

  val nullableTransactionPropertyAdapter: JsonAdapter<TransactionProperty?> =
      moshi.adapter(TransactionProperty::class.java, emptySet(), "transaction")

  val nullableUrlPropertyAdapter: JsonAdapter<UrlProperty?> =
      moshi.adapter(UrlProperty::class.java, emptySet(), "url")

  val nullableTransactionPaymentAdapter: JsonAdapter<TransactionPayment?> =
      moshi.adapter(TransactionPayment::class.java, emptySet(), "payment")

  val nullableProductPropertyAdapter: JsonAdapter<ProductProperty?> =
      moshi.adapter(ProductProperty::class.java, emptySet(), "product")

  val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "displayedPresentation")

  val nullablePlanPropertyAdapter: JsonAdapter<PlanProperty?> =
      moshi.adapter(PlanProperty::class.java, emptySet(), "plan")

  val nullablePresentationPropertyAdapter: JsonAdapter<PresentationProperty?> =
      moshi.adapter(PresentationProperty::class.java, emptySet(), "presentation")

  val nullableCancellationReasonAdapter: JsonAdapter<CancellationReason?> =
      moshi.adapter(CancellationReason::class.java, emptySet(), "cancellationReason")

  val nullableDeeplinkPropertyAdapter: JsonAdapter<DeeplinkProperty?> =
      moshi.adapter(DeeplinkProperty::class.java, emptySet(), "deeplink")

  @Volatile
  var constructorRef: Constructor<EventProperties>? = null

  override fun toString(): String = "GeneratedJsonAdapter(EventProperties)"

  override fun fromJson(reader: JsonReader): EventProperties {
    // Starts with all bits set; bit i is cleared once key i has been read, including when its JSON
    // value is null.
    var mask0 = -1
    var error: ErrorProperties? = null
    var transaction: TransactionProperty? = null
    var url: UrlProperty? = null
    var payment: TransactionPayment? = null
    var product: ProductProperty? = null
    var displayedPresentation: String? = null
    var plan: PlanProperty? = null
    var presentation: PresentationProperty? = null
    var cancellationReason: CancellationReason? = null
    var deeplink: DeeplinkProperty? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again, and its later value replaces the earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Names outside options yield -1 and are skipped together with their value, so unknown
          // keys are ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          error = nullableErrorPropertiesAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          transaction = nullableTransactionPropertyAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          url = nullableUrlPropertyAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          payment = nullableTransactionPaymentAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          product = nullableProductPropertyAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          displayedPresentation = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          plan = nullablePlanPropertyAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          presentation = nullablePresentationPropertyAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          cancellationReason = nullableCancellationReasonAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        9 -> {
          deeplink = nullableDeeplinkPropertyAdapter.fromJson(reader)
          mask0 = mask0 and 512.inv()
        }
      }
    }
    reader.endObject()
    // -1024 is -1 with the low ten bits cleared, meaning every key was present, so no defaults are
    // needed.
    if (mask0 == -1024) {
      return EventProperties(
          error = error,
          transaction = transaction,
          url = url,
          payment = payment,
          product = product,
          displayedPresentation = displayedPresentation,
          plan = plan,
          presentation = presentation,
          cancellationReason = cancellationReason,
          deeplink = deeplink,
      )
    }
    // Otherwise the mask still has set bits for absent keys. For example, with only "error" and
    // "url" read, mask0 = -1 and ~1 and ~4 = -6, and the synthetic constructor takes the remaining
    // eight parameters from their declared defaults.
    val localConstructorRef = this.constructorRef
        ?: EventProperties::class.java.getDeclaredConstructor(ErrorProperties::class.java,
        TransactionProperty::class.java, UrlProperty::class.java, TransactionPayment::class.java,
        ProductProperty::class.java, String::class.java, PlanProperty::class.java,
        PresentationProperty::class.java, CancellationReason::class.java, DeeplinkProperty::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // The final null fills the DefaultConstructorMarker slot of the synthetic constructor.
    return localConstructorRef.newInstance(
        error,
        transaction,
        url,
        payment,
        product,
        displayedPresentation,
        plan,
        presentation,
        cancellationReason,
        deeplink,
        mask0,
        null
    )
  }

  /**
   * A null top-level value is rejected here; callers needing null support wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: EventProperties?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is named even when its value is null. Whether a null entry actually appears in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("error")
    nullableErrorPropertiesAdapter.toJson(writer, value_.error)
    writer.name("transaction")
    nullableTransactionPropertyAdapter.toJson(writer, value_.transaction)
    writer.name("url")
    nullableUrlPropertyAdapter.toJson(writer, value_.url)
    writer.name("payment")
    nullableTransactionPaymentAdapter.toJson(writer, value_.payment)
    writer.name("product")
    nullableProductPropertyAdapter.toJson(writer, value_.product)
    writer.name("displayed_presentation")
    nullableStringAdapter.toJson(writer, value_.displayedPresentation)
    writer.name("plan")
    nullablePlanPropertyAdapter.toJson(writer, value_.plan)
    writer.name("presentation")
    nullablePresentationPropertyAdapter.toJson(writer, value_.presentation)
    writer.name("reason")
    nullableCancellationReasonAdapter.toJson(writer, value_.cancellationReason)
    writer.name("deeplink")
    nullableDeeplinkPropertyAdapter.toJson(writer, value_.deeplink)
    writer.endObject()
  }
}
