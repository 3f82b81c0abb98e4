package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.normetix.R

class DialogProgress(context: Context) : Dialog(context) {
    companion object {
        var dialogProgress: DialogProgress? = null
        /**
         * Returns one shared dialog. A new instance is made when a call passes a different context
         * from the one the current instance was built with.
         */
        fun getInstance(context: Context): DialogProgress {
            if (dialogProgress == null || (dialogProgress!!.context as? ContextWrapper)?.baseContext !== context) {
                dialogProgress = DialogProgress(context)
            }
            return dialogProgress!!
        }
    }
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.progress_loader)
            setCancelable(true)
            // Back closes it, but taps outside do not.
            setCanceledOnTouchOutside(false)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
