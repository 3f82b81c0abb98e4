/*
 * Stores the gram picker's value minus one in the weight dialog, so picker value 1 stores 0.
 */
package com.normetix.ui

import com.shawnlin.numberpicker.NumberPicker

internal class SignUpBasicWeightGmListener(
    private val dialogWeight: SignUpBasic.DialogWeight
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        dialogWeight.gmS = newVal - 1
    }
}
