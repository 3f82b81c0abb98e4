/*
 * Cuts the image to a rounded rectangle using the delegate's corner radius before ImageView draws
 * it. The delegate also sets the matching rounded background.
 */
package com.normetix.roundview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose background and image are both cut to the rv_cornerRadius corners.
 */
class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    private val delegate = RoundViewDelegate(this, context, attrs)
    private val clip = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        val radius = delegate.getCornerRadius().toFloat()
        // A radius of 0 applies no clip, so the view draws like a plain ImageView.
        if (radius > 0) {
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            // The path and rect are reused each frame. reset drops the previous shape, whose size
            // may have changed.
            clip.reset()
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW)
            canvas.clipPath(clip)
        }
        super.onDraw(canvas)
    }
}
