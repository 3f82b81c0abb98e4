/*
 * Hides the keyboard, logs the total, posts the foods to the server and goes back after 600 ms;
 * unlike the first variant, it leaves isFromDialog untouched.
 */
package com.normetix.ui

import android.os.Handler
import android.widget.ImageView

import com.normetix.R
import com.normetix.tasks.AddFoodToServer

internal class MealDetailManualSecondAddFoodDone(val manual: MealDetailManual) :
    Function1<Long?, Unit> {
    override fun invoke(it: Long?) {
        manual.mgr!!.hideSoftInputFromWindow(manual.view!!.findViewById<ImageView>(R.id.ivBack)!!.windowToken, 0)
        manual.log(
            manual::class.java.name, "category added total : $it"
        )
        AddFoodToServer(manual.activity!!).addDataToServer("foods/add/multiple")
        // Handler() binds to the calling thread's Looper, so this must run on one.
        Handler().postDelayed(MealDetailManualSecondAddFoodDoneBack(this), 600)
    }
}
