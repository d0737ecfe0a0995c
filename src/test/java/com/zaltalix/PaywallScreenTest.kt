/*
 * Opens the paywall activity under Robolectric against the stub backend serving stubs/data and
 * checks several things: which plan tile is selected, which priced texts are shown, what the
 * purchase fragment reports to its callback, and whether the activity finishes. Each test gets a
 * fresh server from serve. stop shuts the server down and resets PlayBilling.paid, so a purchase
 * allowed in one test does not carry into the next. paywall launches the screen with optional
 * extras and points the fragment's callback at results, which the tests then read in arrival
 * order. Plan states come from the presentation's component models via Screens.planTile, not from
 * views.
 */
package com.zaltalix

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.models.PLYPlan
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.template.PLYViewController
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BackendServer
import stubs.PlayBilling

@RunWith(RobolectricTestRunner::class)
class PaywallScreenTest {

    private lateinit var server: BackendServer
    /**
     * Every (result, plan) pair the fragment callback reports, in order. Within one test it is
     * shared by all the paywalls that test opens.
     */
    private val results = mutableListOf<Pair<PLYProductViewResult, PLYPlan?>>()

    @Before
    fun serve() {
        server = Screens.serve(File("stubs/data"))
    }

    @After
    fun stop() {
        server.stop()
        // The purchase test sets this stub flag to make the store answer PURCHASED, so it must go
        // back to false here.
        PlayBilling.paid = false
    }

    /**
     * Screens.launch leaves out extras whose value is null, so paywall() with no arguments opens
     * the default presentation. The callback is attached only after launch has settled, so a
     * result sent during launch would not be recorded.
     */
    private fun paywall(vararg extras: Pair<String, String?>): PLYProductActivity =
        Screens.launch(PLYProductActivity::class.java, *extras).get().also { activity ->
            (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PLYPurchaseFragment)
                .callback = { result, plan -> results += result to plan }
        }

    /**
     * Reads the model state from the presentation held by PLYViewController.current, so it
     * reflects the most recently opened paywall.
     */
    private fun state(planVendorId: String) = Screens.planTile(planVendorId).state

    @Test
    fun eachExtraOpensItsPaywallWithItsPlanSelectedAndPricesFilled() {
        var root = paywall().window.decorView
        assertEquals(ComponentState.selected, state("yearly"))
        assertEquals(ComponentState.normal, state("monthly"))
        // Screens.find throws when no shown text contains the string, so each find call acts as an
        // assertion.
        Screens.find(root, "1 week free, then $39.99/year")
        Screens.find(root, "$4.99")

        paywall("planId" to "monthly")
        assertEquals(ComponentState.selected, state("monthly"))
        assertEquals(ComponentState.normal, state("yearly"))

        root = paywall("productId" to "pro").window.decorView
        assertEquals("pro_intro", PLYViewController.current?.selectedPlanId)
        Screens.find(root, "Only $0.33 a day")
    }

    @Test
    fun tappingAPlanSelectsItAndTheLabelsShowIt() {
        val root = paywall().window.decorView
        // tap clicks the nearest ancestor that has a click listener, so tapping the "Monthly" text
        // selects its whole tile.
        Screens.tap(Screens.find(root, "Monthly"))
        assertEquals(ComponentState.selected, state("monthly"))
        assertEquals(ComponentState.normal, state("yearly"))
        Screens.find(root, "Subscribe for $4.99/month")
        Screens.find(root, "Only $0.16 a day")
    }

    @Test
    fun purchaseShowsLoadingAndReportsTheStoreAnswer() {
        val activity = paywall()
        // The purchase component's model is taken before the click so that its state can be
        // sampled while the purchase runs.
        val button = Screens.components().first { it.action?.type?.name == "purchase" }
        // click rather than tap: tap would settle the looper and skip straight past the loading
        // state.
        Screens.click(Screens.find(activity.window.decorView, "Try 1 week free"))
        val seen = mutableSetOf<ComponentState>()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs the main looper one task at a time until a result arrives or nothing is queued,
        // recording the button state after each task. This catches the transient loading state
        // before it returns to normal.
        while (results.isEmpty() && !looper.isIdle) {
            looper.runOneTask()
            seen += button.state
        }
        assertTrue(seen.toString(), ComponentState.loading in seen)
        assertEquals(ComponentState.normal, button.state)
        // With paid false the store answers NOT_PURCHASED for the selected yearly plan, and the
        // paywall stays open.
        assertEquals(PLYProductViewResult.NOT_PURCHASED to "yearly", results.single().let { it.first to it.second?.vendorId })
        assertFalse(activity.isFinishing)

        // With paid true the same button yields PURCHASED and finishes the activity. tap settles
        // first, so the callback has already run.
        PlayBilling.paid = true
        Screens.tap(Screens.find(activity.window.decorView, "Try 1 week free"))
        assertEquals(PLYProductViewResult.PURCHASED, results.last().first)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeEndsThePaywallAsCancelled() {
        // The "offer" presentation's "Not now" reports CANCELLED with no plan and closes the
        // screen.
        val activity = paywall("presentationId" to "offer")
        Screens.tap(Screens.find(activity.window.decorView, "Not now"))
        assertEquals(listOf(PLYProductViewResult.CANCELLED to null), results)
        assertTrue(activity.isFinishing)

        val closed = paywall()
        Screens.tap(Screens.find(closed.window.decorView, "Close"))
        assertTrue(closed.isFinishing)
    }

    @Test
    fun openPresentationShowsItInTheSamePaywallAndAUrlOpensInAView() {
        val activity = paywall()
        // The link is a ClickableSpan inside the label's text. The test calls its single span
        // directly, then settles and reads the intent it started.
        val terms = Screens.find(activity.window.decorView, "Terms of Use")
        (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(terms) }
        Screens.settle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/terms", intent.dataString)

        // This action loads the "offer" presentation inside the same activity rather than starting
        // a new one.
        Screens.tap(Screens.find(activity.window.decorView, "See the Pro offer"))
        Screens.find(activity.window.decorView, "Meet Pro")
        assertEquals("offer", PLYViewController.current?.presentation?.vendorId)
    }

    @Test
    fun anUnknownPresentationShowsTheServersMessage() {
        val activity = paywall("presentationId" to "nope")
        // For an unknown id the stub answers 404 with this message, and the screen shows it as its
        // only text.
        assertEquals(listOf("No presentation \"nope\""), Screens.texts(activity.findViewById(R.id.fragmentContainer)!!))
    }
}
