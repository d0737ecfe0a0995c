package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

/**
 * A loading indicator. It has only the Component properties.
 */
@JsonClass(generateAdapter = true)
class Loader : Component()
