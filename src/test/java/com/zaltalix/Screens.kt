package com.zaltalix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.models.Stack
import java.io.File
import java.nio.file.Files
import java.net.URI
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.BackendServer
import stubs.PlayBilling

/**
 * Runs the app's screens as a user would: the stubs server on a data folder, the app under
 * Robolectric, the main looper let to settle.
 */
object Screens {

    /** Starts the stubs server on the port of the app's API URL setting, serving data. */
    fun serve(data: File): BackendServer {
        PlayBilling.dataFolder = data
        val url = RuntimeEnvironment.getApplication().getString(R.string.fenteno_api_url)
        return BackendServer(data, URI(url).port).start()
    }

    fun <T : Activity> launch(screen: Class<T>, vararg extras: Pair<String, String?>): ActivityController<T> {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        extras.forEach { (key, value) -> value?.let { intent.putExtra(key, it) } }
        return Robolectric.buildActivity(screen, intent).setup().also { settle() }
    }

    /** Runs the main looper, clock included, while the network answers. */
    fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Every visible text of the view tree, in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A copy of stubs/data with some files added or replaced. */
    fun data(files: Map<String, String>): File {
        val folder = Files.createTempDirectory("data").toFile()
        File("stubs/data").copyRecursively(folder)
        files.forEach { (name, text) -> File(folder, name).apply { parentFile?.mkdirs() }.writeText(text) }
        return folder
    }

    /** The first shown TextView whose text holds text. */
    fun find(root: View, text: String): TextView = views(root).filterIsInstance<TextView>()
        .first { it.isShown && it.text.contains(text) }

    /** Taps the component drawn around view, as a user would, and lets the screen settle. */
    fun tap(view: View) {
        click(view)
        settle()
    }

    fun click(view: View) {
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The components of the presentation on screen. */
    fun components(component: Component? = PLYViewController.current?.presentation?.root): List<Component> =
        listOfNotNull(component) + when (component) {
            is Stack -> component.components.orEmpty().flatMap { components(it) }
            is Frame -> component.components.orEmpty().flatMap { components(it) }
            is Carousel -> component.components.flatMap { components(it) }
            is Scroll -> components(component.child)
            else -> emptyList()
        }

    /** The component whose action names that plan. */
    fun planTile(planVendorId: String): Component = components().first { it.action?.planVendorId == planVendorId }

    fun png(view: View, file: File): File {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
