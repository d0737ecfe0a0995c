/*
 * Reads and writes UserDevice as a JSON object with eight string keys. Six of those keys are
 * nullable, while os_name and type use a non-null string adapter. fromJson fills local variables
 * and clears one bit in mask0 for each key it meets. When all eight keys are present it calls the
 * constructor directly. Otherwise it reflectively calls a cached constructor that takes the mask,
 * so the parameters whose bits are still set take their default values. toJson writes every key in
 * the same order as the options list.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDeviceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserDevice>() {
    /**
     * selectName returns the position of a name in this list, and the when branches in fromJson
     * rely on that exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "model",
            "os_version", "locale", "manufacturer", "name", "os_name", "type")

    /**
     * A single adapter serves the six nullable fields, from id through name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * This adapter is used only for os_name and type, whose values must not be null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "osName")

    /**
     * The constructor is cached after its first reflective lookup, and volatile lets other threads
     * see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<UserDevice>? = null

    /**
     * The capacity of 32 equals the length of "GeneratedJsonAdapter(UserDevice)": 21 + 10 + 1.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("UserDevice").append(')')
    }

    override fun fromJson(reader: JsonReader): UserDevice {
        return reader.run {
            // -1 has every bit set. Bits 0x1 through 0x80 correspond to the eight keys in options
            // order, and each bit is cleared once its key has been read.
            var mask0 = -1
            beginObject()
            var id: String? = null
            var model: String? = null
            var osVersion: String? = null
            var locale: String? = null
            var manufacturer: String? = null
            var name: String? = null
            var osName: String? = null
            var type: String? = null
            while (hasNext()) {
                // Unknown keys are skipped together with their values. If a key repeats, the last
                // value wins.
                when (reader.selectName(options)) {
                    -1 -> reader.run {
                        skipName()
                        skipValue()
                    }
                    0 -> {
                        id = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x1.inv()
                    }
                    1 -> {
                        model = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x2.inv()
                    }
                    2 -> {
                        osVersion = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x4.inv()
                    }
                    3 -> {
                        locale = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x8.inv()
                    }
                    4 -> {
                        manufacturer = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x10.inv()
                    }
                    5 -> {
                        name = nullableStringAdapter.fromJson(reader)
                        mask0 = mask0 and 0x20.inv()
                    }
                    6 -> {
                        // A JSON null for os_name throws with both the property and JSON names,
                        // whereas a missing key only leaves bit 0x40 set.
                        osName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osName", "os_name", reader)

                        mask0 = mask0 and 0x40.inv()
                    }
                    7 -> {
                        type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)

                        mask0 = mask0 and 0x80.inv()
                    }
                }
            }
            endObject()
            // 0xffffff00 means all eight low bits were cleared, so osName and type were both
            // assigned non-null values, and the casts below cannot fail.
            if (mask0 == 0xffffff00.toInt()) {
                // All parameters are provided by the reader.
                UserDevice(
                    id = id,
                    model = model,
                    osVersion = osVersion,
                    locale = locale,
                    manufacturer = manufacturer,
                    name = name,
                    osName = osName as String,
                    type = type as String,
                )
            } else {
                // Reflectively invoke the synthetic constructor.
                val localConstructor = this@UserDeviceJsonAdapter.constructorRef ?:
                            UserDevice::class.java.getDeclaredConstructor(String::class.java,
                                String::class.java, String::class.java, String::class.java,
                                String::class.java, String::class.java, String::class.java,
                                String::class.java, Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this@UserDeviceJsonAdapter.constructorRef = it }
                // For example, a body with only os_name and type gives mask0 = 0xffffff3f, so bits
                // 0x1 through 0x20 stay set and the six nullable fields take their defaults. If
                // os_name or type is absent, its bit stays set and this constructor supplies that
                // parameter's default.
                localConstructor.newInstance(id, model, osVersion, locale, manufacturer, name,
                        osName, type, mask0, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserDevice?) {
        // Null input is rejected. Wrapping the adapter with nullSafe() is the way to write a null
        // UserDevice.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("model")
        nullableStringAdapter.toJson(writer, value_.model)
        writer.name("os_version")
        nullableStringAdapter.toJson(writer, value_.osVersion)
        writer.name("locale")
        nullableStringAdapter.toJson(writer, value_.locale)
        writer.name("manufacturer")
        nullableStringAdapter.toJson(writer, value_.manufacturer)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("os_name")
        stringAdapter.toJson(writer, value_.osName)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
