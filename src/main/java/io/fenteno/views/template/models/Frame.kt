/*
 * Component holding a nullable list of nested components, defaulting to empty.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Frame(
    @Json(name = "components")
    val components: List<Component>? = emptyList(),
) : Component()
