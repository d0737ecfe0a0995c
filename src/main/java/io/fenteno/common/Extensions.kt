/*
 * Classifies the device as "TV" or "MOBILE" from the system UI mode, with extension forms on
 * Context built on it.
 */
package io.fenteno.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/** "TV" when the UI mode is television, else "MOBILE". */
fun getDeviceType(context: Context): String {
    // A missing UiModeManager gives null, so the check below falls to "MOBILE".
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    return if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) "TV" else "MOBILE"
}

@JvmName("deviceTypeOf")
fun Context.getDeviceType(): String = getDeviceType(this)

fun Context.isTV(): Boolean = getDeviceType(this) == "TV"

fun Context.plyString(resId: Int): String = getString(resId)
