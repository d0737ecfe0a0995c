/*
 * Converts PLYPresentation to and from a JSON object of nine keys. It delegates strings, the
 * Boolean close-button flag and the nested root_component to adapters obtained from the supplied
 * Moshi. fromJson tracks in a bit mask which optional keys arrived, then chooses between the
 * regular constructor and a reflectively found constructor that fills defaults, cached in
 * constructorRef. Unlike the other keys, id is required: it is checked separately and never
 * tracked in the mask.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.views.template.models.Component
import java.lang.reflect.Constructor

class PLYPresentationJsonAdapter(moshi: Moshi) : JsonAdapter<PLYPresentation>() {
  /**
   * Index order sets both the selectName result and the mask bit: vendor_id is index 1 with bit
   * value 2, up to root_component at index 8 with bit value 256.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "vendor_id",
      "background_color", "close_button_color", "default_plan_vendor_id",
      "default_presentation_vendor_id", "is_close_button_visible", "language", "root_component")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vendorId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isCloseButtonVisible")

  /**
   * The JSON shape of the root component is handled by whatever Component adapter the Moshi
   * instance provides.
   */
  private val nullableComponentAdapter: JsonAdapter<Component?> = moshi.adapter(Component::class.java,
      emptySet(), "root")

  @Volatile
  private var constructorRef: Constructor<PLYPresentation>? = null

  override fun fromJson(reader: JsonReader): PLYPresentation {
    var id: String? = null
    var vendorId: String? = null
    var backgroundColor: String? = null
    var closeButtonColor: String? = null
    var defaultPlanVendorId: String? = null
    var defaultPresentationVendorId: String? = null
    var isCloseButtonVisible: Boolean? = null
    var language: String? = null
    var root: Component? = null
    // Bit 0 would belong to id but is never cleared, because a missing id is an error rather than
    // a default. Bits 1 to 8 clear as their keys are read, even when the values are null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for id fails at once, while a missing id is caught only after the whole
        // object has been read.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          vendorId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          backgroundColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          closeButtonColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          defaultPlanVendorId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          defaultPresentationVendorId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          isCloseButtonVisible = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        7 -> {
          language = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 128.inv()
        }
        8 -> {
          root = nullableComponentAdapter.fromJson(reader)
          mask0 = mask0 and 256.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all eight optional keys present, bits 1 to 8 are clear while bit 0 and bits 9 and up
    // stay set: 0xFFFFFE01. Example: without language, bit value 128 stays set, mask0 is
    // 0xFFFFFE81, and the defaults path runs.
    if (mask0 == 0xFFFFFE01.toInt()) {
      return PLYPresentation(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          vendorId = vendorId,
          backgroundColor = backgroundColor,
          closeButtonColor = closeButtonColor,
          defaultPlanVendorId = defaultPlanVendorId,
          defaultPresentationVendorId = defaultPresentationVendorId,
          isCloseButtonVisible = isCloseButtonVisible,
          language = language,
          root = root
      )
    } else {
      // Bits still set in mask0 mark absent properties, which the synthetic constructor fills with defaults
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PLYPresentation> = this.constructorRef ?:
          PLYPresentation::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Boolean::class.javaObjectType, String::class.java, Component::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                  this.constructorRef = it }
      // id is checked again here because this path is also taken when only optional keys are
      // missing; the mask then tells the constructor which of the later arguments to default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          vendorId,
          backgroundColor,
          closeButtonColor,
          defaultPlanVendorId,
          defaultPresentationVendorId,
          isCloseButtonVisible,
          language,
          root,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PLYPresentation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all nine keys in options order, handing null properties to the nullable adapters as
    // they are.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("vendor_id")
    nullableStringAdapter.toJson(writer, value_.vendorId)
    writer.name("background_color")
    nullableStringAdapter.toJson(writer, value_.backgroundColor)
    writer.name("close_button_color")
    nullableStringAdapter.toJson(writer, value_.closeButtonColor)
    writer.name("default_plan_vendor_id")
    nullableStringAdapter.toJson(writer, value_.defaultPlanVendorId)
    writer.name("default_presentation_vendor_id")
    nullableStringAdapter.toJson(writer, value_.defaultPresentationVendorId)
    writer.name("is_close_button_visible")
    nullableBooleanAdapter.toJson(writer, value_.isCloseButtonVisible)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("root_component")
    nullableComponentAdapter.toJson(writer, value_.root)
    writer.endObject()
  }

  /**
   * 37 is the length of GeneratedJsonAdapter(PLYPresentation).
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PLYPresentation").append(')') }
}
