/*
 * Converts PLYReceipt objects to and from JSON using the keys id, validation_status and
 * error_message. fromJson requires a non-null id and records in mask0 which of the two defaulted
 * properties appeared. The mask chooses between the plain constructor and the cached
 * default-argument constructor, which is found by reflection. toJson writes all three keys in a
 * fixed order.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.PLYReceiptStatus
import java.lang.reflect.Constructor

internal class PLYReceiptJsonAdapter (
    moshi: Moshi,
) : JsonAdapter<PLYReceipt>() {
    /**
     * These positions are the selectName results that the when branches in fromJson match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "validation_status", "error_message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * The status comes from whatever adapter the Moshi instance supplies for PLYReceiptStatus.
     */
    private val nullablePLYReceiptStatusAdapter: JsonAdapter<PLYReceiptStatus?> = moshi.adapter(
        PLYReceiptStatus::class.java, emptySet(),
        "validationStatus"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "errorMessage")

    @Volatile
    private var constructorRef: Constructor<PLYReceipt>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYReceipt"})"

    override fun fromJson(reader: JsonReader): PLYReceipt {
        reader.beginObject()
        // Bit 1 stands for validationStatus and bit 2 for errorMessage; bit 0 belongs to id, which
        // has no default, so it is never cleared.
        var mask0 = -1
        var id: String? = null
        var validationStatus: PLYReceiptStatus? = null
        var errorMessage: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id throws at once, while a missing id is reported only after
                // the whole object is read.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> {
                    validationStatus = nullablePLYReceiptStatusAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // All properties with defaults were read, so the constructor is called directly
        if (mask0 == -7) {
            // -7 is -1 with bits 1 and 2 cleared (2+4), so both optional keys were present, even
            // if their values were null.
            return PLYReceipt(
                id ?: throw Util.missingProperty("id", "id", reader),
                validationStatus,
                errorMessage
            )
        }
        // Otherwise the synthetic defaults constructor fills in the properties whose mask bit is still set
        val localConstructor: Constructor<PLYReceipt> = this.constructorRef
            ?: PLYReceipt::class.java.getDeclaredConstructor(String::class.java, PLYReceiptStatus::class.java,
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // For example, {"id":"r1"} leaves mask0 at -1, so validationStatus and errorMessage take
        // their declared defaults instead of the null locals passed here.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            validationStatus,
            errorMessage,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYReceipt?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null status or message values go to the writer, which drops them unless serializeNulls
        // is on.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("validation_status")
        nullablePLYReceiptStatusAdapter.toJson(writer, value_.validationStatus)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value_.errorMessage)
        writer.endObject()
    }
}
