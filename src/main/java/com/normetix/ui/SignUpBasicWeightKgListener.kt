/*
 * Stores the kilogram picker's value minus one in the weight dialog, so value 70 stores 69.
 */
package com.normetix.ui

import com.shawnlin.numberpicker.NumberPicker

internal class SignUpBasicWeightKgListener(
    private val dialogWeight: SignUpBasic.DialogWeight
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        dialogWeight.kgS = newVal - 1
    }
}
