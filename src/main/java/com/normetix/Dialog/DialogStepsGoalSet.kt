/*
 * Lets the user edit a steps goal in a text field prefilled with goalSteps, and reports the result
 * through OnDialogStepsGoalSetListener. Confirm checks the field and passes its trimmed text to
 * onConfirm. Cancel dismisses the dialog and calls onCancel.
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
import android.widget.Toast
import com.normetix.R
import com.normetix.roundview.RoundTextView

class DialogStepsGoalSet(
    context: Context,
    goalSteps: String,
    private val onDialogStepsGoalSetListener: OnDialogStepsGoalSetListener
) : Dialog(context), View.OnClickListener {
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_steps_update)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // The goal is wrapped in a SpannableStringBuilder because the Kotlin text property of
            // EditText takes an Editable.
            val spannableString = SpannableStringBuilder(goalSteps)
            val etSteps = findViewById<EditText>(R.id.etSteps)
            etSteps.text = spannableString
            (findViewById<View>(R.id.tvCancel) as RoundTextView).setOnClickListener(this)
            ((findViewById<View>(R.id.tvConfirm) as RoundTextView)).setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvConfirm -> {
                val editText = findViewById<EditText>(R.id.etSteps)
                // Only an empty field is rejected; it shows a toast and the dialog stays open. The
                // check uses the untrimmed text, so input made only of spaces passes and onConfirm
                // receives an empty string.
                if (editText.text.isEmpty()) {
                    Toast.makeText(
                        context, "Please enter your steps goal"
                        , Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }
                // dismiss is called before the callback, so the listener runs after the dialog has
                // been told to close.
                dismiss()
                onDialogStepsGoalSetListener.onConfirm((findViewById<View>(R.id.etSteps) as EditText).text.toString().trim())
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
