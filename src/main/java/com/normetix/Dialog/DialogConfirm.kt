/*
 * Shows a yes/no confirmation dialog. The title starts hidden, the message is shown, and the
 * second button is labelled with actionYes. Both buttons route through onClick, which dismisses
 * the dialog and then calls onNo or onYes. Exceptions during setup are printed and swallowed.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.normetix.R
import com.normetix.roundview.RoundTextView

class DialogConfirm(context: Context, message: String, onDialogConfirmListener: OnDialogConfirmListener, actionYes: String) : Dialog(context), View.OnClickListener {
    /**
     * This nullable copy of the listener is checked in onClick before each callback.
     */
    private var onDialogConfirmListener: OnDialogConfirmListener? = onDialogConfirmListener

    init {

        try {

            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_confirm)

            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The title starts GONE, so a title appears only if setTitle is called after
            // construction.
            findViewById<RoundTextView>(R.id.tvTitle).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tvMessage).setText(message)
            findViewById<RoundTextView>(R.id.tvButton1).setOnClickListener(this)
            findViewById<RoundTextView>(R.id.tvButton2).setOnClickListener(this)
            // Only the second button's label comes from the caller; the first button keeps its
            // layout text.
            findViewById<RoundTextView>(R.id.tvButton2).setText(actionYes)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTitle(text: String) {
        findViewById<RoundTextView>(R.id.tvTitle).setVisibility(View.VISIBLE)
        findViewById<RoundTextView>(R.id.tvTitle).setText(text)
    }

    /**
     * tvButton1 maps to onNo and tvButton2 to onYes, and any other view id is ignored. The dialog
     * is always dismissed before the listener runs.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvButton1 -> {
                dismiss()
                if (onDialogConfirmListener != null) {
                    onDialogConfirmListener!!.onNo()
                }
            }
            R.id.tvButton2 -> {
                dismiss()
                if (onDialogConfirmListener != null) {
                    onDialogConfirmListener!!.onYes()
                }
            }
        }
    }

    interface OnDialogConfirmListener {
        fun onYes()

        fun onNo()
    }
}
