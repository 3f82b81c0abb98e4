package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.normetix.R
import java.lang.ref.WeakReference

class FoodDialogProgress(context: Context) : Dialog(context) {
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.food_update_loader)
            // The back button closes the loader, but touches outside it do not.
            setCancelable(true)
            setCanceledOnTouchOutside(false)
            // A transparent window background lets only the layout's own shape show.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        var fooddialogProgress: FoodDialogProgress? = null
        private var ownerContext: WeakReference<Context>? = null

        // Reuses the shared dialog once it has been created
        fun getInstance(context: Context): FoodDialogProgress {
            // Calls with the same context get that same dialog; a new context gets a new dialog.
            if (fooddialogProgress == null || ownerContext?.get() !== context) {
                fooddialogProgress = FoodDialogProgress(context)
                ownerContext = WeakReference(context)
            }
            return fooddialogProgress!!
        }
    }
}
