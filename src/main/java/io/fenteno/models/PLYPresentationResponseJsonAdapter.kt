/*
 * Converts a PLYPresentationResponse to and from a JSON object with one "presentation" key,
 * handing the nested value to the PLYPresentation adapter that Moshi supplies. While reading, a
 * bit mask records whether the key appeared. If it did, the regular constructor runs. If it did
 * not, a constructor found by reflection receives the mask, so the property takes its Kotlin
 * default.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYPresentationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PLYPresentationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("presentation")

    private val presentationAdapter: JsonAdapter<PLYPresentation?> = moshi.adapter(
        PLYPresentation::class.java,
        emptySet<Annotation>(), "presentation"
    )

    @Volatile
    private var constructorRef: Constructor<PLYPresentationResponse>? = null

    override fun fromJson(reader: JsonReader): PLYPresentationResponse {
        var presentation: PLYPresentation? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is accepted and still counts as present, so it replaces the
                    // default value.
                    presentation = presentationAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, which means "presentation" was read.
        if (mask0 == -2) {
            return PLYPresentationResponse(
                presentation = presentation
            )
        } else {
            val localConstructor = this.constructorRef ?: PLYPresentationResponse::class.java
                .getDeclaredConstructor(
                    PLYPresentation::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                .also { this.constructorRef = it }
            // Bit 0 of the mask is still set here, so Kotlin's default-argument constructor uses
            // its default for presentation. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                presentation,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYPresentationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("presentation")
        presentationAdapter.toJson(writer, value_.presentation)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "PLYPresentationResponse" + ")"
    }
}
