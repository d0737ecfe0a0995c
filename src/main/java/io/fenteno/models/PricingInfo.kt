package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A store price. amount in currency (ISO 4217) is the price of one billing period of duration
 * (null means 1) units of period ("day", "week", "month" or "year"). The introductory price
 * introAmount covers introDuration units of introPeriod and is charged introCycles times (each null
 * means 1). A free trial lasts freeTrialDuration units of freeTrialPeriod. amount is required.
 */
@JsonClass(generateAdapter = true)
data class PricingInfo(
    @Json(name = "amount")
    val amount: Double,
    @Json(name = "currency")
    val currency: String? = null,
    @Json(name = "intro_amount")
    val introAmount: Double? = null,
    @Json(name = "intro_period")
    val introPeriod: String? = null,
    @Json(name = "intro_duration")
    val introDuration: Int? = null,
    @Json(name = "intro_cycles")
    val introCycles: Int? = null,
    @Json(name = "free_trial_period")
    val freeTrialPeriod: String? = null,
    @Json(name = "free_trial_duration")
    val freeTrialDuration: Int? = null,
    @Json(name = "period")
    val period: String? = null,
    @Json(name = "duration")
    val duration: Int? = null,
)
