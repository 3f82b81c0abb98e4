/*
 * Shows a picker with two choices, camera or gallery, and forwards the tap to
 * OnDialogImagePickerListener after the dialog closes itself. The dialog registers itself as its
 * own dismiss listener, so the listener's onDismiss fires on every dismissal, including after a
 * camera or gallery choice. Callers should not treat onDismiss as a plain cancel.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.normetix.R
import kotlinx.android.synthetic.main.dialog_image_picker.*

class DialogImagePicker(context: Context, onDialogImagePickerListener: OnDialogImagePickerListener) : Dialog(context), View.OnClickListener, DialogInterface.OnDismissListener {
    private var onDialogImagePickerListener: OnDialogImagePickerListener? = null

    interface OnDialogImagePickerListener {
        fun onCamera()
        fun onGallery()
        fun onDismiss()
    }

    init {
        try {
            this.onDialogImagePickerListener = onDialogImagePickerListener
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_image_picker)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The title stays hidden unless setTitle is called.
            tvTitle.visibility = View.GONE
            ivGallery.setOnClickListener(this)
            ivCamera.setOnClickListener(this)

            setOnDismissListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(p0: DialogInterface?) {
        // Runs for back-key and outside-touch dismissals as well as for the dismiss calls in
        // onClick.
        if (onDialogImagePickerListener != null) onDialogImagePickerListener!!.onDismiss()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivCamera -> {
                // Closes first, then tells the listener which source was picked.
                dismiss()
                if (onDialogImagePickerListener != null) onDialogImagePickerListener!!.onCamera()
            }
            R.id.ivGallery -> {
                dismiss()
                if (onDialogImagePickerListener != null) onDialogImagePickerListener!!.onGallery()
            }
        }
    }

    fun setTitle(text: String) {
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = text
    }
}
