/*
 * A component holding an optional list of child components, empty by default.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stack(
    @Json(name = "components") val components: List<Component>? = emptyList()
) : Component()
