/*
 * Handles a finished food add by hiding the keyboard, logging the total, posting the foods to the
 * server and clearing isFromDialog, then going back after 600 ms.
 */
package com.normetix.ui

import android.os.Handler
import android.widget.ImageView

import com.normetix.R
import com.normetix.tasks.AddFoodToServer

internal class MealDetailManualFirstAddFoodDone(val manual: MealDetailManual) :
    Function1<Long?, Unit> {
    override fun invoke(it: Long?) {
        // Each !! needs the screen attached with its view, or this throws.
        manual.mgr!!.hideSoftInputFromWindow(manual.view!!.findViewById<ImageView>(R.id.ivBack)!!.windowToken, 0)
        manual.log(
            manual::class.java.name, "category added total : $it"
        )
        AddFoodToServer(manual.activity!!).addDataToServer("foods/add/multiple")
        manual.isFromDialog = false
        Handler().postDelayed(MealDetailManualFirstAddFoodDoneBack(this), 600)
    }
}
