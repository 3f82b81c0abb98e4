/*
 * Shows a number picker whose positions map onto the given list of strings, and hands the chosen
 * string to OnDialogConfirmListener.onYes when tvButton is tapped. selectedValue starts as the
 * first item. It moves to userSelect when that string is in the list, and then follows every
 * picker change.
 */
package com.normetix.Dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.shawnlin.numberpicker.NumberPicker
import com.normetix.R
import com.normetix.roundview.RoundTextView

/**
 * Lets the user pick one value from the given list; onYes is called with the
 * selected value when the button is tapped.
 */
class DialogSelect
(activity: Activity, message: String, list: ArrayList<String>,
 private val onDialogConfirmListener: OnDialogConfirmListener, exValue: String, userSelect : String = "") : Dialog(activity), View.OnClickListener {
    // The list must not be empty: list[0] throws before init runs, outside its try block.
    private var selectedValue: String = list[0]
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_single_selector)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(true)
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val picker = findViewById<NumberPicker>(R.id.picker)
            picker.maxValue = list.size
            (findViewById<View>(R.id.tvTitle) as RoundTextView).text = message
            // Picker values are 1-based, list indexes are 0-based
            picker.formatter = object : NumberPicker.Formatter {
                override fun format(value: Int): String {
                    // Each label is the list item plus a space and exValue; with list ["5", "10"]
                    // and exValue "km", picker value 2 shows "10 km".
                    return list[value - 1] + " $exValue"
                }
            }
            // An empty or unknown userSelect leaves the picker value unchanged and selectedValue
            // at the first item. Example: list ["a","b","c"] with userSelect "b" sets picker value
            // 2 and selectedValue "b".
            if(userSelect.isNotEmpty() && list.contains(userSelect)) {
                picker.value = list.indexOf(userSelect) + 1
                Log.e(this.javaClass.name, "selected value : $userSelect and index : ${list.indexOf(userSelect)}")
                selectedValue = list[list.indexOf(userSelect)]
            }
            picker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(numberPicker: NumberPicker, oldVal: Int, newVal: Int) {
                    // Only picker changes update selectedValue, so tapping the button without
                    // scrolling returns the initial value.
                    selectedValue = list[newVal - 1]
                }
            })
            ((findViewById<View>(R.id.tvButton) as RoundTextView)).setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvButton -> {
                dismiss()
                onDialogConfirmListener.onYes(selectedValue)
            }
            else -> {
            }
        }
    }

    //Listener Interface
    interface OnDialogConfirmListener {
        fun onYes(date: String?)
    }
}
