/*
 * Checks, through reflection, that ViewPagerCustomDuration has placed a ScrollerCustomDuration in
 * ViewPager's private mScroller field. It also checks that this scroller stretches a requested 250
 * ms scroll to a longer one.
 */
package com.normetix.pager

import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewPagerCustomDurationTest {

    @Test
    fun pagerScrollsSlowerThanAsked() {
        val viewPager = ViewPagerCustomDuration(RuntimeEnvironment.getApplication())
        // mScroller is private to ViewPager, so it is made accessible and read through reflection.
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        val scroller = field.get(viewPager)
        assertTrue(scroller is ScrollerCustomDuration)

        (scroller as ScrollerCustomDuration).startScroll(0, 0, 100, 0, 250)
        assertTrue(scroller.duration > 250)
    }
}
