/*
 * Shows food-save feedback through Home's application context. When s is "Loading", it shows a
 * FoodDialogProgress and dismisses it after four seconds. Any other s shows and dismisses a new
 * dialog at once, then toasts that the food was added.
 */
package com.normetix.ui

import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.normetix.Dialog.FoodDialogProgress

class UpdaingFoodCheckRunnable : Runnable {

    var s = ""

    constructor(s: String) {
        this.s = s
    }

    override fun run() {
        val applicationContext = Home.applicationContext()

        if (s == "Loading") {
            val progressDialog = FoodDialogProgress(applicationContext!!)
            if (!progressDialog.isShowing) progressDialog.show()
            Log.i("updaingFoodCheck", "updaingFoodCheck Loaded >> $s")

            // Handler() binds to the calling thread's Looper, so run() needs a thread that has
            // one, such as the main thread.
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    progressDialog.dismiss()
                }
            }, 4000)

        } else {
            val progressDialog = FoodDialogProgress(applicationContext!!)
            if (progressDialog.isShowing) progressDialog.dismiss()
            else progressDialog.show()
            progressDialog.dismiss()

            Toast.makeText(applicationContext, "Food added successfully", Toast.LENGTH_SHORT).show()
        }
    }

}
