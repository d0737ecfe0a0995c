/*
 * Serves the ENGINE presentation as presentations/engine.json in a copy of stubs/data, and opens
 * the paywall on it before each test. The tests then inspect the views the engine built: container
 * sizes, backgrounds and gradient, the spacer and separator, the carousel pager and its dots, and
 * highlight alignment. px converts dp values to pixels at the test's density, so every size in
 * ENGINE is compared through px. Price placeholders read "-" until a carousel page selects a plan.
 */
package io.fenteno.views.template

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaltalix.PLYProductActivity
import com.zaltalix.Screens
import io.fenteno.ext.ComponentState
import io.fenteno.views.px
import io.fenteno.views.template.views.PLYFrameLayout
import io.fenteno.views.template.views.PLYSeparator
import io.fenteno.views.template.views.PLYStackLayout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.BackendServer

/** The view engine, as the paywall screen draws a presentation with no plan selected. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ViewEngineTest {

    private lateinit var server: BackendServer
    private lateinit var root: View

    @Before
    fun open() {
        // Screens.data adds engine.json next to the stock files, so plans and prices still come
        // from stubs/data.
        server = Screens.serve(Screens.data(mapOf("presentations/engine.json" to ENGINE)))
        root = Screens.launch(PLYProductActivity::class.java, "presentationId" to "engine").get().window.decorView
    }

    @After
    fun stop() = server.stop()

    @Test
    fun containersLayOutByTheirStylesAndShowColourCornersAndGradient() {
        // The first PLYFrameLayout is the zstack. Its background is a RippleDrawable whose first
        // layer holds the corner radius 12 and the colour #336699.
        val frame = Screens.views(root).filterIsInstance<PLYFrameLayout>().first()
        assertEquals(px(100), frame.height)
        val corners = (frame.background as RippleDrawable).getDrawable(0) as GradientDrawable
        assertEquals(px(12).toFloat(), corners.cornerRadius)
        assertEquals(Color.parseColor("#336699"), corners.color!!.defaultColor)

        // The hstack's two-colour gradient is checked as red then blue.
        val row = Screens.views(root).filterIsInstance<PLYStackLayout>().first { it.orientation == android.widget.LinearLayout.HORIZONTAL }
        assertArrayEquals(intArrayOf(Color.RED, Color.BLUE), (row.background as GradientDrawable).colors)
        // Each child of the row is wrapped in a ViewGroup, so the label A, the spacer and the
        // label B are the first child of each wrapper.
        val (a, spacer, b) = (0 until row.childCount).map { (row.getChildAt(it) as android.view.ViewGroup).getChildAt(0) }
        assertEquals(px(30) to px(20), spacer.width to spacer.height)
        // A ends before the spacer's wrapper starts, and the spacer ends before B's wrapper
        // starts, so the three do not overlap.
        assertTrue(a.right <= (spacer.parent as View).left && spacer.right <= (b.parent as View).left)
        // Separator thickness 3 becomes its height, px(3).
        assertEquals(px(3), Screens.views(root).filterIsInstance<PLYSeparator>().single().height)
        // With no plan selected, {{PRICE}} renders as "-".
        Screens.find(frame, "-")
    }

    @Test
    fun carouselShowsAPageAndADotPerComponentAndSettlingSelectsThePagesPlan() {
        // The carousel is the only RecyclerView, with one item per component, so three.
        val pager = Screens.views(root).filterIsInstance<RecyclerView>().single()
        assertEquals(3, pager.adapter!!.itemCount)
        val canvas = Canvas(Bitmap.createBitmap(360, 20, Bitmap.Config.ARGB_8888))
        Screens.views(root).filterIsInstance<PagerIndicator>().single().draw(canvas)
        // Drawing the indicator onto a bitmap canvas records one circle per page, so three.
        assertEquals(3, shadowOf(canvas).circlePaintHistoryCount)
        Screens.find(root, "One -")

        // Scrolling to page 1 and settling selects that page's plan (yearly, from its on_tap).
        // This updates both tile states and turns {{AMOUNT}} into $39.99.
        pager.smoothScrollToPosition(1)
        Screens.settle()
        assertEquals("yearly", PLYViewController.current?.selectedPlanId)
        assertEquals(ComponentState.selected, Screens.planTile("yearly").state)
        assertEquals(ComponentState.normal, Screens.planTile("monthly").state)
        Screens.find(root, "One $39.99")
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun carouselTilesAndDotsTakeTheirSpaceAtAnyDensity() {
        val pager = Screens.views(root).filterIsInstance<RecyclerView>().single()
        val tile = pager.getChildAt(0)
        val margins = tile.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(px(10) to px(10), margins.marginStart to margins.marginEnd)
        assertEquals(pager.width, margins.marginStart + tile.width + margins.marginEnd)
        val indicator = Screens.views(root).filterIsInstance<PagerIndicator>().single()
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Measured unconstrained, the indicator is expected to be 10 × px(4) wide for its three
        // dots.
        assertEquals(10 * px(4), indicator.measuredWidth)
    }

    @Test
    fun highlightsLineTheirParagraphUpToTheLeftOrRightEdge() {
        val layout = Screens.find(root, "Best value").layout
        assertEquals(0f, layout.getLineLeft(0))
        assertEquals(layout.width.toFloat(), layout.getLineRight(1))
        assertTrue(layout.getLineLeft(1) > 0f)
    }

    private companion object {
        /**
         * vendor_id "engine" matches the file name, so the stub finds the presentation by name.
         */
        const val ENGINE = """{"presentation": {"id": "p", "vendor_id": "engine", "root_component": {"type": "vstack", "components": [
  {"type": "zstack", "styles": {"normal": {"height": "100", "corner_radius": 12, "background_color": "#336699"}},
   "components": [{"type": "label", "text": "{{PRICE}}"}]},
  {"type": "hstack", "styles": {"normal": {"height": "40", "background_gradient": {"colors": ["#FF0000", "#0000FF"], "angle": 90}}},
   "components": [{"type": "label", "text": "A", "styles": {"normal": {"width": "100"}}},
     {"type": "spacer", "styles": {"normal": {"width": "30", "height": "20"}}},
     {"type": "label", "text": "B", "styles": {"normal": {"width": "100"}}}]},
  {"type": "separator", "styles": {"normal": {"thickness": 3, "color": "#000000"}}},
  {"type": "label", "text": "One {{AMOUNT}}"},
  {"type": "label", "text": "Yearly\nBest value", "styles": {"normal": {"width": "100%"}},
   "highlights": [{"range": {"start": 0, "end": 6}, "styles": {"normal": {"alignment": "left"}}},
    {"range": {"start": 7, "end": 17}, "styles": {"normal": {"alignment": "right"}}}]},
  {"type": "carousel", "space_between_tiles": 10, "tile_width": "0", "page_control": {"type": "page_control"}, "styles": {"normal": {"height": "120"}}, "components": [
    {"type": "label", "text": "Monthly", "on_tap": {"type": "select_plan", "plan_vendor_id": "monthly"}},
    {"type": "label", "text": "Yearly", "on_tap": {"type": "select_plan", "plan_vendor_id": "yearly"}},
    {"type": "label", "text": "Pro", "on_tap": {"type": "select_plan", "plan_vendor_id": "pro_intro"}}]}]}}}"""
    }
}
