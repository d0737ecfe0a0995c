/*
 * Exercises the shared Moshi instance of PLYMoshiProvider in several areas: decoding of every
 * component type, style selection per state, defaults and required keys, fallbacks for unknown
 * enum names, event properties mapped to JSON names, and PLYPlan's price texts. decode builds an
 * adapter for the reified type and asserts a non-null result. The pricing test pins the default
 * Locale to US and restores it afterwards, because the currency texts depend on it.
 */
package io.fenteno.network

import com.squareup.moshi.JsonDataException
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentationResponse
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYSubscription
import io.fenteno.models.PricingInfo
import io.fenteno.views.template.models.*
import org.junit.Assert.*
import org.junit.Test
import java.util.Locale

class PLYMoshiProviderTest {
    private inline fun <reified T> decode(json: String): T =
        PLYMoshiProvider.moshi.adapter(T::class.java).fromJson(json)!!

    @Test
    fun decodesEveryComponentTypeAndPicksStylePerState() {
        // There is one child per component type, in a fixed order, so each index below maps to one
        // type.
        val json = """{"presentation":{"id":"p","root_component":{"type":"hstack","components":[
            {"type":"vstack","styles":{"normal":{"width":"10","background_color":"#000"},"selected":{"background_color":"#fff"}}},
            {"type":"zstack","components":[{"type":"label"}]},
            {"type":"scroll","component":{"type":"video","video_url":"v"}},
            {"type":"carousel","page_control":{"type":"page_control","styles":{"normal":{"selected_color":"#f00"}}}},
            {"type":"label","text":"Hi","highlights":[{"range":{"start":0,"end":2}}]},
            {"type":"image","sizes":[{"url":"u","width":3}]},
            {"type":"video"},{"type":"separator","is_horizontal":false},{"type":"spacer"},{"type":"loader"},{"type":"lottie"}]}}}"""
        val root = decode<PLYPresentationResponse>(json).presentation!!.root as Stack
        val c = root.components!!
        // The trailing "lottie" entry decodes as Spacer, as the last expected class shows.
        assertEquals(listOf(Stack::class, Frame::class, Scroll::class, Carousel::class, Label::class, Image::class,
            Video::class, Separator::class, Spacer::class, Loader::class, Spacer::class), c.map { it::class })
        assertTrue((c[1] as Frame).components!!.single() is Label)
        assertEquals("v", ((c[2] as Scroll).child as Video).videoUrl)
        assertEquals("#f00", (c[3] as Carousel).pageControl!!.style().selectedColor)
        assertEquals(2, (c[4] as Label).highlights!!.single().range!!.end)
        assertEquals(3, (c[5] as Image).sizes!!.single().width)
        assertEquals(false, (c[7] as Separator).isHorizontal)

        // c[0] is the vstack, which has a normal style (width 10, #000) and a selected style that
        // sets only #fff.
        val styled = c[0]
        assertEquals("#000", styled.style().backgroundColor)
        assertTrue(styled.hasWidth())
        // Once the state is selected, style() returns the selected style. That style has no width,
        // so hasWidth turns false while defaultStyle still gives the normal "10".
        styled.state = ComponentState.selected
        assertEquals("#fff", styled.style().backgroundColor)
        assertFalse(styled.hasWidth())
        assertEquals("10", styled.defaultStyle().width)
        // hasState is true only for states that have a style entry: selected does, highlighted
        // does not.
        assertTrue(styled.hasState(ComponentState.selected))
        assertFalse(styled.hasState(ComponentState.highlighted))
    }

