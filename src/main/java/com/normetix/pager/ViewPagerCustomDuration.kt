/*
 * Replaces ViewPager's private scroller with a ScrollerCustomDuration at construction by reading
 * and writing the superclass's hidden fields through reflection. If any lookup or assignment
 * throws, the exception is caught and ViewPager keeps its own scroller.
 */
package com.normetix.pager

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.viewpager.widget.ViewPager

class ViewPagerCustomDuration : ViewPager {

    private var mScroller: ScrollerCustomDuration? = null

    /**
     * With no primary constructor, this block runs after the super call in each secondary
     * constructor, so context is already available.
     */
    init {
        postInitViewPager()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Swaps ViewPager's private scroller for one with a custom scroll duration
    private fun postInitViewPager() {
        try {
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true
            // sInterpolator is static, so it is read below with a null receiver.
            val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolator.isAccessible = true

            // Passes ViewPager's own easing curve to the new scroller.
            mScroller = ScrollerCustomDuration(context,
                    interpolator.get(null) as Interpolator)
            scroller.set(this, mScroller)
        } catch (e: Exception) {
        }

    }
}
