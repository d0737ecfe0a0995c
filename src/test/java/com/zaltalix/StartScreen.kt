package com.zaltalix

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): opens one screen with the stubs server on a data folder,
 * prints its visible texts and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartScreen {

    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: "PLYProductActivity"
        val server = Screens.serve(File(System.getProperty("data") ?: "stubs/data"))
        try {
            val activity = Screens.launch(
                Class.forName("com.zaltalix.$screen").asSubclass(android.app.Activity::class.java),
                "presentationId" to System.getProperty("presentationId"),
                "planId" to System.getProperty("planId"),
                "productId" to System.getProperty("productId"),
            ).get()
            val root = activity.window.decorView
            println("---- $screen")
            Screens.texts(root).forEach(::println)
            println("---- " + Screens.png(root, File("target/$screen.png")).path)
        } finally {
            server.stop()
        }
    }
}
