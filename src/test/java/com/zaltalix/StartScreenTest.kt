/*
 * Runs StartScreen's start command in-process, with system properties pointing it at the
 * subscriptions screen and at a data folder holding one App Store subscription. stdout is captured
 * so the printed texts and the PNG path can be checked, and the PNG's pixel size is verified.
 */
package com.zaltalix

import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start command, pointed at another data folder. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartScreenTest {

    @Test
    fun printsTheScreensTextsFromTheDataFolderAndWritesItsPng() {
        // Screens.data copies stubs/data and replaces only subscriptions.json.
        val data = Screens.data(mapOf("subscriptions.json" to """{"subscriptions": [{"store_type": "APPLE_APP_STORE",
            "plan": {"id": "l", "name": "Lifetime"}, "next_renewal_at": "2030-05-01T00:00:00Z"}]}"""))
        val out = ByteArrayOutputStream()
        val console = System.out
        // The original stdout and both properties are restored in finally, so a failure leaves
        // neither the output redirected nor StartScreen pointed at this folder.
        System.setOut(PrintStream(out, true))
        try {
            System.setProperty("screen", "PLYSubscriptionsActivity")
            System.setProperty("data", data.path)
            StartScreen().start()
        } finally {
            System.setOut(console)
            System.clearProperty("screen")
            System.clearProperty("data")
        }
        // Blank lines are dropped before comparing.
        assertEquals(
            listOf("---- PLYSubscriptionsActivity", "Lifetime", "App Store", "Renews on May 1, 2030",
                "---- target/PLYSubscriptionsActivity.png"),
            out.toString().lines().filter { it.isNotEmpty() },
        )
        val png = File("target/PLYSubscriptionsActivity.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // 360x720 dp at xhdpi (density 2) gives 720x1440 pixels.
        assertEquals(720 to 1440, png.width to png.height)
    }
}
