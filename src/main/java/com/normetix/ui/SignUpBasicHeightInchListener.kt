/*
 * Stores the inch picker's value minus one in the height dialog, and logs the raw value.
 */
package com.normetix.ui

import com.shawnlin.numberpicker.NumberPicker

internal class SignUpBasicHeightInchListener(
    private val signUpBasic: SignUpBasic,
    private val dialogHeight: SignUpBasic.DialogHeight
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Picker value 1 stores 0, so inchS counts from zero while the picker counts from one.
        dialogHeight.inchS = newVal - 1
        signUpBasic.log(
            dialogHeight.javaClass.name,
            "current inch posi $newVal"
        )
    }
}
