/*
 * Handles the button on the weight-log showcase. It hides that showcase, clears its field and
 * removes the click listener from the llWaterDrink row. It then adds a WeightDashboard fragment
 * over Home's container, with the selected date as its argument and Home as its target.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.normetix.R

class WeightLogTutorialClickListener(private val listener: WeightLogTutorialListener):View.OnClickListener {
    override fun onClick(view: View?) {
        listener.home.apply {
            fancyShowCaseViewForWeightLog!!.hide()
            fancyShowCaseViewForWeightLog = null
            this.view!!.findViewById<LinearLayout>(R.id.llWaterDrink).setOnClickListener(null)

            // bundle and fragment are Home's shared fields, replaced on each click.
            bundle = Bundle()
            bundle!!.putString("selected_date", selectedDate)
            fragment = com.normetix.ui.WeightDashboard()
            fragment!!.setTargetFragment(this, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "WeightDashboard")
        }
    }
}
