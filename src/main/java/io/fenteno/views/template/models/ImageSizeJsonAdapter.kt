/*
 * Converts ImageSize objects to and from JSON objects with the keys url, width and height.
 * fromJson records in a bit mask which keys appeared. When all three appear it calls the ordinary
 * constructor; otherwise it calls the constructor that takes the mask, so absent fields keep their
 * Kotlin defaults. That reflective constructor is looked up on first need and kept in
 * constructorRef for later calls. toJson writes all three keys in a fixed order.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageSizeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImageSize>() {
  /**
   * The key order here fixes the indexes selectName returns: 0 for url, 1 for width, 2 for height.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

  /**
   * Shared by width and height; the boxed Int type lets a JSON null read as null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "width")

  @Volatile
  private var constructorRef: Constructor<ImageSize>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ImageSize").append(')')
  }

  override fun fromJson(reader: JsonReader): ImageSize {
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
    // All bits start set and each key read clears its bit, even when its value is null, so an
    // explicit null replaces the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown keys return -1; the name and its whole value are skipped so the loop stays on
          // the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is ~0x7, reached only when all three bits are cleared; with only url given, mask0 is -2
    // and the mask-taking constructor runs instead.
    if (mask0 == -8) {
      return ImageSize(
        url = url,
        width = width,
        height = height
      )
    }
    // The lookup is reused once stored; concurrent first calls may each perform it, and the last
    // write stays.
    val localConstructor: Constructor<ImageSize> = this.constructorRef ?:
        ImageSize::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    return localConstructor.newInstance(
      url,
      width,
      height,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ImageSize?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value_.height)
    writer.endObject()
  }
}
