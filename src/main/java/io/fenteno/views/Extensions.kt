package io.fenteno.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

/** Converts dp to pixels through the display density, rounded. */
fun px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

val Int.px: Int
    get() = px(this)

@JvmName("pxOf")
fun Int.px(): Int = px(this)

/** A null or unparsable color gives Color.TRANSPARENT. */
fun parseColor(color: String?): Int = parseColor(color, Color.TRANSPARENT)

/** Parses "#RRGGBB" or "#AARRGGBB"; a null or unparsable color gives [default]. */
fun parseColor(color: String?, default: Int): Int =
    color?.let {
        try {
            Color.parseColor(it)
        } catch (e: Exception) {
            null
        }
    } ?: default

@JvmName("parseColorOf")
fun String.parseColor(): Int = parseColor(this)

/**
 * An integer is dp converted through px, "N%" a share of the parent's width once laid out (else
 * the screen width), and null or anything else gives [default].
 */
fun View.computeWidth(value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    computeSize(value, default) {
        (parent as? View)?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
    }

/**
 * As computeWidth, with "N%" a share of [reference]: the parent's height once laid out, else the
 * screen height.
 */
fun View.computeHeight(
    value: String?,
    default: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    reference: Int = (parent as? View)?.height?.takeIf { it > 0 } ?: context.getScreenHeight()
): Int = computeSize(value, default) { reference }

private fun computeSize(value: String?, default: Int, reference: () -> Int): Int {
    val size = value?.trim() ?: return default
    size.toIntOrNull()?.let { return px(it) }
    if (size.endsWith("%")) {
        size.removeSuffix("%").trim().toFloatOrNull()?.let { return (reference() * it / 100f).roundToInt() }
    }
    return default
}

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

fun View.isRightToLeft(): Boolean = layoutDirection == View.LAYOUT_DIRECTION_RTL

/** Nested objects become maps and arrays lists; JSON nulls are dropped from objects. */
fun JSONObject.toMap(): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    keys().forEach { key -> jsonValue(get(key))?.let { map[key] = it } }
    return map
}

private fun jsonValue(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { jsonValue(value.get(it)) }
    else -> value
}
