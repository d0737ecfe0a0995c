package io.fenteno.views

import android.view.ViewGroup
import io.fenteno.ext.Direction
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.LoaderView
import io.fenteno.views.template.children.LottieView
import io.fenteno.views.template.children.SeparatorView
import io.fenteno.views.template.children.SpacerView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.FrameView
import io.fenteno.views.template.containers.ScrollContainerView
import io.fenteno.views.template.containers.StackView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Loader
import io.fenteno.views.template.models.Lottie
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video

/** Builds the view of [component] and sets it up in this parent; null for a type with no view. */
@JvmName("getComponentViewIn")
internal fun ViewGroup.getComponentView(component: Component): FentenoView<Component>? =
    getComponentView(this, component)?.apply { setup(component, this@getComponentView) }

/** Builds the view of [component] without setting it up; null for a type with no view. */
@Suppress("UNCHECKED_CAST")
internal fun getComponentView(parent: ViewGroup, component: Component): FentenoView<Component>? {
    val context = parent.context
    return when (component) {
        is Stack -> StackView(context)
        is Frame -> FrameView(context)
        // A null direction scrolls vertically, as an unknown one does when decoded.
        is Scroll -> ScrollContainerView(context, component.direction ?: Direction.vertical)
        is Carousel -> CarouselView(context)
        is Label -> LabelView(context)
        is Image -> ImageView(context)
        is Video -> VideoView(context)
        is Separator -> SeparatorView(context)
        is Lottie -> LottieView(context)
        is Spacer -> SpacerView(context)
        is Loader -> LoaderView(context)
        else -> null
    } as FentenoView<Component>?
}
