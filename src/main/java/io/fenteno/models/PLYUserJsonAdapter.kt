/*
 * Converts PLYUser to and from a JSON object with the keys id, token, uuid and devices. id is
 * required and read through a non-null adapter. The other three are optional and tracked in a
 * bitmask, so missing ones can take the class's defaults through a cached reflective constructor.
 * toJson writes all four keys in a fixed order.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYUserJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PLYUser>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "token",
        "uuid",
        "devices",
    )

    /**
     * Non-null String adapter reserved for the required id; token and uuid use the nullable
     * adapter below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "token",
    )

    private val nullableListOfPLYDeviceAdapter: JsonAdapter<List<PLYDevice>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            PLYDevice::class.java,
        ),
        emptySet(),
        "devices",
    )

    /**
     * Cached on the first object that lacks an optional key; concurrent first uses may each look
     * it up, and whichever store lands last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<PLYUser>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYUser"})"

    override fun fromJson(reader: JsonReader): PLYUser {
        var mask0 = -1
        var id: String? = null
        var token: String? = null
        var uuid: String? = null
        var devices: List<PLYDevice>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id fails right here. The id branch clears no mask bit
                    // because id is never given a default.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id",
                        reader,
                    )
                }

                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    uuid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    devices = nullableListOfPLYDeviceAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 has bits 1 to 3 cleared and bit 0 set, so this branch runs when token, uuid
        // and devices all appeared; a missing id still throws missingProperty.
        if (mask0 == 0xfffffff1.toInt()) {
            return PLYUser(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                token = token,
                uuid = uuid,
                devices = devices,
            )
        }
        // For example, if only id and devices are present, the mask is -1 with bit 3 cleared,
        // 0xfffffff7, so the defaults constructor gives token and uuid, bits 1 and 2, their
        // declared defaults.
        val localConstructor: Constructor<PLYUser> = this.constructorRef ?:
        PLYUser::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
        // The id check is evaluated before the reflective call, so a missing id fails with a named
        // property error before newInstance is ever reached.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id",
                "id", reader),
            token,
            uuid,
            devices,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYUser?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, value_.uuid)
        writer.name("devices")
        // Each key is written even for null fields; whether null pairs appear depends on the
        // writer's serializeNulls setting.
        nullableListOfPLYDeviceAdapter.toJson(writer, value_.devices)
        writer.endObject()
    }
}
