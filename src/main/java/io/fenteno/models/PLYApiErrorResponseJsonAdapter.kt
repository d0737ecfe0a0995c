/*
 * Converts PLYApiErrorResponse to and from a JSON object whose single optional error field is
 * handled by whatever adapter Moshi supplies for PLYApiError. Reading notes in a mask whether
 * error appeared. If it did not, the synthetic constructor gives error its Kotlin default.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [PLYApiErrorResponse] JSON adapter
 */
class PLYApiErrorResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PLYApiErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullablePLYApiErrorAdapter: JsonAdapter<PLYApiError?> = moshi.adapter(PLYApiError::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<PLYApiErrorResponse>? = null

  /**
   * The capacity of 41 is 21 prefix characters, 19 for the name and 1 parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PLYApiErrorResponse").append(')') }

  override fun fromJson(reader: JsonReader): PLYApiErrorResponse {
    var error: PLYApiError? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          error = nullablePLYApiErrorAdapter.fromJson(reader)
          // Clearing bit 0 records that error was given, even as JSON null, so it will not be
          // defaulted.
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
    if (mask0 == 0xfffffffe.toInt()) {
      return PLYApiErrorResponse(
        error = error
      )
    } else {
      val localConstructor: Constructor<PLYApiErrorResponse> = this.constructorRef ?:
          PLYApiErrorResponse::class.java.getDeclaredConstructor(PLYApiError::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        error,
        mask0,
        null
      )
    }
  }

  /**
   * Writing has no null-safe wrapper, so a null value throws, while a null error field is left to
   * the nested adapter.
   */
  override fun toJson(writer: JsonWriter, value_: PLYApiErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullablePLYApiErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
