/*
 * Displays a title, a subtitle and a list of messages, inflating one validation_view row per
 * message into llValidation. The only control is tvOk, which dismisses the dialog; nothing is
 * reported back to the caller.
 */
package com.normetix.Dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.normetix.R
import com.normetix.roundview.RoundTextView

/**
 * Shows a title, a subtitle and one row per validation message.
 */
class DialogValidation(
    context: Context,
    title: String,
    subTitle: String,
    messages: ArrayList<String>?
) : Dialog(context) {
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_validation)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            (findViewById<View>(R.id.tvTitle) as RoundTextView).text = "" + title
            (findViewById<View>(R.id.tvSubTitle) as TextView)
                .text = "" + subTitle
            if (messages != null) {
                // The context must be an Activity so its inflater can be used. Any other context
                // throws ClassCastException, which the outer catch swallows, so the OK listener is
                // never set.
                val inflater = (context as Activity).layoutInflater
                for (i in messages.indices) {
                    // Inflating with attachToRoot set to false still applies llValidation's layout
                    // params, and addView then attaches each row in list order.
                    val row = inflater
                        .inflate(R.layout.validation_view, findViewById<View>(R.id.llValidation) as LinearLayout, false)
                    val textView = row.findViewById<View>(R.id.tvName) as TextView
                    textView.text = messages[i]
                    (findViewById<View>(R.id.llValidation) as LinearLayout).addView(row)
                }
            }
            ((findViewById<View>(R.id.tvOk) as RoundTextView)).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
