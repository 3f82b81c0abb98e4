package com.normetix.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView with a rounded background taken from the rv_* XML attributes.
 */
class RoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    val delegate = RoundViewDelegate(this, context, attrs)
}
