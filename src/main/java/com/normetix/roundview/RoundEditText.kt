package com.normetix.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * EditText with a rounded background taken from the rv_* XML attributes.
 */
class RoundEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {
    private val delegate = RoundViewDelegate(this, context, attrs)
}
