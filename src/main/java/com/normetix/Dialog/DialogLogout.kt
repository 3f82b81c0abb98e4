/*
 * Shows a message dialog with a single OK button that the user must press to leave, and calls
 * OnDialogListener.onOk after closing. It reuses the dialog_ok layout and hides the title when the
 * title is empty.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.normetix.R
import kotlinx.android.synthetic.main.dialog_ok.*

class DialogLogout(context: Context, title: String, message: String, onDialogListener: OnDialogListener) : Dialog(context), View.OnClickListener {
    private var onDialogListener: OnDialogListener? = null

    interface OnDialogListener {
        fun onOk()
    }

    init {
        try {
            this.onDialogListener = onDialogListener
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_ok)
            // Neither an outside touch nor the back key closes it, so tvOk is the only way for the
            // user to dismiss it.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            if (TextUtils.isEmpty(title)) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = "" + title
            }
            tvMessage.text = "" + message
            // Lets a long message scroll inside the text view instead of growing the dialog.
            tvMessage.movementMethod = ScrollingMovementMethod()
            tvOk.setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvOk -> {
                dismiss()
                if (onDialogListener != null) onDialogListener!!.onOk()
            }
        }
    }
}
