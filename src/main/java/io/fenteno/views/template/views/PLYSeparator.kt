/*
 * A plain View subclass that adds no behaviour of its own.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.view.View

class PLYSeparator(context: Context) : View(context)
