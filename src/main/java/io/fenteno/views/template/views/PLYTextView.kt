/*
 * An AppCompatTextView subclass that adds no behaviour of its own.
 */
package io.fenteno.views.template.views

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

class PLYTextView(context: Context) : AppCompatTextView(context)
