/*
 * Success callback given a count: it hides the soft keyboard, logs the count, calls
 * AddFoodToServer with foods/add/multiple, then presses back after 600 ms.
 */
package com.normetix.ui

import android.os.Handler
import android.widget.ImageView
import com.normetix.R
import com.normetix.tasks.AddFoodToServer

internal class MealDetailAddFood6(
    val detail: MealDetail
) : (Long) -> Unit {
    override fun invoke(l: Long) {
        // The !! here and below throw if mgr, view or activity is null.
        detail.mgr!!.hideSoftInputFromWindow(detail.view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        detail.log(detail.javaClass.name, "category added total : $l")

        AddFoodToServer(detail.activity!!).addDataToServer(
            "foods/add/multiple"
        )

        Handler().postDelayed(MealDetailAddFood6Runnable(this), 600)
    }
}
