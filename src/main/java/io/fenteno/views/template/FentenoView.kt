/*
 * Turns a Component model into styling and behaviour on an Android View supplied by each subclass.
 * setup stores the component and parent, wires click, touch and TV focus handling from the
 * component's action, then calls draw. Every later state change goes through updateState, which
 * stores the state and redraws. draw resolves sizes and applies minimum size, padding, alpha,
 * visibility and a background built from the style, with the default style as fallback. Actions
 * run as coroutines on the main dispatcher from the class's own scope.
 */
package io.fenteno.views.template

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component
import java.util.TreeSet
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class FentenoView<T : Component>(open val context: Context) : CoroutineScope {

    lateinit var parent: ViewGroup
    lateinit var component: T

    abstract fun getComponentView(): View
    @get:JvmName("componentViewOf") val componentView: View get() = getComponentView()

    /**
     * The component and parent must be assigned and isSetup set before draw runs, because draw
     * returns early while isSetup is false and getProperDimensions reads the parent. Focus is
     * switched off here and only switched back on by handleFocusForTv.
     */
    open fun setup(component: T, parent: ViewGroup) {
        this.component = component
        this.parent = parent
        getComponentView().tag = component.type
        isSetup = true
        getComponentView().isFocusableInTouchMode = false
        getComponentView().isFocusable = false
        if (getComponentView().id == View.NO_ID) {
            getComponentView().id = View.generateViewId()
        }

        handleAction(component)
        draw()
    }

    open fun updateState(componentState: ComponentState) {
        // The early return needs both conditions to hold; once setup has run, any state is stored
        // and drawn.
        if (!isSetup && !component.hasState(componentState)) return
        component.state = componentState
        draw()
    }

    var componentMaxWidth: Int = 0
        private set
    var componentMinWidth: Int = 0
        private set
    var componentMaxHeight: Int = 0
        private set
    var componentMinHeight: Int = 0
        private set

    var isSetup = false
        private set

    open fun draw() {
        if (!isSetup) return

        componentMaxWidth = getProperDimensions(component.style().maxWidth ?: "0")
        componentMinWidth = getProperDimensions(component.style().minWidth ?: "0")
        componentMaxHeight = getProperDimensions(component.style().maxHeight ?: "0")
        componentMinHeight = getProperDimensions(component.style().minHeight ?: "0")

        applyForView(getComponentView())

        // On TV, a selected component whose action opens a presentation or selects a plan takes
        // focus on every redraw, so the preselected choice starts focused.
        if(getDeviceType(context) == "TV" &&
            component.state == ComponentState.selected &&
            (component.action?.type == ActionType.open_presentation ||
                    component.action?.type == ActionType.select_plan)
        ) {
            getComponentView().requestFocus()
        }
    }

    /**
     * A plain integer goes through px, e.g. "12" gives px(12). A value with % uses the number
     * before the sign as a share of the parent's inner height: "50%" with a measured height of 420
     * and 10 padding top and bottom gives round(400 * 0.5) = 200. Any other text, a non-numeric
     * percentage (read as 0%) or an unmeasured parent gives 0.
     */
    fun getProperDimensions(size: String): Int {
        size.toIntOrNull()?.apply {
            return px(this)
        }

        // percentage of the parent's inner height
        if (size.contains("%")) {
            val percent = (size.substring(
                0,
                size.indexOf("%")
            ).toIntOrNull() ?: 0) / 100f
            // Height is used for every dimension, so a percentage max or min width is also
            // measured against the parent's height.
            val parentHeight = parent.measuredHeight - parent.paddingTop - parent.paddingBottom
            if (parentHeight > 0) {
                return (parentHeight * percent).roundToInt()
            }
        }
        return 0
    }

    internal fun startAction(action: Action): Job = launch {
        performStartAction(action, this@FentenoView)
    }

    fun applyForView(view: View) {
        if(componentMinHeight > 0) view.minimumHeight = componentMinHeight
        if(componentMinWidth > 0) view.minimumWidth = componentMinWidth

        val padding = component.style().padding
        // Padding is applied only to the start and end sides; top and bottom are set to 0.
        if (padding != null && padding > 0) {
            view.setPaddingRelative(px(padding), 0, px(padding), 0)
        }

        view.alpha = component.style().alpha ?: 1f
        view.visibility = if (view.alpha == 0f) View.GONE else View.VISIBLE

        displayBackground(view)
    }

    fun getGradientOrientation(angle: Float?): GradientDrawable.Orientation {
        if(angle == null) {
            return GradientDrawable.Orientation.TOP_BOTTOM
        }

        // Only the four right angles are supported; any angle snaps to the nearest one, clamped to
        // the range -90 to 180.
        val degrees = listOf(-90f, 90f, 0f, 180f)
        val map = hashMapOf(
            -90f to GradientDrawable.Orientation.RIGHT_LEFT,
            90f to GradientDrawable.Orientation.LEFT_RIGHT,
            0f to GradientDrawable.Orientation.TOP_BOTTOM,
            180f to GradientDrawable.Orientation.BOTTOM_TOP,
        )

        val nearestNumberUp = TreeSet(degrees).ceiling(angle) ?: 180f
        val nearestNumberDown= TreeSet(degrees).floor(angle) ?: -90f

        // Ties go to the lower angle: 60 picks 90 (30 < 60) and LEFT_RIGHT, 45 is equidistant and
        // gives 0 and TOP_BOTTOM, and 200 clamps to 180 and BOTTOM_TOP.
        return map[
                    if(nearestNumberUp - angle < angle - nearestNumberDown) {
                        nearestNumberUp
                    } else {
                        nearestNumberDown
                    }
        ] ?: GradientDrawable.Orientation.TOP_BOTTOM
    }

    /**
     * A gradient takes precedence. Otherwise a positive corner radius builds a rounded ripple, and
     * otherwise a plain color is set. With none of these, the view's background is left unchanged.
     */
    fun displayBackground(view: View) {
        val cornerRadius = component.style().cornerRadius ?: component.defaultStyle().cornerRadius
        val height = component.style().height ?: component.defaultStyle().height
        val backgroundColor = component.style().backgroundColor ?: component.defaultStyle().backgroundColor
        val borderWidth = component.style().borderWidth ?: component.defaultStyle().borderWidth
        val borderColor = component.style().borderColor ?: component.defaultStyle().borderColor

        val background = component.style().backgroundGradient ?: component.defaultStyle().backgroundGradient
        if(background?.colors != null) {
            val drawableShape = GradientDrawable()
            drawableShape.colors = background.colors!!.map { parseColor(it) }.toIntArray()
            drawableShape.orientation = getGradientOrientation(background.angle)

            // setup style
            cornerRadius?.apply {
                // Radius and stroke are only set for a positive radius, so a gradient without one
                // gets no border even when borderWidth is set.
                if(this > 0) {
                    drawableShape.cornerRadius = px(this).toFloat()

                    // The stroke color comes from borderColor. The first gradient color is passed
                    // to parseColor as the second argument, or the parsed background color if the
                    // gradient list is empty.
                    drawableShape.setStroke(
                        if(borderWidth == null) 0 else px(borderWidth),
                        parseColor(borderColor, background.colors?.map { parseColor(it) }?.firstOrNull()
                            ?: parseColor(backgroundColor))
                    )
                }
            }

            view.background = drawableShape
            view.clipToOutline = true
        } else if (cornerRadius != null && cornerRadius > 0) {
            val drawableShape = GradientDrawable()
            drawableShape.cornerRadius = px(cornerRadius).toFloat()
            drawableShape.color = ColorStateList.valueOf(parseColor(backgroundColor))
            drawableShape.setStroke(
                if(borderWidth == null) 0 else px(borderWidth),
                parseColor(borderColor ,parseColor(backgroundColor))
            )

            val mask = GradientDrawable()
            mask.cornerRadius = px(cornerRadius).toFloat()
            // The mask is forced fully opaque so the ripple covers the whole rounded shape
            // whatever the background's alpha; a ripple mask's color is not drawn itself.
            mask.color = ColorStateList.valueOf(ColorUtils.setAlphaComponent(parseColor(backgroundColor), 255))

            view.background = RippleDrawable(
                ColorStateList.valueOf(parseColor(backgroundColor)),
                drawableShape,
                mask
            )
            view.clipToOutline = true

        } else if(backgroundColor != null) {
            view.setBackgroundColor(parseColor(backgroundColor))
        }
    }

    fun handleAction(component: T) {
        component.action?.let { action ->
            getComponentView().setOnClickListener {
                // A click on a fully transparent component starts no action and resets it to
                // normal.
                if(component.style().alpha == 0f) {
                    updateState(ComponentState.normal)
                    return@setOnClickListener
                }
                startAction(action)
            }

            // The listener consumes every event, so the click listener above runs only through
            // performClick on ACTION_UP. Transparent or loading components swallow touches with no
            // state change.
            getComponentView().setOnTouchListener { v, event ->
                if(component.style().alpha == 0f) return@setOnTouchListener true
                if(component.state == ComponentState.loading) return@setOnTouchListener true
                when (event.action) {
                    // Pressing highlights the component unless it is already selected or
                    // highlighted. A cancelled gesture reverts only a highlight, and release does
                    // not clear it here.
                    MotionEvent.ACTION_DOWN -> if(component.state != ComponentState.selected && component.state != ComponentState.highlighted) {
                        updateState(ComponentState.highlighted)
                    }
                    MotionEvent.ACTION_UP -> v?.performClick()
                    MotionEvent.ACTION_CANCEL -> if(component.state == ComponentState.highlighted) {
                        updateState(ComponentState.normal)
                    }
                }

                true
            }

            // Marks the component selected when its action's plan or presentation vendor id equals
            // the one selected on the current PLYViewController.
            if(
                ((PLYViewController.current != null && PLYViewController.current?.selectedPlanId != null) && action.planVendorId == PLYViewController.current?.selectedPlanId) ||
                ((PLYViewController.current != null && PLYViewController.current?.selectedPresentationId != null) && action.presentationVendorId == PLYViewController.current?.selectedPresentationId)
            ) {
                updateState(ComponentState.selected)
            }

            if(getDeviceType(context) == "TV") {
                handleFocusForTv(component)
            }
        }
    }

    fun handleFocusForTv(component: T) {
        if(component.focusable == false) return
        getComponentView().isFocusable = true
        getComponentView().isFocusableInTouchMode = true

        (getComponentView().parent as? ViewGroup)?.clipToPadding = false
        getComponentView().setOnFocusChangeListener { view, hasFocus->
            if(hasFocus && component.style().alpha != 0f) {
                getComponentView().animate().scaleX(1.05f).scaleY(1.05f).start()
                getComponentView().elevation = px(8).toFloat()
            } else {
                getComponentView().animate().scaleX(1f).scaleY(1f).start()
                getComponentView().elevation = 0f
            }
        }
    }

    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + job
}
