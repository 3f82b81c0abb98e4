/*
 * Builds a RoundTextView from an attribute set giving corner radius, fill and stroke, and checks
 * the GradientDrawable used as its background. The radius is given as 8dp, so it is compared in
 * pixels as 8 times the display density. After the delegate changes the fill colour, the
 * background is read again and checked for the new colour and the unchanged radius.
 */
package com.normetix.roundview

import android.graphics.drawable.GradientDrawable
import com.normetix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoundTextViewTest {

    @Test
    fun backgroundComesFromXmlAttributesAndDelegateColour() {
        val context = RuntimeEnvironment.getApplication()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rv_cornerRadius, "8dp")
            .addAttribute(R.attr.rv_backgroundColor, "#ff112233")
            .addAttribute(R.attr.rv_strokeWidth, "1dp")
            .addAttribute(R.attr.rv_strokeColor, "#ff445566")
            .build()
        val view = RoundTextView(context, attrs)

        val bg = view.background as GradientDrawable
        // cornerRadius is measured in pixels. At density 1.0 it is 8, and at density 2.0 it is 16.
        assertEquals(8 * context.resources.displayMetrics.density, bg.cornerRadius, 0.01f)
        assertEquals(0xff112233.toInt(), bg.color!!.defaultColor)

        // the gender buttons switch colour through the delegate; the corners stay
        view.delegate.setBackgroundColor(0xffabcdef.toInt())
        val changed = view.background as GradientDrawable
        assertEquals(0xffabcdef.toInt(), changed.color!!.defaultColor)
        assertEquals(8 * context.resources.displayMetrics.density, changed.cornerRadius, 0.01f)
    }
}
