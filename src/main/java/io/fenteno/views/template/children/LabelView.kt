/*
 * Renders a Label component as styled, partly clickable text. updateText finds the plan for
 * planVendorId and prefers introText when that plan has a free trial or intro price. It fills or
 * blanks the {{...}} placeholders through computeText, then adds highlight spans over character
 * ranges. draw applies label-wide color, size, font family, weight, padding and gravity. Weight
 * handling splits at API 28, where numeric weights exist; older releases map to system families or
 * bold and italic styles.
 */
package io.fenteno.views.template.children

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import io.fenteno.R
import io.fenteno.common.getDeviceType
import io.fenteno.common.plyString
import io.fenteno.ext.ComponentState
import io.fenteno.models.PLYPlan
import io.fenteno.views.px
import io.fenteno.views.parseColor
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Font
import io.fenteno.views.template.models.Highlight
import io.fenteno.views.template.models.HighlightRange
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.views.PLYTextView

internal class LabelView(override val context: Context): ChildView<Label>(context) {

    override val view: PLYTextView = PLYTextView(context)

    override fun setup(component: Label, parent: ViewGroup) {
        super.setup(component, parent)
        updateText()
    }

    /**
     * Each highlight with a range gets a clickable span plus optional font, color, strike,
     * underline and alignment spans. The inclusive-exclusive flag extends them to text inserted at
     * the start but not at the end. A highlight without a range gets no spans, yet its action
     * still turns on link movement below.
     */
    fun applyHighlights(component: Label, spannable: Spannable) {
        component.highlights?.forEach { highlight ->
            highlight.range?.let { range ->
                // Define Label Highlight start and finish
                setClickableSpan(spannable, highlight, range)
                // A transparent color hides the selection tint that tapping a clickable span would
                // otherwise show.
                view.highlightColor = Color.parseColor("#00FFFFFF")

                highlight.style().font?.let { font -> setHighlightFont(font, spannable, range) }

                highlight.style().color?.let { color ->
                    spannable.setSpan(
                        ForegroundColorSpan(parseColor(color, Color.BLACK)),
                        range.start, range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                // The value itself is never read, so any non-null strike setting adds the span;
                // underline below works the same way.
                highlight.style().strike?.let {
                    spannable.setSpan(
                        StrikethroughSpan(),
                        range.start, range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                highlight.style().underline?.let {
                    spannable.setSpan(
                        UnderlineSpan(),
                        range.start, range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                //Define Label Text Alignment
                highlight.style().alignment?.let {
                    // AlignmentSpan acts on whole paragraphs touched by the range. "right" maps to
                    // ALIGN_OPPOSITE, which is right only in left-to-right text.
                    spannable.setSpan(
                        when (it) {
                            "center" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER)
                            "right" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE)
                            "left" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL)
                            else -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL)
                        },
                        range.start, range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }

            //Highlight actions
            if (highlight.action != null) {
                // LinkMovementMethod is what routes taps on ClickableSpan ranges to onClick. On TV
                // devices handleFocusForTv is also called.
                view.movementMethod = LinkMovementMethod.getInstance()
                val deviceType: String = context.getDeviceType()
                if (deviceType == "TV") {
                    handleFocusForTv(component)
                }
            }
        }
    }

    /**
     * With no plan, every known placeholder becomes "-", so "Only {{PRICE}}" shows "Only -". Both
     * branches return Spannable objects, so highlights can attach spans afterwards.
     */
    fun computeText(text: String, plan: PLYPlan?): Spannable {
        if(plan == null) return SpannableString(removeTags(text)) else {
            return SpannableStringBuilder(fillProductInfo(text, plan))
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun draw() {
        super.draw()

        val style = component.style()

        // Normal state starts from black text; a style color below replaces it. The gravity set
        // here is always reassigned at the end of draw.
        if (component.state == ComponentState.normal) {
            view.setTextColor(Color.BLACK)
            view.gravity = Gravity.CENTER
        }

        style.color?.let { view.setTextColor(parseColor(it, Color.BLACK)) }

        //Label font size
        style.font?.size?.let {
            // Assigning textSize uses scaled pixels (sp).
            view.textSize = it.toFloat()
        }
        //Label font family
        style.font?.name?.let {fontName ->
            if (fontName.isNotEmpty()) {
                // Looks up a font resource by name in the app package. An unknown name gives id 0,
                // for which getFont throws. Any throw falls back to assets/fonts/<name>.ttf, and
                // if that fails too the current typeface stays.
                val typeface: Typeface?
                val resId: Int =
                    context.resources.getIdentifier(
                        fontName,
                        "font",
                        context.packageManager.getPackageInfo(context.packageName, 0).packageName
                    )
                typeface = try {
                    ResourcesCompat.getFont(context, resId)
                } catch (e: Exception) {
                    try {
                        Typeface.createFromAsset(context.assets,  "fonts/" + fontName + ".ttf") // expected ttf file located in assets/fonts folder
                    } catch (_: Exception) {
                        null
                    }
                }

                if (typeface != null) {
                    view.typeface = typeface
                    // Removes the extra top and bottom space reserved for tall glyphs, so custom
                    // fonts sit tighter in the view.
                    view.includeFontPadding = false
                }
            }
        }

        //Label font weight
        style.font?.weight?.let {
            // Weight must come after the family, because both helpers derive the new typeface from
            // view.typeface.
            if (Build.VERSION.SDK_INT >= 28) {
                view.typeface = getTypeFace(it, view)
            } else {
                view.typeface = getTypeFaceBeforeAndroidP(it, view)
            }
        }

        //Label padding
        style.padding?.takeIf { it > 0 }?.let {
            // The same padding goes on all four sides, relative to layout direction; zero,
            // negative or null padding is skipped.
            view.setPaddingRelative(it.px, it.px, it.px, it.px)
        }

        //Label text alignment, centered when not set
        view.gravity = when (style.alignment) {
            "left" -> Gravity.LEFT or Gravity.CENTER_VERTICAL
            "right" -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
            "center" -> Gravity.CENTER
            "natural", "start" -> GravityCompat.START or Gravity.CENTER_VERTICAL
            "unnatural", "end" -> GravityCompat.END or Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER
        }
    }

    /**
     * Uses Typeface.create(family, weight, italic), an API 28 call, on the CSS weight scale
     * (semibold gives 600). "italic" keeps regular weight 400, and unknown weights return the
     * current typeface unchanged.
     */
    fun getTypeFace(weight: String, view: TextView): Typeface {
        return when (weight) {
            "medium" -> Typeface.create(view.typeface, 500, false)
            "semibold" -> Typeface.create(view.typeface, 600, false)
            "bold" -> Typeface.create(view.typeface, 700, false)
            "light" -> Typeface.create(view.typeface, 300, false)
            "italic" -> Typeface.create(view.typeface, 400, true)
            else -> view.typeface
        }
    }

    /**
     * "medium" has no case here, so it keeps the current typeface. "semibold" and "light" switch
     * to the system sans-serif-medium and sans-serif-light families, dropping any custom family.
     * "bold" and "italic" derive from the current typeface.
     */
    fun getTypeFaceBeforeAndroidP(weight: String, view: TextView): Typeface? {
        return when (weight) {
            "semibold" -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
            "bold" -> Typeface.create(view.typeface, Typeface.BOLD)
            "light" -> Typeface.create("sans-serif-light", Typeface.NORMAL)
            "italic" -> Typeface.create(view.typeface, Typeface.ITALIC)
            else -> view.typeface
        }
    }

    /**
     * Remove tags from the text
     */
    fun removeTags(text: String): String {
        // Braces are part of each match, so {{PRICE}} never hits inside {{INTRO_PRICE}} and the
        // order of replacements does not matter. Unknown tags stay as written.
        return text.replace("{{INTRO_DURATION}}", "-")
            .replace("{{INTRO_PRICE}}", "-")
            .replace("{{INTRO_AMOUNT}}", "-")
            .replace("{{INTRO_PERIOD}}", "-")
            .replace("{{PRICE}}", "-")
            .replace("{{AMOUNT}}", "-")
            .replace("{{PERIOD}}", "-")
            .replace("{{DAILY_AMOUNT}}", "-")
            .replace("{{WEEKLY_AMOUNT}}", "-")
            .replace("{{MONTHLY_AMOUNT}}", "-")
            .replace("{{YEARLY_AMOUNT}}", "-")
    }

    fun fillProductInfo(text: String?, plan: PLYPlan): String {
        if(text == null) return ""

        // Both intro values prefer a free trial, then an introductory offer, then the regular
        // period and price. A plan with a free trial gives its trial duration and the localized
        // "free" string.
        val introDuration = if(plan.hasFreeTrial()) plan.localizedTrialDuration() else if (plan.hasIntroductoryPrice()) plan.localizedIntroductoryDuration() else plan.localizedPeriod()
        val introPrice = if(plan.hasFreeTrial()) context.plyString(R.string.ply_price_free) else if (plan.hasIntroductoryPrice()) plan.localizedFullIntroductoryPrice() else plan.localizedFullPrice()

        // Values are substituted only when the plan has a store product; otherwise the text is
        // blanked as if no plan existed.
        return plan.storeProduct?.let {
            text.replace("{{INTRO_DURATION}}", introDuration)
                .replace("{{INTRO_PRICE}}", introPrice)
                .replace("{{INTRO_AMOUNT}}", plan.localizedIntroductoryPrice())
                .replace("{{INTRO_PERIOD}}", plan.localizedIntroductoryPeriod())
                .replace("{{PRICE}}", plan.localizedFullPrice())
                .replace("{{AMOUNT}}", plan.localizedPrice())
                .replace("{{PERIOD}}", plan.localizedPeriod())
                .replace("{{DAILY_AMOUNT}}", plan.dailyEquivalentPrice())
                .replace("{{WEEKLY_AMOUNT}}", plan.weeklyEquivalentPrice())
                .replace("{{MONTHLY_AMOUNT}}", plan.monthlyEquivalentPrice())
                .replace("{{YEARLY_AMOUNT}}", plan.yearlyEquivalentPrice())
        } ?: removeTags(text)
    }

    /**
     * A tap runs the highlight action through startAction. updateDrawState does not call super, so
     * the text keeps its own color and gets no underline. Setting linkColor and bgColor
     * transparent leaves the range looking like plain text unless other spans style it. Exceptions
     * from setSpan, such as a range past the text length, are caught and ignored.
     */
    fun setClickableSpan(spannable: Spannable, highlight: Highlight, range: HighlightRange) {
        try {
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        highlight.action?.let { startAction(it) }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.linkColor = Color.parseColor("#00FFFFFF")
                        ds.bgColor = Color.parseColor("#00FFFFFF")
                        ds.isUnderlineText = false
                    }
                }, range.start, range.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
        }
    }

    fun setHighlightFont(font: Font, spannable: Spannable, range: HighlightRange) {

        font.size?.let {
            // The size is in density-independent pixels, and toInt drops any fractional part, so
            // 14.7 becomes 14.
            spannable.setSpan(
                AbsoluteSizeSpan(it.toInt(), true),
                range.start, range.end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        font.weight?.let {
            // TypefaceSpan(Typeface) also needs API 28. It is built from the view's typeface as it
            // is when the spans are made. Older releases support only bold and italic, through
            // StyleSpan, and ignore other weights.
            if (Build.VERSION.SDK_INT >= 28) {
                val typeFace = getTypeFace(it, view)
                val span = TypefaceSpan(typeFace)
                spannable.setSpan(
                    span,
                    range.start, range.end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                val style = when(it) {
                    "bold" -> Typeface.BOLD
                    "italic" -> Typeface.ITALIC
                    else -> null
                }
                style?.let { nnStyle ->
                    spannable.setSpan(
                        StyleSpan(nnStyle),
                        range.start, range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }

    }

    fun updateText() {
        val plan = PLYViewController.getPlan(component.planVendorId)
        // introText is chosen only for a plan with an intro price or free trial, falling back to
        // text. A null result becomes an empty string.
        val text = if (plan != null && (plan.hasIntroductoryPrice() || plan.hasFreeTrial())) {
            component.introText ?: component.text
        } else {
            component.text
        } ?: ""

        val spannable = computeText(text, plan)
        applyHighlights(component, spannable)
        view.text = spannable
        // Set after the text so the label can wrap across lines.
        view.isSingleLine = false
    }
}
