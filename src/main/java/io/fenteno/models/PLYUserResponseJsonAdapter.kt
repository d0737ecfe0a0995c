/*
 * Converts a JSON object with a single "user" key to and from PLYUserResponse, handing the nested
 * value to a PLYUser adapter obtained from the Moshi instance. fromJson records in a bit mask
 * whether "user" appeared. It then either calls the normal constructor or, when the key was
 * absent, a reflectively found default-arguments constructor, so that the class's own default
 * applies.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYUserResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PLYUserResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("user")

  private val nullablePLYUserAdapter: JsonAdapter<PLYUser?> = moshi.adapter(PLYUser::class.java,
      emptySet(), "user")

  @Volatile
  private var constructorRef: Constructor<PLYUserResponse>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PLYUserResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): PLYUserResponse {
    var user: PLYUser? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          user = nullablePLYUserAdapter.fromJson(reader)
          // Clearing bit 0 marks user as supplied. An explicit JSON null still clears it, so null
          // is passed through rather than the default.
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
    // A mask still at -1 means the key never appeared. For example, {} leaves -1, so the
    // reflective branch runs with bit 0 set.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PLYUserResponse(
        user = user
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PLYUserResponse> = this.constructorRef ?:
          PLYUserResponse::class.java.getDeclaredConstructor(PLYUser::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
        user,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PLYUserResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user")
    nullablePLYUserAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
