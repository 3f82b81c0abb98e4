/*
 * Stores the feet picker's value minus one in the height dialog, so picker value 6 stores 5.
 */
package com.normetix.ui

import com.shawnlin.numberpicker.NumberPicker

internal class SignUpBasicHeightFeetListener(
    private val dialogHeight: SignUpBasic.DialogHeight
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        dialogHeight.feetS = newVal - 1
    }
}
