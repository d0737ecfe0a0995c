/*
 * Reads and writes PLYUserTransferResponse as a JSON object whose only recognized key is
 * "transferred", moving the value through a nullable Boolean adapter. Parsing tracks in mask0
 * whether that key was present. When it was, the ordinary constructor gets the parsed value; when
 * it was absent, the cached default-arguments constructor is called so the class supplies its
 * default. toJson names the key on every call.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYUserTransferResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PLYUserTransferResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("transferred")

    /**
     * Boolean::class.javaObjectType requests the boxed java.lang.Boolean, so a JSON null can be
     * read as a Kotlin null instead of failing as a primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "transferred")

    @Volatile
    private var constructorRef: Constructor<PLYUserTransferResponse>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("PLYUserTransferResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PLYUserTransferResponse {
        var transferred: Boolean? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    transferred = nullableBooleanAdapter.fromJson(reader)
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
            // All parameters with defaults are set, invoke the constructor directly
            return PLYUserTransferResponse(
                transferred = transferred
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PLYUserTransferResponse> = this.constructorRef ?:
            PLYUserTransferResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                transferred,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYUserTransferResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transferred")
        nullableBooleanAdapter.toJson(writer, value_.transferred)
        writer.endObject()
    }
}
