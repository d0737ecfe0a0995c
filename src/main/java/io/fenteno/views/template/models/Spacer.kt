package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

/**
 * Empty space. Also the fallback for an unknown component type.
 */
@JsonClass(generateAdapter = true)
class Spacer : Component()
