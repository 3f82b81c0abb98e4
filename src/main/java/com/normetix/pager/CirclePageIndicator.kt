/*
 * Draws a row of outlined circles, one per page of the attached ViewPager's adapter, with a filled
 * circle over the current page. setViewPager makes this view the pager's page-change listener and
 * reads the pager's current item. After that, onPageSelected moves the filled circle and redraws
 * it. All three page callbacks are also passed on to the listener set by setOnPageChangeListener,
 * if there is one. onMeasure and onDraw both size the row from pageCount, while the radius and
 * colours are read once from XML in init.
 */
package com.normetix.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.normetix.R

/**
 * One circle per page of the bound ViewPager, the current page's filled. It listens to the pager
 * itself and passes the page events on to the listener given by setOnPageChangeListener.
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0
    private val radius: Float
    private val paintFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator)
        // The default radius is 3 dp in pixels, so a display density of 2 gives 6 px.
        radius = ta.getDimension(R.styleable.CirclePageIndicator_cpi_radius, 3 * resources.displayMetrics.density)
        paintFill.style = Paint.Style.FILL
        paintFill.color = ta.getColor(R.styleable.CirclePageIndicator_cpi_fillColor, Color.WHITE)
        paintStroke.style = Paint.Style.STROKE
        // The outline is one dp wide whatever radius is used.
        paintStroke.strokeWidth = resources.displayMetrics.density
        paintStroke.color = ta.getColor(R.styleable.CirclePageIndicator_cpi_strokeColor, Color.WHITE)
        ta.recycle()
    }

    fun setViewPager(view: ViewPager) {
        // The indicator first detaches from any earlier pager, then removes itself before adding,
        // so a pager never holds this listener twice.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = view
        view.removeOnPageChangeListener(this)
        view.addOnPageChangeListener(this)
        currentPage = view.currentItem
        // requestLayout is needed because the new adapter's page count changes the width that
        // onMeasure asks for.
        requestLayout()
        invalidate()
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.listener = listener
    }

    /**
     * This is 0 with no pager or no adapter, and then nothing is drawn.
     */
    private fun pageCount(): Int = viewPager?.adapter?.count ?: 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) {
            return
        }
        // circles 3 radii apart, the row centred
        val step = 3 * radius
        // For example, radius 6 and 4 pages give a step of 18 and rowWidth = 12 + 3 × 18 = 66.
        val rowWidth = 2 * radius + (count - 1) * step
        // This is the centre of the first circle: the left edge of the centred row plus one
        // radius. With width 100 and no padding, it is (100 − 66) / 2 + 6 = 23.
        val left = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2 + radius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(left + i * step, cy, radius, paintStroke)
        }
        // Clamped to the last dot, so a currentPage past a shrunk page count still draws inside
        // the row.
        canvas.drawCircle(left + currentPage.coerceAtMost(count - 1) * step, cy, radius, paintFill)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        // Same width as rowWidth in onDraw. The +1 makes up for truncating the float to Int.
        val w = paddingLeft + paddingRight + if (count > 0) (2 * radius + (count - 1) * 3 * radius + 1).toInt() else 0
        val h = paddingTop + paddingBottom + (2 * radius + 1).toInt()
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        // Only a selection moves the filled circle, and scroll offsets do not redraw it.
        currentPage = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
