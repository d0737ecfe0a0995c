/*
 * Reads and writes CancellationReason as a JSON object with the nullable string keys "code" and
 * "current_locale". Reading clears one mask bit for each key it sees. When both keys came, it uses
 * the plain constructor; otherwise it uses a defaults constructor that is found once by reflection
 * and cached in constructorRef. Writing emits both keys in a fixed order.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "PropertyName", "UNREACHABLE_CODE")
class CancellationReasonJsonAdapter(moshi: Moshi) : JsonAdapter<CancellationReason>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("code", "current_locale")

    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "code")

    @Volatile
    @JvmField
    var constructorRef: Constructor<CancellationReason>? = null

    /**
     * Capacity 40 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 18 for the
     * type name and 1 for ")".
     */
    override fun toString(): String = StringBuilder(40).apply {
        append("GeneratedJsonAdapter(").append("CancellationReason").append(')')
    }.toString()

    override fun fromJson(reader: JsonReader): CancellationReason {
        var code: String? = null
        var currentLocale: String? = null
        // All bits start set, and a cleared bit marks a key that was present. A key present as
        // JSON null still clears its bit, so an explicit null stays null instead of taking the
        // default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    code = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b01.inv()
                }

                1 ->  {
                    currentLocale = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b10.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When both keys are seen, mask is ~0b11 and the plain constructor runs. If only "code"
        // came, bit 1 stays set and the defaults constructor gives currentLocale its declared
        // default.
        return if (mask == 0b11.inv()) {
            CancellationReason(code, currentLocale)
        } else {
            val constructorRef = this.constructorRef ?:
            CancellationReason::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
            // The trailing null fills the marker parameter, which only the defaults constructor
            // has.
            constructorRef.newInstance(code, currentLocale, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CancellationReason?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("current_locale")
        nullableStringAdapter.toJson(writer, value_.currentLocale)
        writer.endObject()
    }
}
