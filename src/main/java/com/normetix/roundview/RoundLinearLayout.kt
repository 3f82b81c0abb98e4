package com.normetix.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout with a rounded background taken from the rv_* XML attributes.
 */
class RoundLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val delegate = RoundViewDelegate(this, context, attrs)
}
