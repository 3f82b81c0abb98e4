/*
 * Handles the button on the steps showcase. It hides that showcase, clears its field and removes
 * the click listener from the rvSmartTracker row. It then adds a GoogleFitAnalysis fragment over
 * Home's container, with the selected date as its argument and Home as its target.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.normetix.R

class StepsTutorialClickListener(private val listener: StepsTutorialListener):View.OnClickListener {
    override fun onClick(view: View?) {
        listener.home.apply {
            fancyShowCaseViewForSteps!!.hide()
            fancyShowCaseViewForSteps = null
            this.view!!.findViewById<RelativeLayout>(R.id.rvSmartTracker).setOnClickListener(null)

            // bundle and fragment are Home's fields, overwritten each time.
            bundle = Bundle()
            fragment = GoogleFitAnalysis()
            fragment!!.setTargetFragment(this, 9090)
            bundle!!.putString("selected_date", selectedDate)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "GoogleFitAnalysis")
        }
    }

}
