/*
 * Converts PLYUserDataRegistration to and from a JSON object whose single "user" key holds a
 * UserData value. The key is required and may not be null. So fromJson needs no mask or reflective
 * constructor, and it fails instead of substituting a default.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PLYUserDataRegistrationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PLYUserDataRegistration>() {

    private val options: JsonReader.Options = JsonReader.Options.of("user")

    private val userDataAdapter: JsonAdapter<UserData> = moshi.adapter(
        UserData::class.java,
        emptySet(),
        "userData",
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYUserDataRegistration"})"

    override fun fromJson(reader: JsonReader): PLYUserDataRegistration {
        var userData: UserData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for "user" fails at once with unexpectedNull, which names
                    // both the Kotlin property and the JSON key.
                    userData = userDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userData",
                        "user",
                        reader,
                    )
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If userData is still null here, the key never appeared and missingProperty is thrown;
        // with a duplicate key the last value is kept.
        return PLYUserDataRegistration(
            userData = userData ?: throw Util.missingProperty("userData", "user", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYUserDataRegistration?) {
        // Null input is rejected; wrap the adapter with nullSafe() to write nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        userDataAdapter.toJson(writer, value_.userData)
        writer.endObject()
    }
}
