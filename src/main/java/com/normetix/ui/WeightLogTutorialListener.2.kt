/*
 * Wires the btnText button inside the weight-log showcase view. A click closes and forgets the
 * overlay and clears the click listener on the llWaterDrink layout. It then opens WeightDashboard
 * with the selected date on top of Home2.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.normetix.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class WeightLogTutorialListener(private val home: Home2) : OnViewInflateListener {

    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                home.fancyShowCaseViewForWeightLog!!.hide()
                // Nulling the field drops Home2's reference to the dismissed showcase.
                home.fancyShowCaseViewForWeightLog = null
                val weightLog: LinearLayout =
                        home.requireView().findViewById(R.id.llWaterDrink)
                weightLog.setOnClickListener(null)
                home.bundle = Bundle()
                home.bundle!!.putString(
                    "selected_date",
                    home.selectedDate
                )
                // The bundle is filled before the fragment exists, then attached as its arguments.
                home.fragment = WeightDashboard()
                // Home2 is the target under request code 9090 so WeightDashboard can report back.
                home.fragment!!.setTargetFragment(home, 9090)
                home.fragment!!.arguments = home.bundle
                home.addFragmentWithoutRemove(
                    R.id.container,
                    home.fragment!!,
                    "WeightDashboard"
                )
            }
        })
    }
}
