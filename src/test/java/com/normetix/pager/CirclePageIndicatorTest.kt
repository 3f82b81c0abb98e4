/*
 * Checks that CirclePageIndicator follows its ViewPager. A listener set on the indicator receives
 * the pager's page changes. Drawing produces one outline per page plus a filled circle over the
 * current page. The pager uses a bare three-page adapter, and Robolectric's canvas shadow records
 * every circle drawn together with its paint.
 */
package com.normetix.pager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CirclePageIndicatorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun pager(pages: Int) = ViewPager(context).apply {
        adapter = object : PagerAdapter() {
            override fun getCount() = pages
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
                container.removeView(obj as View)
        }
    }

    @Test
    fun fillsTheCircleOfThePagerCurrentPage() {
        val viewPager = pager(3)
        val indicator = CirclePageIndicator(context)
        val selected = ArrayList<Int>()
        // The pager is attached before the listener is set. The test then checks that selecting
        // page 2 reaches that listener exactly once.
        indicator.setViewPager(viewPager)
        indicator.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selected.add(position)
            }
        })

        // Moving from page 0 to page 2 fires a single onPageSelected call with 2.
        viewPager.currentItem = 2

        assertEquals(listOf(2), selected)
        // Measuring and laying out the view at 300 by 30 pixels gives draw an area in which to
        // place the circles.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY))
        indicator.layout(0, 0, 300, 30)
        val canvas = Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888))
        indicator.draw(canvas)

        val circles = (0 until shadowOf(canvas).circlePaintHistoryCount).map { shadowOf(canvas).getDrawnCircle(it) }
        // Paint style separates the two kinds: stroked circles are the page outlines, and the
        // filled circle marks the current page.
        val outlines = circles.filter { it.paint.style == Paint.Style.STROKE }
        val filled = circles.filter { it.paint.style == Paint.Style.FILL }
        assertEquals(3, outlines.size)
        assertEquals(1, filled.size)
        // The filled circle is centred on the third outline drawn, which is page index 2, within
        // 0.01 pixels.
        assertEquals(outlines[2].centerX, filled[0].centerX, 0.01f)
    }
}
