package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.normetix.R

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

        // Reuses the shared dialog once it has been created
        fun getInstance(context: Context): FoodDialogProgress {
            // Only the first caller's context is used; later calls get that same dialog.
            if (fooddialogProgress == null) {
                fooddialogProgress = FoodDialogProgress(context)
            }
            return fooddialogProgress!!
        }
    }
}
