/*
 * Shows an informational dialog with a title and a message. It also serves as a forced logout
 * prompt when the message equals the user_info_missing string. In that case the button reads
 * Logout, and pressing it clears the stored session user and restarts StartActivity in a fresh
 * task. For any other message, the button only closes the dialog.
 */
package com.normetix.Dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.normetix.R
import com.normetix.StartActivity
import com.normetix.util.AppSession
import kotlinx.android.synthetic.main.dialog_ok.*

class DialogOK(context: Context, title: String, message: String) : Dialog(context) {
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_ok)
            // Outside touches do not close it, but setCancelable is not called, so the back key
            // still can, and in that case no logout happens.
            setCanceledOnTouchOutside(false)
            getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setCanceledOnTouchOutside(false)

            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE)
            } else {
                tvTitle.setVisibility(View.VISIBLE)
                tvTitle.setText("" + title)
            }
            tvMessage.setText("" + message)
            tvMessage.setMovementMethod(ScrollingMovementMethod())
            // The check compares the full text exactly, so a message that only contains that
            // string does not trigger the logout path.
            if (message == context.resources.getString(R.string.user_info_missing)) {
                tvOk.setText("Logout")
            }

            tvOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    if (message == context.resources.getString(R.string.user_info_missing)) {
                        // The user is cleared before StartActivity is launched with the isLogout
                        // extra and the CLEAR_TASK and NEW_TASK flags, which leaves that activity
                        // alone in the new task. The context must be an Activity here, because it
                        // is cast and finished after the launch.
                        AppSession.getInstance(context).user = null
                        context.startActivity(
                                Intent(
                                        context,
                                        StartActivity::class.java
                                ).putExtra("isLogout", true)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                        (context as Activity).finish()
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
