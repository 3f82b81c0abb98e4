/*
 * Success callback given a count: it hides the soft keyboard, logs the count, calls
 * AddFoodToServer with foods/add/multiple, clears isFromDialog, then presses back after 600 ms.
 */
package com.normetix.ui

import android.os.Handler
import android.widget.ImageView
import com.normetix.R
import com.normetix.tasks.AddFoodToServer

internal class MealDetail3AddFood3(
    val detail: MealDetail3
) : (Long) -> Unit {
    override fun invoke(l: Long) {
        // The !! here and below throw if mgr, view or activity is null.
        detail.mgr!!.hideSoftInputFromWindow(detail.view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        detail.log(detail.javaClass.name, "category added total : $l")

        AddFoodToServer(detail.activity!!).addDataToServer(
            "foods/add/multiple"
        )

        detail.isFromDialog = false
        Handler().postDelayed(MealDetail3AddFood3Runnable(this), 600)
    }
}
