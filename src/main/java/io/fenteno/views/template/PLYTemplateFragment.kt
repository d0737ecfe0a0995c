/*
 * Draws one presentation inside the purchase fragment. The controller must be set before the view
 * is created, because onCreateView reads it immediately. onCreateView builds a root frame holding
 * a full-size content frame and a close button at the top end. onViewCreated attaches the inset
 * listeners and makes this controller the current one. It then builds the root component into the
 * content frame and reapplies the selection after every global layout. onDestroyView removes that
 * listener and clears current if it still points here.
 */
package io.fenteno.views.template

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import io.fenteno.R
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.views.getComponentView
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.containers.ContainerView

/**
 * Draws a presentation's root component with the view engine, on the presentation's background
 * colour, with a close button when the presentation shows one.
 */
class PLYTemplateFragment : Fragment() {

    /**
     * Set by PLYPurchaseFragment before the transaction; as a lateinit, reading it any earlier
     * throws.
     */
    internal lateinit var controller: PLYViewController
    private lateinit var content: FrameLayout
    private lateinit var closeButton: TextView

    /**
     * Runs showSelection on every layout pass, so children that containers add later still get
     * marked as selected.
     */
    private val selectionListener = ViewTreeObserver.OnGlobalLayoutListener { controller.showSelection() }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val presentation = controller.presentation
        val root = FrameLayout(requireContext())
        // Without a background colour, the root frame has no background.
        presentation.backgroundColor?.let { root.setBackgroundColor(parseColor(it)) }
        content = FrameLayout(requireContext())
        root.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        closeButton = TextView(requireContext()).apply {
            setText(R.string.ply_close)
            // The TextView's current text colour is passed as the fallback to parseColor.
            setTextColor(parseColor(presentation.closeButtonColor, currentTextColor))
            setPadding(16.px, 16.px, 16.px, 16.px)
            // Only an explicit true shows the button; null and false both hide it.
            visibility = if (presentation.isCloseButtonVisible == true) View.VISIBLE else View.GONE
            // Reports CANCELLED through the purchase fragment, the same as a close action.
            setOnClickListener { controller.fragment.finish(PLYProductViewResult.CANCELLED, null) }
        }
        root.addView(closeButton, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The content frame takes the system bar insets as padding, and the close button takes
        // them as margins.
        content.setOnApplyWindowInsetsListener(PLYTemplateContentInsetsListener(this))
        closeButton.setOnApplyWindowInsetsListener(PLYTemplateCloseButtonInsetsListener(this))

        // Set before the component tree is built, because addContainer adds to current and must
        // reach this controller.
        PLYViewController.current = controller
        // A presentation without a root leaves the content frame empty, and the layout listener is
        // never added.
        val component = controller.presentation.root ?: return
        content.getComponentView(component)?.let { rootView ->
            val componentView = rootView.componentView
            // Keeps the layout params the component view already has; otherwise the view fills the
            // frame.
            content.addView(componentView, componentView.layoutParams
                ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            (rootView as? ContainerView<*>)?.let { PLYViewController.addContainer(it) }
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(selectionListener)
    }

    override fun onDestroyView() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(selectionListener)
        // Cleared only when it still points at this controller, so a template that has already
        // taken over current keeps it.
        if (PLYViewController.current === controller) PLYViewController.current = null
        super.onDestroyView()
    }

    companion object {
        /** Pads the component tree by the system bars. */
        @JvmStatic
        fun applyContentInsets(fragment: PLYTemplateFragment, view: View, insets: WindowInsets) {
            // Example: a 24 px status bar and a 48 px navigation bar give padding of 0, 24, 0, 48.
            val bars = WindowInsetsCompat.toWindowInsetsCompat(insets, view)
                .getInsets(WindowInsetsCompat.Type.systemBars())
            // Replaces any padding the content frame had before.
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        }

        /** Keeps the close button below the status bar and clear of the side bars. */
        @JvmStatic
        fun applyCloseButtonInsets(fragment: PLYTemplateFragment, view: View, insets: WindowInsets) {
            val bars = WindowInsetsCompat.toWindowInsetsCompat(insets, view)
                .getInsets(WindowInsetsCompat.Type.systemBars())
            (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, bars.top, bars.right, 0)
            // Changing margins alone does not lay the view out again, so a layout pass is
            // requested.
            view.requestLayout()
        }
    }
}
