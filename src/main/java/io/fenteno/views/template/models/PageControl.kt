package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass

/**
 * A Carousel's page indicator. Its colors are style().selectedColor and style().unSelectedColor.
 */
@JsonClass(generateAdapter = true)
class PageControl : Component()
