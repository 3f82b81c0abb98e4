/*
 * Shows a bottom-anchored dialog for entering or editing one health-log value and its unit, and
 * reports the result to OnDialogConfirmListener with the position given at construction. The
 * caller calls setUnit, setLogAns and the text setters before showing it, because setUnit is what
 * fills the unit spinner and arrayStringAdapter. The minus and plus icons step the value by 0.5
 * through setLogAns. The confirm button sends back the tvAns text with either the spinner choice
 * or the tvUnit text.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Toast

import com.normetix.R
import com.normetix.util.Utilities
import kotlinx.android.synthetic.main.dialog_health_log_add_edit.*

class DialogHealthLogsAddEdit(context: Context, position: Int, onDialogConfirmListener: OnDialogConfirmListener) : Dialog(context), View.OnClickListener {
    // Index passed in by the caller and handed back unchanged in onYes, so the caller knows which
    // entry was edited; init replaces the -1 default.
    private var position = -1
    private var onDialogConfirmListener: OnDialogConfirmListener? = null
     // Stays null until setUnit runs; once set, the confirm handler takes the unit from it instead
     // of from tvUnit.
     var arrayStringAdapter: ArrayAdapter<String>? = null


    interface OnDialogConfirmListener {
        fun onNo()
        fun onYes(value: String, unit: String, position: Int)
    }


    init {
        // Any failure while inflating or wiring the views is only printed, which leaves the dialog
        // partly set up instead of throwing to the caller.
        try {
            this.onDialogConfirmListener = onDialogConfirmListener
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_health_log_add_edit)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setGravity(Gravity.BOTTOM)
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.position = position

            tvButton1.setOnClickListener(this)
            tvButton2.setOnClickListener(this)

            ivSubtractWeight.setOnClickListener(this)
            ivAddWeight.setOnClickListener(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvButton1 -> {
                // The keyboard is hidden with the clicked view's window token so it does not stay
                // open after the dialog goes away.
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                dismiss()
                onDialogConfirmListener?.onNo()
            }
            R.id.tvButton2 -> {
                // Only an empty field blocks confirmation and keeps the dialog open; any non-empty
                // text, even text that is not a number, is passed on.
                if (tvAns.text.isEmpty()) {
                    Toast.makeText(
                            context,
                            "Please enter valid value",
                            Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                dismiss()
                if (onDialogConfirmListener != null) {
                    val ans: String = tvAns.text.toString()
                    var eVal: String = tvUnit.text.toString()
                    // The spinner choice replaces the tvUnit text only when setUnit has built an
                    // adapter and a row is selected.
                    if (spUnit.selectedItemPosition != -1 && arrayStringAdapter != null) {
                        eVal = arrayStringAdapter!!.getItem(spUnit.selectedItemPosition)
                    }
                    onDialogConfirmListener!!.onYes(ans, eVal, position)
                }
            }
            R.id.ivSubtractWeight -> {
                // An empty field is first filled with 0.0 and the click ends there, so the first
                // press does not step the value.
                if (tvAns.text.isEmpty()) {
                    tvAns.setText(SpannableStringBuilder("0.0"))
                    return
                }
                var finalValue = 0f
                val value = Utilities.getFloat(tvAns.text.toString())
                // Floors at zero: 2.0 becomes 1.5, while 0.5 or 0.3 becomes 0.0, so the value
                // never goes negative.
                if (value > 0.5)
                    finalValue = value - 0.5f
                else finalValue = 0f
                setLogAns(SpannableStringBuilder(finalValue.toString()))
            }
            R.id.ivAddWeight -> {
                if (tvAns.text.isEmpty()) {
                    tvAns.setText(SpannableStringBuilder("0.0"))
                    return
                }
                // No upper limit is applied; for example, 1.5 becomes 2.0.
                val value = Utilities.getFloat(tvAns.text.toString()) + 0.5f
                setLogAns(SpannableStringBuilder(value.toString()))
            }
        }
    }

    fun setTitle(text: String) {
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = text
    }

    // Uses the percentage list when unit equals percentage, ignoring case, and the other list for
    // any other unit. It then selects the first entry that matches unit case-insensitively; if
    // none matches, no selection is made here.
    fun setUnit(unit: String) {
        tvUnit.text = unit
        if (unit.equals("percentage", true)) {
            val weightTypeArray = context.resources.getStringArray(R.array.healthLogUnit1)
            arrayStringAdapter = ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_spinner_dropdown_item,
                    android.R.id.text1,
                    weightTypeArray,
            )
            spUnit.adapter = arrayStringAdapter

            for (i in 0 until weightTypeArray.size) {
                if (unit.equals(weightTypeArray[i], true)) {
                    spUnit.setSelection(i)
                    break
                }
            }
        } else {
            val weightTypeArray = context.resources.getStringArray(R.array.healthLogUnit2)
            arrayStringAdapter = ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_spinner_dropdown_item,
                    android.R.id.text1,
                    weightTypeArray,
            )
            spUnit.adapter = arrayStringAdapter

            for (i in 0 until weightTypeArray.size) {
                if (unit.equals(weightTypeArray[i], true)) {
                    spUnit.setSelection(i)
                    break
                }
            }
        }
    }

    fun setNegativeButtonText(negativeBtnStr: String) {
        tvButton1.text = negativeBtnStr
    }

    fun setPositiveButtonText(positiveBtnStr: String) {
        tvButton2.text = positiveBtnStr
    }

    // Replaces the value and moves the cursor to the end, so further typing appends to the number.
    fun setLogAns(logAns: Editable) {
        tvAns.text = logAns
        tvAns.setSelection(tvAns.text.length)
    }

}
