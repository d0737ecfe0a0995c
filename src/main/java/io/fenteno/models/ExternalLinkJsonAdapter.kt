/*
 * Converts ExternalLink to and from JSON with a nullable url and a required title, skipping
 * unknown names. url has a mask bit, so when it is absent its Kotlin default is applied through
 * the cached synthetic constructor. title has no bit and must be present and non-null.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ExternalLinkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ExternalLink>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url", "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  @Volatile
  private var constructorRef: Constructor<ExternalLink>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ExternalLink").append(')') }

  override fun fromJson(reader: JsonReader): ExternalLink {
    var url: String? = null
    var title: String? = null
    // Bit 0 marks url as not yet read. title gets no bit, and every constructor call is passed a
    // real title value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // An explicit null for title fails here with unexpectedNull, while a missing title fails
        // after the loop with missingProperty.
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"title":"Help"} leaves the mask at -1, so the synthetic constructor fills in
    // url's default. With url also present the mask is 0xfffffffe and the plain constructor runs.
    if (mask0 == 0xfffffffe.toInt()) {
      return ExternalLink(
        url = url,
        title = title ?: throw Util.missingProperty("title", "title", reader)
      )
    } else {
      val localConstructor: Constructor<ExternalLink> = this.constructorRef ?:
          ExternalLink::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        url,
        title ?: throw Util.missingProperty("title", "title", reader),
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ExternalLink?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
