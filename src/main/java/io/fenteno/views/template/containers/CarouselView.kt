/*
 * Shows a carousel's child components as horizontally snapping tiles in a RecyclerView, with an
 * optional page indicator. setup builds the pager and adapter, but tiles are added only in a
 * posted block once the container has a measured width, and that block then lays out the pager and
 * indicator through drawViewPager. The adapter's holders create, size and set up each child view
 * and report it back so the children list stays current. When the snapped page changes after
 * scrolling, PLYViewController is told about the tile's plan and presentation, and selectedPlan,
 * selectedPresentation and tile clicks move the pager to the matching tile.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.PagerIndicator
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYFrameLayout
import kotlinx.coroutines.launch

/**
 * @exclude
 */
internal class CarouselView(override val context: Context) : ContainerView<Carousel>(context) {

    /**
     * Outer container that holds the pager and, when a page control is configured, the indicator.
     */
    override val view: PLYFrameLayout = PLYFrameLayout(context)
    /**
     * Assigned in setup, so drawViewPager, selectComponent, selectedPlan and selectedPresentation
     * must not run before setup.
     */
    lateinit var viewPager: RecyclerView
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    /**
     * Shared by the pager, the scroll listener and the indicator, so all three agree on which tile
     * is the current page.
     */
    private val snapHelper = PagerSnapHelper()
    /**
     * Index of the last snapped page that was reported. It starts at 0, so settling back on the
     * first tile without leaving it reports nothing; snapping to 2 reports and stores 2.
     */
    private var lastPosition = 0

