/*
 * Wires the btnText button inside the steps showcase view. A click closes and forgets the overlay
 * and detaches the smart-tracker layout's listener. It then opens GoogleFitAnalysis for the
 * selected date on top of Home2.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.normetix.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class StepsTutorialListener(private val home: Home2) : OnViewInflateListener {

    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                home.fancyShowCaseViewForSteps!!.hide()
                // Nulling the field drops Home2's reference to the dismissed showcase.
                home.fancyShowCaseViewForSteps = null
                val smartTracker: RelativeLayout =
                    home.requireView().findViewById(R.id.rvSmartTracker)
                smartTracker.setOnClickListener(null)
                home.bundle = Bundle()
                home.fragment = GoogleFitAnalysis()
                // Request code 9090 with Home2 as target lets GoogleFitAnalysis return a result to
                // it.
                home.fragment!!.setTargetFragment(home, 9090)

                // Only the date is passed; unlike the water flow, no "type" key is set.
                home.bundle!!.putString(
                    "selected_date",
                    home.selectedDate
                )
                home.fragment!!.arguments = home.bundle
                home.addFragmentWithoutRemove(
                    R.id.container,
                    home.fragment!!,
                    "GoogleFitAnalysis"
                )
            }
        })
    }
}
