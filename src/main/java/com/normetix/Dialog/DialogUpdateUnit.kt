/*
 * Shows a unit value in a label and asks for a quantity in etQuantity. Results go through this
 * file's own nested OnDialogStepsGoalSetListener, which is a separate type from the one in
 * DialogStepsGoalSet despite the shared name. Confirm requires a non-empty field and passes its
 * trimmed text to onConfirm; Cancel calls onCancel. Both buttons dismiss the dialog first.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.normetix.R
import com.normetix.roundview.RoundTextView

class DialogUpdateUnit(
    context: Context,
    unitValue: String,
    private val onDialogStepsGoalSetListener: OnDialogStepsGoalSetListener
) : Dialog(context), View.OnClickListener {
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_unit_update)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // The unit value is only displayed here; etQuantity is a different view and starts as
            // the layout defines it.
            val spannableString = SpannableStringBuilder(unitValue)
            val tvUnitValue = findViewById<TextView>(R.id.tvUnitValue)
            tvUnitValue.text = spannableString
            (findViewById<View>(R.id.tvCancel) as RoundTextView).setOnClickListener(this)
            ((findViewById<View>(R.id.tvConfirm) as RoundTextView)).setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvConfirm -> {
                val editText = findViewById<EditText>(R.id.etQuantity)
                // The emptiness test runs on the untrimmed text, so input made only of spaces
                // passes and onConfirm receives an empty string. An empty field shows a toast and
                // keeps the dialog open.
                if (editText.text.isEmpty()) {
                    Toast.makeText(
                        context, "Please enter quantity"
                        , Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }
                dismiss()
                onDialogStepsGoalSetListener.onConfirm((findViewById<View>(R.id.etQuantity) as EditText).text.toString().trim())
            }
            R.id.tvCancel -> {
                dismiss()
                onDialogStepsGoalSetListener.onCancel()
            }
            else -> {
            }
        }
    }

    //Listener Interface
    interface OnDialogStepsGoalSetListener {
        fun onConfirm(value: String)
        fun onCancel()
    }
}
