/*
 * Handles a finished food add for MealDetailNP by hiding the keyboard, logging the total, posting
 * the foods to the server and clearing isFromDialog, then going back after 600 ms.
 */
package com.normetix.ui

import android.os.Handler
import android.widget.ImageView

import com.normetix.R
import com.normetix.tasks.AddFoodToServer

internal class MealDetailNPFirstAddFoodDone(val np: MealDetailNP) : Function1<Long?, Unit> {
    override fun invoke(it: Long?) {
        np.mgr!!.hideSoftInputFromWindow(np.view!!.findViewById<ImageView>(R.id.ivBack)!!.windowToken, 0)
        np.log(
            np::class.java.name, "category added total : $it"
        )
        AddFoodToServer(np.activity!!).addDataToServer("foods/add/multiple")
        np.isFromDialog = false
        // The delayed back step does nothing if the activity has detached by then.
        Handler().postDelayed(MealDetailNPFirstAddFoodDoneBack(this), 600)
    }
}
