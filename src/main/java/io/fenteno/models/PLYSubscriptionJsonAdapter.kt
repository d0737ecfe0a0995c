/*
 * Converts PLYSubscription objects to and from JSON objects with six snake_case keys, using Moshi.
 * fromJson reads the keys in any order through the options table and hands each value to a
 * nullable adapter. It records in a bitmask which keys appeared, and that mask decides whether the
 * plain constructor or a cached reflective defaults constructor builds the result. toJson writes
 * all six keys in a fixed order. The only shared state is the cached constructor reference, which
 * is filled on first use.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.StoreType
import java.lang.reflect.Constructor

class PLYSubscriptionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PLYSubscription>() {

    /**
     * selectName returns the index in this list, so the order must match the when branches in
     * fromJson: 0 is "id" and 5 is "next_renewal_at".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "store_type",
        "purchase_token",
        "plan",
        "cancelled_at",
        "next_renewal_at",
    )

    /**
     * Shared by id, purchase_token, cancelled_at and next_renewal_at, since all four are nullable
     * strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    private val nullableStoreTypeAdapter: JsonAdapter<StoreType?> = moshi.adapter(
        StoreType::class.java,
        emptySet(),
        "storeType",
    )

    private val nullablePLYPlanAdapter: JsonAdapter<PLYPlan?> = moshi.adapter(
        PLYPlan::class.java,
        emptySet(),
        "plan",
    )

    /**
     * Filled lazily on the first object that lacks a key; concurrent first calls may each look it
     * up, and whichever store lands last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<PLYSubscription>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"PLYSubscription"})"

    override fun fromJson(reader: JsonReader): PLYSubscription {
        // Starts with every bit set, and each key read clears its own bit, from bit 0 for id to
        // bit 5 for next_renewal_at, so a set bit means that key never appeared. An explicit JSON
        // null still clears the bit, so the field becomes null rather than its default.
        var mask0 = -1
        var id: String? = null
        var storeType: StoreType? = null
        var purchaseToken: String? = null
        var plan: PLYPlan? = null
        var cancelledAt: String? = null
        var nextRenewalAt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    storeType = nullableStoreTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    purchaseToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    plan = nullablePLYPlanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    cancelledAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    nextRenewalAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // must be consumed before the loop reaches the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when bits 0 to 5 are all cleared, meaning all six keys were present; every
        // argument is then known and no defaults are needed.
        if (mask0 == 0xffffffc0.toInt()) {
            return PLYSubscription(
                id,
                storeType,
                purchaseToken,
                plan,
                cancelledAt,
                nextRenewalAt,
            )
        }
        // Otherwise the Kotlin defaults constructor is used: it takes the six values, the mask and
        // a marker, and gives each parameter whose bit is still set its declared default. For
        // example, JSON with only id and plan gives mask 0xfffffff6, so store_type,
        // purchase_token, cancelled_at and next_renewal_at take defaults.
        val localConstructor: Constructor<PLYSubscription> =
            this.constructorRef ?: PLYSubscription::class.java.getDeclaredConstructor(
                String::class.java,
                StoreType::class.java,
                String::class.java,
                PLYPlan::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            id,
            storeType,
            purchaseToken,
            plan,
            cancelledAt,
            nextRenewalAt,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: PLYSubscription?) {
        if (value_ == null) {
            // The adapter rejects null; callers that write nullable values must wrap it with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its field is null, and whether a null pair shows up in
        // the output depends on the writer's serializeNulls setting.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("store_type")
        nullableStoreTypeAdapter.toJson(writer, value_.storeType)
        writer.name("purchase_token")
        nullableStringAdapter.toJson(writer, value_.purchaseToken)
        writer.name("plan")
        nullablePLYPlanAdapter.toJson(writer, value_.plan)
        writer.name("cancelled_at")
        nullableStringAdapter.toJson(writer, value_.cancelledAt)
        writer.name("next_renewal_at")
        nullableStringAdapter.toJson(writer, value_.nextRenewalAt)
        writer.endObject()
    }
}
