/*
 * Reads and writes PLYConfiguration as a JSON object of eight snake_case keys, mapping each to a
 * Kotlin property through Moshi adapters, with one adapter shared by properties of the same type.
 * fromJson accepts keys in any order and keeps one bit per property in mask0. It then builds the
 * object either through the primary constructor, when all eight keys appeared, or through Kotlin's
 * default-arguments constructor, which gives each property whose bit is still set its declared
 * default. toJson emits all eight keys in a fixed order.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYConfigurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYConfiguration>() {
    /**
     * The order of these keys fixes the index selectName returns, and both the when branches and
     * the mask bits below depend on it, so adding a key means updating all three.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("receipt_status_polling_frequency",
        "receipt_validation_timeout", "policy_downgrade", "policy_eqgrade", "policy_upgrade",
        "powered_by_fenteno_displayed", "promo_codes_enabled", "tracked_events")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "receiptStatusPollingFrequency")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "receiptValidationTimeout")

    /**
     * This one adapter instance is reused for policy_downgrade, policy_eqgrade and policy_upgrade.
     */
    private val nullablePLYPlanUpdatePolicyAdapter: JsonAdapter<PLYPlanUpdatePolicy?> =
        moshi.adapter(PLYPlanUpdatePolicy::class.java, emptySet(), "policyDowngrade")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "displayPoweredByFenteno")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "trackedEvents")

    @Volatile
    private var constructorRef: Constructor<PLYConfiguration>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PLYConfiguration").append(')')
    }

    override fun fromJson(reader: JsonReader): PLYConfiguration {
        // The primitives start at 0 and 0L so they can still be passed to the reflective
        // constructor when their key is absent; in that case bit 0 or 1 stays set and the declared
        // default replaces the passed value.
        var receiptStatusPollingFrequency: Int? = 0
        var receiptValidationTimeout: Long? = 0L
        var policyDowngrade: PLYPlanUpdatePolicy? = null
        var policyEqgrade: PLYPlanUpdatePolicy? = null
        var policyUpgrade: PLYPlanUpdatePolicy? = null
        var displayPoweredByFenteno: Boolean? = null
        var promoCodesEnabled: Boolean? = null
        var trackedEvents: List<String>? = null
        // mask0 starts with all 32 bits set, and branch i clears bit i: 0xfffffffe clears bit 0,
        // 0xfffffffd bit 1, and so on up to 0xffffff7f for bit 7.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this non-null Int fails at once with unexpectedNull, naming
                    // both the property and the JSON key, instead of falling back to the default.
                    receiptStatusPollingFrequency = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receiptStatusPollingFrequency",
                        "receipt_status_polling_frequency", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    receiptValidationTimeout = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receiptValidationTimeout",
                        "receipt_validation_timeout", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // Nullable properties accept JSON null and still clear their bit, so an
                    // explicit null overrides any declared default.
                    policyDowngrade = nullablePLYPlanUpdatePolicyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    policyEqgrade = nullablePLYPlanUpdatePolicyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    policyUpgrade = nullablePLYPlanUpdatePolicyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    displayPoweredByFenteno = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    promoCodesEnabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    trackedEvents = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 were all cleared, so every key was present. The casts
        // cannot fail here because both primitives were read in branches that throw on null.
        if (mask0 == 0xffffff00.toInt()) {
            return PLYConfiguration(
                receiptStatusPollingFrequency = receiptStatusPollingFrequency as Int,
                receiptValidationTimeout = receiptValidationTimeout as Long,
                policyDowngrade = policyDowngrade,
                policyEqgrade = policyEqgrade,
                policyUpgrade = policyUpgrade,
                displayPoweredByFenteno = displayPoweredByFenteno,
                promoCodesEnabled = promoCodesEnabled,
                trackedEvents = trackedEvents,
            )
        } else {
            // The signature lists the eight properties, then the Int bitmask, then Kotlin's marker
            // parameter. The lookup runs once per adapter unless threads race, and its result is
            // kept in constructorRef.
            val localConstructor: Constructor<PLYConfiguration> = this.constructorRef ?:
            PLYConfiguration::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                PLYPlanUpdatePolicy::class.java, PLYPlanUpdatePolicy::class.java, PLYPlanUpdatePolicy::class.java,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: JSON holding only "tracked_events" leaves mask0 at 0xffffff7f, so
            // properties 0 to 6 take their defaults and the 0, 0L and nulls passed for them are
            // ignored.
            return localConstructor.newInstance(
                receiptStatusPollingFrequency,
                receiptValidationTimeout,
                policyDowngrade,
                policyEqgrade,
                policyUpgrade,
                displayPoweredByFenteno,
                promoCodesEnabled,
                trackedEvents,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYConfiguration?) {
        // Null input is rejected here; a caller that must write null has to wrap this adapter with
        // nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in the same order as in options, whether or not their values are null.
        writer.name("receipt_status_polling_frequency")
        intAdapter.toJson(writer, value_.receiptStatusPollingFrequency)
        writer.name("receipt_validation_timeout")
        longAdapter.toJson(writer, value_.receiptValidationTimeout)
        writer.name("policy_downgrade")
        nullablePLYPlanUpdatePolicyAdapter.toJson(writer, value_.policyDowngrade)
        writer.name("policy_eqgrade")
        nullablePLYPlanUpdatePolicyAdapter.toJson(writer, value_.policyEqgrade)
        writer.name("policy_upgrade")
        nullablePLYPlanUpdatePolicyAdapter.toJson(writer, value_.policyUpgrade)
        writer.name("powered_by_fenteno_displayed")
        nullableBooleanAdapter.toJson(writer, value_.displayPoweredByFenteno)
        writer.name("promo_codes_enabled")
        nullableBooleanAdapter.toJson(writer, value_.promoCodesEnabled)
        writer.name("tracked_events")
        nullableListOfStringAdapter.toJson(writer, value_.trackedEvents)
        writer.endObject()
    }
}
