/*
 * Labels each weight picker value with the kgListS entry at that value minus one.
 */
package com.normetix.ui

import com.shawnlin.numberpicker.NumberPicker

internal class SignUpBasicWeightFormatter(
    private val signUpBasic: SignUpBasic
) : NumberPicker.Formatter {
    override fun format(value: Int): String {
        // Value 1 shows index 0, so the picker's range must not go past the list size.
        return signUpBasic.kgListS[value - 1]
    }
}
