/*
 * Shows an Image component in a plain ImageView on TV devices and an AppCompat one elsewhere.
 * setup defers its work with view.post. It then applies any positive max sizes and picks a scale
 * type. Last, it loads through Coil the URL that getImageUrl chooses for the measured or computed
 * size.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView.ScaleType
import androidx.appcompat.widget.AppCompatImageView
import coil.load
import io.fenteno.common.isTV
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Image

internal class ImageView(override val context: Context): ChildView<Image>(context) {
    override val view = if (context.isTV()) android.widget.ImageView(context) else AppCompatImageView(context)

    override fun setup(component: Image, parent: ViewGroup) {
        super.setup(component, parent)

        view.post { // post to ensure that current component sizes are properly set
            componentMaxHeight.takeIf { it > 0 }?.let { view.maxHeight = it }
            componentMaxWidth.takeIf { it > 0 }?.let { view.maxWidth = it }
            view.adjustViewBounds = true
            // A contentMode on the component overrides the one in its style, and null or unknown
            // values crop.
            when(component.contentMode ?: component.style().contentMode) {
                "fit" -> view.scaleType = ScaleType.FIT_CENTER
                "center" -> view.scaleType = ScaleType.CENTER_INSIDE
                else -> view.scaleType = ScaleType.CENTER_CROP
            }

            // A size of zero or less means the view is not laid out yet, so the style size is
            // passed to computeWidth or computeHeight instead.
            val width = view.measuredWidth.takeIf { it > 0 } ?: view.computeWidth(component.style().width, -1)
            val height = view.measuredHeight.takeIf { it > 0 } ?: view.computeHeight(component.style().height, -1)
            val imageUrl = getImageUrl(width, height)

            view.load(imageUrl)
        }
    }

    /**
     * Keeps only sizes whose width and height are both known and at least the requested ones, then
     * takes the one with the least total excess. For 300x200, 400x300 (excess 200) loses to
     * 320x220 (excess 40). A null or empty list, or no fitting entry, falls back to imageUrl.
     */
    fun getImageUrl(width: Int, height: Int): String? {
        return component.sizes?.let { sizes ->
            sizes.filter {
                it.width?.let { w -> w >= width } == true && it.height?.let { h -> h >= height } == true
            }.sortedBy { ((it.width ?: 0) - width) + ((it.height ?: 0) - height) }.firstOrNull()?.url
        } ?: component.imageUrl
    }
}
