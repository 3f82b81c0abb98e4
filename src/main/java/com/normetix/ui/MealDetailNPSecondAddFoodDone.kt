/*
 * For MealDetailNP, hides the keyboard, logs the total, posts the foods to the server and goes
 * back after 600 ms, leaving isFromDialog as it is.
 */
package com.normetix.ui

import android.os.Handler
import android.widget.ImageView

import com.normetix.R
import com.normetix.tasks.AddFoodToServer

internal class MealDetailNPSecondAddFoodDone(val np: MealDetailNP) : Function1<Long?, Unit> {
    override fun invoke(it: Long?) {
        // Throws if mgr, view or ivBack is null.
        np.mgr!!.hideSoftInputFromWindow(np.view!!.findViewById<ImageView>(R.id.ivBack)!!.windowToken, 0)
        np.log(
            np::class.java.name, "category added total : $it"
        )
        AddFoodToServer(np.activity!!).addDataToServer("foods/add/multiple")
        Handler().postDelayed(MealDetailNPSecondAddFoodDoneBack(this), 600)
    }
}
