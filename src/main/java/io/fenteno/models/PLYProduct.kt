package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A product and its plans. id and vendorId are required; a missing "plans" gives an empty list,
 * while an explicit null fails.
 */
@JsonClass(generateAdapter = true)
data class PLYProduct(
    @Json(name = "id")
    val id: String,
    @Json(name = "vendor_id")
    val vendorId: String,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "icon")
    val icon: PLYImage? = null,
    @Json(name = "plans")
    val plans: List<PLYPlan> = emptyList(),
    @Json(name = "android")
    val conditions: PLYConditions? = null,
)
