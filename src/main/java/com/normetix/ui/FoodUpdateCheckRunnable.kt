/*
 * Runnable that acts on a status string. For "Loading" it shows a new FoodDialogProgress and
 * dismisses it five seconds later. Any other value shows a success toast and shows, then
 * dismisses, a fresh dialog. Context must be non-null, because both branches force-unwrap it.
 */
package com.normetix.ui

import android.content.Context
import android.os.Handler
import android.widget.Toast

import com.normetix.Dialog.FoodDialogProgress

class FoodUpdateCheckRunnable(private val s: String, private val context: Context?) :Runnable {
    override fun run() {
        if (s == "Loading") {

            val sdd = FoodDialogProgress(context!!)
            if (sdd.isShowing) {
                sdd.dismiss()

            } else {
                sdd.show()
            }
            // Handler() binds to the calling thread's Looper, so run must be called on a thread
            // that has one, such as the main thread.
            Handler().postDelayed(
                {
                    sdd.dismiss()
                },
                5000
            )
        } else {
            Toast.makeText(
                context!!,
                "Food updated successfully",
                Toast.LENGTH_SHORT
            ).show()
            val sdd = FoodDialogProgress(context)
            if (sdd.isShowing) {
                sdd.dismiss()

            } else {
                sdd.show()
            }
            sdd.dismiss()
        }
    }
}
