/*
 * Shows a promo code entry dialog with an optional title. Apply accepts six or more characters,
 * dismisses the dialog and hands the text to the callback. Cancel only dismisses. Any exception
 * during setup is printed and swallowed, which can leave the dialog partly wired.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.normetix.R

class DialogApplyPromocode(context: Context, title: String, dialogApplyPromocodeInterface: DialogApplyPromocodeInterface) : Dialog(context) {
    val dialogApplyPromocodeInterface: DialogApplyPromocodeInterface = dialogApplyPromocodeInterface

    init {

        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setContentView(R.layout.dialog_payment)

            setCanceledOnTouchOutside(false)
            // The transparent window background lets the layout's own shape show through, and the
            // window spans full width while its height wraps the content.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setCanceledOnTouchOutside(false)

            // TextUtils.isEmpty counts an empty title as absent, so tvTitle is set to GONE and
            // takes no space instead of showing a blank line.
            if (TextUtils.isEmpty(title)) {
                findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitle).text = title
            }
            findViewById<Button>(R.id.btnApply).setOnClickListener(View.OnClickListener {

                // Empty input and input under six characters get the same toast. For example,
                // "ABC" (3) is rejected, while "ABCDEFG" (7) passes because only the lower bound
                // is checked.
                if (findViewById<EditText>(R.id.etPromoCode).text.length == 0) {
                    Toast.makeText(context,"Enter valid promocode. Promocode should be 6 characters",Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                } else if (findViewById<EditText>(R.id.etPromoCode).text.length < 6) {
                    Toast.makeText(context,"Enter valid promocode. Promocode should be 6 characters",Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }

                // The dialog is dismissed first, and the code is read from the EditText only after
                // dismiss() returns.
                dismiss()
                if (dialogApplyPromocodeInterface != null) {
                    dialogApplyPromocodeInterface!!.onApplyClicked(findViewById<EditText>(R.id.etPromoCode).text.toString())
                }
            })
            findViewById<Button>(R.id.btnCancel).setOnClickListener(View.OnClickListener
            {
                dismiss()
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface DialogApplyPromocodeInterface {
        fun onApplyClicked(promocode: String)
    }


}
