package com.normetix.pager

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A Scroller that stretches every scroll's duration by a fixed factor, so pages slide more slowly.
 */
class ScrollerCustomDuration(context: Context, interpolator: Interpolator) :
    Scroller(context, interpolator) {

    private val scrollFactor = 2.0

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, (duration * scrollFactor).toInt())
    }
}
