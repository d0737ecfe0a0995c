/*
 * Reads and writes PLYSubscriptionResponse as a JSON object with one "subscriptions" array, and
 * each array element goes to whatever adapter Moshi supplies for PLYSubscription. fromJson uses a
 * one-bit mask to record whether the key appeared. That bit decides between the plain constructor
 * and a cached defaults constructor.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYSubscriptionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PLYSubscriptionResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("subscriptions")

    /**
     * Built from a parameterized List<PLYSubscription> type so the element type is kept and each
     * array entry is decoded through the PLYSubscription adapter.
     */
    private val nullableListOfPLYSubscriptionAdapter: JsonAdapter<List<PLYSubscription>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                PLYSubscription::class.java,
            ),
            emptySet(),
            "subscriptions",
        )

    @Volatile
    private var constructorRef: Constructor<PLYSubscriptionResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYSubscriptionResponse"})"

    override fun fromJson(reader: JsonReader): PLYSubscriptionResponse {
        var mask0 = -1
        var subscriptions: List<PLYSubscription>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated "subscriptions" key overwrites the earlier value, and unknown keys are
            // skipped whole.
            when (reader.selectName(options)) {
                0 -> {
                    subscriptions = nullableListOfPLYSubscriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of 0xfffffffe means bit 0 was cleared, so the key was present; an explicit null
        // is passed through as null.
        if (mask0 == 0xfffffffe.toInt()) {
            return PLYSubscriptionResponse(
                subscriptions,
            )
        }
        // When the key is absent the defaults constructor receives mask -1, and since bit 0 is
        // set, subscriptions takes its declared default of null.
        val localConstructor: Constructor<PLYSubscriptionResponse> =
            this.constructorRef ?: PLYSubscriptionResponse::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            subscriptions,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYSubscriptionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscriptions")
        nullableListOfPLYSubscriptionAdapter.toJson(writer, value_.subscriptions)
        writer.endObject()
    }
}
