package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.fenteno.ext.DistributionType
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * A plan of a product. Every key is optional, id included (it then stays "").
 */
@JsonClass(generateAdapter = true)
data class PLYPlan(
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "id")
    val id: String = "",
    @Json(name = "vendor_id")
    val vendorId: String? = null,
    @Json(name = "store_product_id")
    val store_product_id: String? = null,
    @Json(name = "level")
    val level: Int? = null,
    @Json(name = "amazon")
    val amazonPeriod: AmazonPeriod? = null,
    @Json(name = "distribution_type")
    val distributionType: DistributionType? = null,
) {
    /**
     * The store's pricing of store_product_id, set at SDK start rather than read from JSON. While
     * it is null every localized text below is "-".
     */
    var storeProduct: PricingInfo? = null

    fun hasFreeTrial(): Boolean =
        storeProduct?.let { it.freeTrialPeriod != null && (it.freeTrialDuration ?: 0) > 0 } ?: false

    fun hasIntroductoryPrice(): Boolean =
        storeProduct?.let { it.introAmount != null && it.introPeriod != null } ?: false

    /** The price of one billing period, e.g. "$4.99". */
    fun localizedPrice(): String = storeProduct?.let { price(it.amount, it.currency) } ?: "-"

    /** One billing period, e.g. "month" or "3 months". */
    fun localizedPeriod(): String = storeProduct?.let { units(it.period, it.duration ?: 1, false) } ?: "-"

    /** e.g. "$4.99/month". */
    fun localizedFullPrice(): String = storeProduct?.let { "${localizedPrice()}/${localizedPeriod()}" } ?: "-"

    fun localizedIntroductoryPrice(): String =
        storeProduct?.introAmount?.let { price(it, storeProduct?.currency) } ?: "-"

    /** One introductory period, e.g. "month". */
    fun localizedIntroductoryPeriod(): String =
        storeProduct?.let { units(it.introPeriod, it.introDuration ?: 1, false) } ?: "-"

    /** The whole introductory offer, intro_duration × intro_cycles units, e.g. "3 months". */
    fun localizedIntroductoryDuration(): String =
        storeProduct?.let { units(it.introPeriod, (it.introDuration ?: 1) * (it.introCycles ?: 1), true) } ?: "-"

    /** e.g. "$0.99/month". */
    fun localizedFullIntroductoryPrice(): String =
        storeProduct?.introAmount?.let { "${localizedIntroductoryPrice()}/${localizedIntroductoryPeriod()}" } ?: "-"

    /** e.g. "1 week" or "7 days". */
    fun localizedTrialDuration(): String =
        storeProduct?.let { units(it.freeTrialPeriod, it.freeTrialDuration ?: 1, true) } ?: "-"

    fun dailyEquivalentPrice(): String = equivalentPrice(days("day"))

    fun weeklyEquivalentPrice(): String = equivalentPrice(days("week"))

    fun monthlyEquivalentPrice(): String = equivalentPrice(days("month"))

    fun yearlyEquivalentPrice(): String = equivalentPrice(days("year"))

    /** The period price spread over targetDays, e.g. $39.99/year gives "$3.33" a month. */
    private fun equivalentPrice(targetDays: Double?): String {
        val pricing = storeProduct ?: return "-"
        val periodDays = days(pricing.period)?.times(pricing.duration ?: 1) ?: return "-"
        if (targetDays == null || periodDays <= 0) return "-"
        return price(pricing.amount * targetDays / periodDays, pricing.currency)
    }

    /** amount in the currency with that ISO 4217 code, formatted for the default locale. */
    private fun price(amount: Double, currencyCode: String?): String {
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        currencyCode?.let { code -> runCatching { format.currency = Currency.getInstance(code) } }
        return format.format(amount)
    }

    /** "month" or "3 months"; "1 month" when withOne. "-" without a unit. */
    private fun units(unit: String?, count: Int, withOne: Boolean): String {
        val name = unit?.lowercase(Locale.ROOT) ?: return "-"
        return when {
            count == 1 && !withOne -> name
            count == 1 -> "1 $name"
            else -> "$count ${name}s"
        }
    }

    /** Length of one unit in days: a month is 365/12 days. Null for an unknown unit. */
    private fun days(unit: String?): Double? = when (unit?.lowercase(Locale.ROOT)) {
        "day" -> 1.0
        "week" -> 7.0
        "month" -> 365.0 / 12
        "year" -> 365.0
        else -> null
    }
}
