/*
 * Reads and writes UserData as a JSON object whose keys are vendor_id, anonymous_id, device and
 * external_integration_data, handing each value to a nested Moshi adapter. While reading, fromJson
 * collects the four values and clears one mask bit per key it meets. If every key appeared it
 * calls the UserData constructor directly. Otherwise it looks up a constructor that also takes the
 * mask and a marker, caches it in constructorRef and invokes it so the parameters whose bits are
 * still set take their default values. toJson always writes the four keys in the same fixed order.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserData>() {
    /**
     * The index of each name here is the number that selectName returns, so the order must match
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("vendor_id",
            "anonymous_id", "device", "external_integration_data")

    /**
     * One adapter is shared by vendor_id and anonymous_id, for both reading and writing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "vendorId")

    private val nullableUserDeviceAdapter: JsonAdapter<UserDevice?> =
        moshi.adapter(UserDevice::class.java, emptySet(), "device")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            String::class.java), emptySet(), "externalIntegrations")

    /**
     * This is filled lazily on the first read that lacks a key, and volatile makes a stored
     * constructor visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<UserData>? = null

    /**
     * The capacity of 30 is the exact length of "GeneratedJsonAdapter(UserData)": 21 for the
     * prefix, 8 for the name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UserData").append(')')
    }

    override fun fromJson(reader: JsonReader): UserData {
        return reader.run {
            var vendorId: String? = null
            beginObject()
            var anonymousId: String? = null
            var device: UserDevice? = null
            var externalIntegrations: Map<String, String>? = null
            // All bits start set, and each known key clears its own bit: 0x1 vendor_id, 0x2
            // anonymous_id, 0x4 device, 0x8 external_integration_data.
            var mask = 0xffffffff.toInt()
            while (hasNext()) {
                // Unknown names give -1 and are skipped together with their values. A repeated key
                // overwrites the earlier value and clears a bit that is already clear. An explicit
                // JSON null still clears the bit, so it is kept rather than replaced by a default.
                when (reader.selectName(options)) {
                    -1 -> reader.run {
                        skipName()
                        skipValue()
                    }
                    0 -> {
                        vendorId = nullableStringAdapter.fromJson(reader)
                        mask = mask and 0x1.inv()
                    }
                    1 -> {
                        anonymousId = nullableStringAdapter.fromJson(reader)
                        mask = mask and 0x2.inv()
                    }
                    2 -> {
                        device = nullableUserDeviceAdapter.fromJson(reader)
                        mask = mask and 0x4.inv()
                    }
                    3 -> {
                        externalIntegrations = nullableMapOfStringStringAdapter.fromJson(reader)
                        mask = mask and 0x8.inv()
                    }
                }
            }
            endObject()
            // The low four bits are all clear only when every key was seen.
            if (mask == 0xfffffff0.toInt()) {
                // All parameters are provided by the reader.
                UserData(
                    vendorId = vendorId,
                    anonymousId = anonymousId,
                    device = device,
                    externalIntegrations = externalIntegrations,
                )
            } else {
                // Reflectively invoke the synthetic constructor.
                val localConstructor = this@UserDataJsonAdapter.constructorRef ?:
                            UserData::class.java.getDeclaredConstructor(String::class.java,
                                String::class.java, UserDevice::class.java, Map::class.java,
                                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this@UserDataJsonAdapter.constructorRef = it }
                // For example, with only vendor_id and device present, the mask is 0xfffffffa, so
                // anonymousId and externalIntegrations are left to their defaults. The marker
                // argument is passed as null.
                localConstructor.newInstance(vendorId, anonymousId, device, externalIntegrations,
                        mask, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserData?) {
        // A null value is rejected here rather than written, so callers must use nullSafe() for
        // nullable values.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.name("anonymous_id")
        nullableStringAdapter.toJson(writer, value_.anonymousId)
        writer.name("device")
        nullableUserDeviceAdapter.toJson(writer, value_.device)
        writer.name("external_integration_data")
        nullableMapOfStringStringAdapter.toJson(writer, value_.externalIntegrations)
        writer.endObject()
    }
}
