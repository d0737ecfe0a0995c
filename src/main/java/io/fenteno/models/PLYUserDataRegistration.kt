package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The body that registers the user's data. "user" is required.
 */
@JsonClass(generateAdapter = true)
data class PLYUserDataRegistration(
    @Json(name = "user")
    val userData: UserData,
)
