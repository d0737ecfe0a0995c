/*
 * Converts PLYImage to and from a JSON object with the keys image_key and image_url, reading and
 * writing both as nullable strings through one shared adapter. fromJson records in a bit mask
 * which keys appeared. When both appeared it calls the regular constructor; otherwise it
 * reflectively finds the defaults-filling constructor and caches it in constructorRef for later
 * calls.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYImageJsonAdapter(moshi: Moshi) : JsonAdapter<PLYImage>() {
  /**
   * Index order here defines the selectName results: 0 is image_key and 1 is image_url.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("image_key", "image_url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  @Volatile
  private var constructorRef: Constructor<PLYImage>? = null

  override fun fromJson(reader: JsonReader): PLYImage {
    var key: String? = null
    var url: String? = null
    // Starts with every bit set; reading image_key clears bit 0 and image_url clears bit 1, even
    // when the JSON value is null, so an explicit null is kept rather than replaced by a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with only image_key present, mask0 is 0xFFFFFFFE rather than 0xFFFFFFFC, so url
    // takes its default.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      return PLYImage(
          key = key,
          url = url
      )
    } else {
      // Bits still set in mask0 mark absent properties, which the synthetic constructor fills with defaults
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PLYImage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it}
      return localConstructor.newInstance(
          key,
          url,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PLYImage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image_key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }

  /**
   * Capacity 30 is exactly the length of GeneratedJsonAdapter(PLYImage).
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("PLYImage").append(')') }
}