    override fun draw() {
        super.draw()
        // Applies the component's min and max size bounds to the outer container after the base
        // drawing.
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)
    }

    override fun setup(component: Carousel, parent: ViewGroup) {
        super.setup(component, parent)

        // The generated id is needed because the ConstraintSet in drawViewPager refers to the
        // pager by id.
        viewPager = RecyclerView(context).apply {
            layoutManager = this@CarouselView.layoutManager
            id = View.generateViewId()
        }

        // The click callback scrolls the pager to the clicked tile through selectComponent.
        val adapter = Adapter(component, childCreated = {
            // Tiles that an earlier rebind took out of their frame are dropped.
            children.removeAll { child -> child !== it && child.componentView.parent == null }
            if (!children.contains(it)) {
                children.add(it)
            }
        }, childClicked = { c ->
            selectComponent(c)
        })

        // A PagerSnapHelper settles scrolling on a single tile, like a pager.
        snapHelper.attachToRecyclerView(viewPager)
        viewPager.adapter = adapter
        view.addView(viewPager)

        // MATCH_PARENT and WRAP_CONTENT are passed as fallback width and height for the style
        // values.
        view.layoutParams = ViewGroup.LayoutParams(view.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT), view.computeHeight(component.style().height, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Posted so that view.width is measured before tile widths are derived, and the list stays
        // empty until then.
        view.post {
            val spaceBetweenTiles = component.spaceBetweenTiles
            spaceBetweenTiles?.let {
                // Clipping is turned off when spacing is set, so tiles with side margins are not
                // cut off at the pager's edges.
                viewPager.clipChildren = false
                viewPager.clipToPadding = false
                adapter.space = it.px()
            }
            val containerWidth = view.width
            // Each tile has a margin on both sides, so two spaces come off the width, e.g. a width
            // of 400 and a space of 16 give 368.
            adapter.containerWidth = (containerWidth - (component.spaceBetweenTiles?.px() ?: 0) * 2)
            // Tiles keep the carousel's component order, so adapter positions match indexes in
            // component.components.
            adapter.list.addAll(component.components)
            adapter.notifyDataSetChanged()

            // Run after the data is in, and it adds the indicator that attaches to this pager.
            drawViewPager(viewPager, component)
        }

        viewPager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With no laid-out tile there is nothing to report.
                    val snapPosition = snapHelper.findSnapView(layoutManager) ?: return
                    val position = layoutManager.getPosition(snapPosition)
                    // Skips repeat reports when a scroll settles back on the same page.
                    if (position == lastPosition) return
                    lastPosition = position
                    // getOrNull turns an out-of-range position into a null component with null
                    // ids. The presentation is applied before the plan.
                    launch {
                        val component = component.components.getOrNull(position)
                        PLYViewController.applySelectedForPresentation(
                            component,
                            component?.action?.presentationVendorId
                        )
                        PLYViewController.applySelectedForPlan(
                            component,
                            component?.action?.planVendorId
                        )
                    }
                }
            }
        })
    }

    /**
     * Pins the pager to the parent's top, start and end, and sets its bottom edge according to
     * whether there is a page control and where it sits.
     */
    fun drawViewPager(viewPager: RecyclerView, component: Carousel) {
        val set = ConstraintSet()
        set.clone(view)
        set.connect(viewPager.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(viewPager.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(viewPager.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // A MATCH_CONSTRAINT width makes the pager span from the parent's start to its end.
        set.constrainWidth(viewPager.id, ConstraintSet.MATCH_CONSTRAINT)
        set.constrainHeight(viewPager.id, ViewGroup.LayoutParams.MATCH_PARENT)

        component.pageControl?.let {
            val indicator = PagerIndicator(context)
            indicator.id = View.generateViewId()
            indicator.setSelectedColor(parseColor(it.style().selectedColor, Color.WHITE))
            indicator.setUnselectedColor(parseColor(it.style().unSelectedColor, Color.LTGRAY))

            // "outside" places the indicator 10 px below the pager, which then ends at the
            // indicator. Any other value lets the pager reach the parent's bottom, with the
            // indicator drawn over it.
            if (component.pageControlPosition == "outside") {
                set.connect(indicator.id, ConstraintSet.TOP, viewPager.id, ConstraintSet.BOTTOM, 10.px())
                set.connect(viewPager.id, ConstraintSet.BOTTOM, indicator.id, ConstraintSet.TOP)
            } else {
                set.connect(viewPager.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }

            set.connect(indicator.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(indicator.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // In both placements the indicator sits 10 px above the parent's bottom.
            set.connect(indicator.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 10.px())
            set.constrainWidth(indicator.id, ViewGroup.LayoutParams.MATCH_PARENT)
            set.constrainHeight(indicator.id, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The indicator follows the same pager and snap helper to track the current page.
            indicator.setRecyclerView(viewPager)
            indicator.setSnapHelper(snapHelper)
            view.addView(indicator)
        } ?: run {
            // Without a page control, the pager fills the container down to its bottom.
            set.connect(viewPager.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }

        // Applied after the indicator is added, because the set refers to it as a child of view.
        set.applyTo(view)
    }

    fun selectComponent(childComponent: Component) {
        // Matched with indexOf, so an unknown component (-1) causes no scroll, and with duplicates
        // the first match is used.
        val index = component.components.indexOf(childComponent)
        if (index >= 0) {
            // Jumps straight to the tile without animation.
            viewPager.scrollToPosition(index)
        }
    }

    fun selectedPlan(planId: String) {
        // On TV the pager is not moved to follow the plan selection.
        if (getDeviceType(context) == "TV") return
        component.components.forEachIndexed { index, component ->
            component.action?.planVendorId?.let { productId ->
                if (productId == planId) {
                    // Every tile whose plan matches gets a smooth scroll, so with several matches
                    // a later scroll replaces an earlier one.
                    viewPager.smoothScrollToPosition(index)
                }
            }
        }
    }

    fun selectedPresentation(presentationId: String) {
        // Works the same way as selectedPlan, but compares presentation ids.
        if (getDeviceType(context) == "TV") return
        component.components.forEachIndexed { index, component ->
            component.action?.presentationVendorId?.let { productId ->
                if (productId == presentationId) {
                    viewPager.smoothScrollToPosition(index)
                }
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" RecyclerView Adapter ">

    class Adapter(private val carousel: Carousel, val list: MutableList<Component> = mutableListOf(), val childCreated: (FentenoView<*>) -> Unit, val childClicked: (Component) -> Unit) : RecyclerView.Adapter<Holder>() {

        /**
         * Set in the posted block before notifyDataSetChanged, so binds before then see 0.
         */
        var containerWidth: Int = 0
        var space: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Each holder starts as an empty frame, and its content is built in Holder.bind.
            val frameLayout = FrameLayout(parent.context)
            return Holder(frameLayout, carousel)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Passes the current width and spacing, so each rebind uses the latest values.
            holder.bind(list[position], containerWidth, space, childCreated, childClicked)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    class Holder(val frameLayout: FrameLayout, val carousel: Carousel) : RecyclerView.ViewHolder(frameLayout) {
        fun bind(component: Component, containerWidth: Int, space: Int, childCreated: (FentenoView<*>) -> Unit, childClicked: (Component) -> Unit) {
            val context = frameLayout.context

            // A LabelView is used when no view exists for the component type, and it is reported
            // through childCreated before it is set up.
            val child = (getComponentView(frameLayout, component) ?: LabelView(context)).apply {
                childCreated(this)
            }

            val childView = child.componentView

            // A non-positive tile width is taken relative to the container width
            val w = if (carousel.tileWidth != null) {
                // For example, with a containerWidth of 368, a tile width computing to -40 gives
                // 328 and 0 gives the full 368, while 200 stays 200.
                childView.computeWidth(carousel.tileWidth).let { width ->
                    if (width > 0) width else width + containerWidth
                }
            } else {
                childView.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            val h = childView.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)

            val layoutParams =  RecyclerView.LayoutParams(w, h)
            // Equal margins on both sides leave a gap of twice the space between neighbouring
            // tiles.
            layoutParams.marginStart = space
            layoutParams.marginEnd = space

            frameLayout.layoutParams = layoutParams
            // Recycled holders drop the previous tile. That view then has no parent, and
            // childCreated prunes it from children.
            frameLayout.removeAllViews()
            frameLayout.addView(childView)
            childView.layoutParams = FrameLayout.LayoutParams(
                w,
                childView.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            // Each branch casts the model to the type that matches the created view. Any other
            // view type is added without setup.
            when (child) {
                is StackView -> child.setup(component as Stack, frameLayout)
                is FrameView -> child.setup(component as Frame, frameLayout)
                is LabelView -> child.setup(component as Label, frameLayout)
                is ImageView -> child.setup(component as Image, frameLayout)
                is VideoView -> child.setup(component as Video, frameLayout)
            }

            val action = component.action
            val deviceType = getDeviceType(context)
            // A focusable value of null counts as focusable, so only an explicit false opts out.
            if (deviceType == "TV" && action != null && component.focusable != false) {
                childView.isFocusable = true
                childView.isFocusableInTouchMode = true
                (childView.parent as? ViewGroup)?.clipToPadding = false
                childView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus && component.style().alpha != 0f) {
                        childView.animate()
                            .scaleX(1.05f)
                            .scaleY(1.05f)
                            .start()
                        childView.elevation = 8.px().toFloat()
                    } else {
                        childView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .start()
                        childView.elevation = 0f
                    }
                    // On TV, moving focus onto a tile runs its action without a click.
                    if (hasFocus) child.startAction(action)
                }
            }

            action?.let {
                // Only tiles with an action get a click listener.
                childView.setOnClickListener {
                    (component.style().alpha == 0f).let {
                        if (it) {
                            // A tile with alpha 0 only resets to its normal state, while a visible
                            // tile runs its action and is scrolled into view.
                            child.updateState(ComponentState.normal)
                        } else {
                            child.startAction(action)
                            childClicked(component)
                        }
                    }
                }
            }
        }
    }

    // </editor-fold>
}
