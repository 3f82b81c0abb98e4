package com.normetix.roundview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.normetix.R

/**
 * Gives a view a rounded background: corner radius, background colour and stroke come from the
 * rv_* XML attributes (RoundView styleable). A colour set later rebuilds the background.
 */
class RoundViewDelegate(private val view: View, context: Context, attrs: AttributeSet?) {
    private var backgroundColor: Int
    private val cornerRadius: Int
    private val strokeWidth: Int
    private val strokeColor: Int

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, 0)
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0)
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0)
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, 0)
        ta.recycle()
        setBgSelector()
    }

    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        setBgSelector()
    }

    private fun setBgSelector() {
        val bg = GradientDrawable()
        bg.setColor(backgroundColor)
        bg.cornerRadius = cornerRadius.toFloat()
        bg.setStroke(strokeWidth, strokeColor)
        view.background = bg
    }

    /**
     * Corner radius in pixels, for views that also clip their content.
     */
    fun getCornerRadius(): Int = cornerRadius
}