    @Test
    fun absentOptionalKeysKeepDefaultsAndAbsentRequiredKeysFail() {
        // {"id":"m"} equals PLYPlan(id = "m"), so every absent key keeps its constructor default.
        val plan = decode<PLYPlan>("""{"id":"m"}""")
        assertEquals(PLYPlan(id = "m"), plan)
        assertNull(plan.storeProduct)
        val product = decode<PLYProduct>("""{"id":"a","vendor_id":"b","plans":[{"vendor_id":"x"}]}""")
        assertEquals("x", product.plans.single().vendorId)
        // A missing plans key gives an empty list rather than null.
        assertEquals(emptyList<PLYPlan>(), decode<PLYProduct>("""{"id":"a","vendor_id":"b"}""").plans)

        fun failure(block: () -> Unit) = assertThrows(JsonDataException::class.java, block).message
        // The message names both the Kotlin property and the JSON key. PricingInfo's amount has
        // the same name in JSON, so no JSON name is added.
        assertEquals("Required value 'vendorId' (JSON name 'vendor_id') missing at $",
            failure { decode<PLYProduct>("""{"id":"a"}""") })
        assertEquals("Required value 'amount' missing at $",
            failure { decode<PricingInfo>("""{"currency":"USD"}""") })
    }

    @Test
    fun unknownEnumNamesTakeTheirFallback() {
        // An unknown action type falls back to select_plan, an unknown state to normal, and an
        // unknown store type to NONE, while known names still decode as themselves.
        assertEquals(ActionType.select_plan, decode<Action>("""{"type":"bogus"}""").type)
        assertEquals(ActionType.purchase, decode<Action>("""{"type":"purchase"}""").type)
        assertEquals(ComponentState.normal, decode<Component>("""{"type":"label","state":"bogus"}""").state)
        assertEquals(StoreType.NONE, decode<PLYSubscription>("""{"store_type":"bogus"}""").storeType)
    }

    @Test
    fun eventPropertiesMapUsesJsonNames() {
        val map = EventProperties(cancellationReason = CancellationReason(code = "too_expensive", currentLocale = "fr"),
            displayedPresentation = "main").toMap()!!
        // toMap uses the JSON names: cancellationReason becomes "reason" and is nested as a map
        // with current_locale, and the keys are exactly the two set here.
        assertEquals(setOf("reason", "displayed_presentation"), map.keys)
        assertEquals(mapOf("code" to "too_expensive", "current_locale" to "fr"), map["reason"])
        assertEquals("main", map["displayed_presentation"])
    }

    @Test
    fun planPricingTexts() {
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            val yearly = PLYPlan(id = "y").apply { storeProduct = PricingInfo(amount = 39.99, currency = "USD",
                period = "year", freeTrialPeriod = "week", freeTrialDuration = 1) }
            assertEquals("$39.99/year", yearly.localizedFullPrice())
            // 39.99 / 12 = 3.3325, shown as $3.33.
            assertEquals("$3.33", yearly.monthlyEquivalentPrice())
            assertEquals("1 week", yearly.localizedTrialDuration())
            assertTrue(yearly.hasFreeTrial())
            assertFalse(yearly.hasIntroductoryPrice())

            val intro = PLYPlan(id = "m").apply { storeProduct = PricingInfo(amount = 9.99, currency = "USD",
                period = "month", introAmount = 0.99, introPeriod = "month", introCycles = 3) }
            assertTrue(intro.hasIntroductoryPrice())
            assertFalse(intro.hasFreeTrial())
            assertEquals("$0.99/month", intro.localizedFullIntroductoryPrice())
            // introCycles 3 with introPeriod month gives "3 months".
            assertEquals("3 months", intro.localizedIntroductoryDuration())
            // 9.99 × 12 = 119.88.
            assertEquals("$119.88", intro.yearlyEquivalentPrice())

            val bare = PLYPlan(id = "b")
            // With no storeProduct, each text is "-" and both checks are false.
            assertEquals(listOf("-", "-", "-"),
                listOf(bare.localizedFullPrice(), bare.monthlyEquivalentPrice(), bare.localizedTrialDuration()))
            assertFalse(bare.hasFreeTrial() || bare.hasIntroductoryPrice())
        } finally {
            Locale.setDefault(saved)
        }
    }
}
