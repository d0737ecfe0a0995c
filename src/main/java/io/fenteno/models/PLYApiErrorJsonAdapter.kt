/*
 * Converts PLYApiError to and from a JSON object with optional code and messages fields, where
 * messages is a string array. Reading records each field seen in its own mask bit. The object is
 * built directly when both fields appeared, or through the cached synthetic constructor so that
 * absent fields take their Kotlin defaults. Writing emits both names in a fixed order.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [PLYApiError] JSON adapter
 */
class PLYApiErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PLYApiError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "messages")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  private val nullableArrayOfStringAdapter: JsonAdapter<Array<String>?> = moshi.adapter(
      Types.arrayOf(String::class.java), emptySet(), "messages")

  @Volatile
  private var constructorRef: Constructor<PLYApiError>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PLYApiError").append(')') }

  override fun fromJson(reader: JsonReader): PLYApiError {
    var code: String? = null
    var messages: Array<String>? = null
    // Bit 0 is code and bit 1 is messages. Each bit is cleared when its name is read, even if the
    // value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          messages = nullableArrayOfStringAdapter.fromJson(reader)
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
    // 0xfffffffc is -1 with both low bits cleared. With only code present the mask is 0xfffffffe,
    // so bit 1 tells the synthetic constructor to default messages.
    if (mask0 == 0xfffffffc.toInt()) {
      return PLYApiError(
        code = code,
        messages = messages
      )
    } else {
      val localConstructor: Constructor<PLYApiError> = this.constructorRef ?:
          PLYApiError::class.java.getDeclaredConstructor(String::class.java,
          Array<String>::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
        code,
        messages,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PLYApiError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("messages")
    nullableArrayOfStringAdapter.toJson(writer, value_.messages)
    writer.endObject()
  }
}
