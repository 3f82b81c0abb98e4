/*
 * Shows a goal-completion dialog filled from constructor arguments: message, description, title, a
 * logo and a background resource. The first button dismisses the dialog and reports onDismiss. The
 * second dismisses it, hides both buttons and passes llLayout with the stored goal type to
 * onShare, so the listener decides what to do with that view.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.normetix.R
import com.normetix.roundview.RoundTextView

class DialogGoalComplete(context: Context, message: String,bannerImg: Int,logo: Int,title: String,description: String,type: String, onDialogConfirmListener: OnDialogConfirmListener) : Dialog(context), View.OnClickListener {
    private var onDialogConfirmListener: OnDialogConfirmListener? = onDialogConfirmListener
    /**
     * The type argument is kept so onClick can pass it to onShare.
     */
    private var goalType=type
    init {

        try {

            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_goal_complete)

            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            findViewById<TextView>(R.id.tvMessage).setText(message)
            findViewById<TextView>(R.id.tvDescription).setText(description)
            findViewById<TextView>(R.id.tvTitle).setText(title)
            // Both logo and bannerImg are used as drawable resource ids, for the image view and
            // the layout background.
            findViewById<ImageView>(R.id.ivLogo).setImageResource(logo)
            findViewById<RelativeLayout>(R.id.rlBg).setBackgroundResource(bannerImg)
            findViewById<RoundTextView>(R.id.tvButton1).setOnClickListener(this)
            findViewById<RoundTextView>(R.id.tvButton2).setOnClickListener(this)
            // Both buttons are forced visible on construction; only the share path hides them
            // later.
            findViewById<RoundTextView>(R.id.tvButton1).visibility = View.VISIBLE
            findViewById<RoundTextView>(R.id.tvButton2).visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvButton1 -> {
                dismiss()
                if (onDialogConfirmListener != null) {
                    onDialogConfirmListener!!.onDismiss()
                }
            }
            R.id.tvButton2 -> {
                dismiss()
                // llLayout is looked up after dismissal. If it is null, no buttons are hidden and
                // onShare is never called.
                val llLayout = findViewById<View>(R.id.llLayout)
                if (llLayout != null) {
                    // Hide the buttons so they don't appear in the shared layout
                    findViewById<RoundTextView>(R.id.tvButton1).visibility = View.GONE
                    findViewById<RoundTextView>(R.id.tvButton2).visibility = View.GONE
                    // The buttons stay GONE afterwards, so a later show() of this same dialog has
                    // no buttons.
                    if (onDialogConfirmListener != null) {
                        onDialogConfirmListener!!.onShare(llLayout,goalType)
                    }
                }
            }
        }
    }

    /**
     * The listener receives the share view with buttons already hidden, plus the goal type string.
     */
    interface OnDialogConfirmListener {
        fun onDismiss()

        fun onShare(llLayout: View, goalType: String)
    }
}
