/*
 * Chooses the view for an animation child: a LottieAnimationView built by reflection when that
 * class loads, otherwise a plain ImageView. Setup then caps the view's size and starts an
 * animation through reflected methods, but only when the library is present.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import io.fenteno.views.template.models.Lottie

// Lottie is an optional dependency, so it is only reached through reflection.
internal class LottieView(override val context: Context) : ChildView<Lottie>(context) {

    /**
     * Set during construction, so the class lookup runs once per instance here and again in setup.
     */
    override val view: ImageView = if (hasLottie()) getLottieAnimationView() else ImageView(context)

    fun getLottieAnimationView(): ImageView =
        try {
            Class.forName("com.airbnb.lottie.LottieAnimationView")
                .getDeclaredConstructor(Context::class.java).newInstance(context)
                    // A result that is not an ImageView is turned into an exception, so the catch
                    // below falls back to a plain ImageView.
                    as? ImageView ?: throw NullPointerException()
        } catch (e: Exception) { ImageView(context) }

    fun hasLottie(): Boolean =
        try {
            Class.forName("com.airbnb.lottie.LottieAnimationView")
            true
        } catch (e: Exception) { false }

    override fun setup(component: Lottie, parent: ViewGroup) {
        super.setup(component, parent)

        // Without the library the plain ImageView gets no size caps and no animation.
        if(!hasLottie()) return

        // Queued on the view's message queue, so the caps and animation calls run after setup
        // returns.
        view.post {
            // A value of zero or less means no cap is applied.
            if(componentMaxHeight > 0) view.maxHeight = componentMaxHeight
            if(componentMaxWidth > 0)  view.maxWidth = componentMaxWidth

            this.view.javaClass.getDeclaredMethod("setAnimationFromUrl", String::class.java)
                .invoke(view, "https://assets9.lottiefiles.com/packages/lf20_uzamaojr.json")

            this.view.javaClass.getDeclaredMethod("playAnimation")
                .invoke(view)
        }
    }
}
