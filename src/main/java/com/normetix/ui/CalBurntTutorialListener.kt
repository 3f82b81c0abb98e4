/*
 * Wires the button inside the calories-burnt showcase overlay so one tap closes the tutorial and
 * opens WorkoutDashboard on top of Home. Every field it reads or writes (showcase view, bundle,
 * fragment, selected date) belongs to the Home passed in.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.normetix.R

import me.toptas.fancyshowcase.listener.OnViewInflateListener

class CalBurntTutorialListener(private val home: Home) :OnViewInflateListener {
    override fun onViewInflated(view: View) {
        val btnText = view.findViewById<View>(R.id.btnText)
        btnText.setOnClickListener {
            with(home) {
                // hide() must run before the field is cleared, since the !! read needs the live
                // reference.
                fancyShowCaseViewForCalBurnt!!.hide()
                fancyShowCaseViewForCalBurnt = null

                requireView().findViewById<LinearLayout>(R.id.llWorkout).setOnClickListener(null)

                bundle = Bundle()
                fragment = WorkoutDashboard()
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(home, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "WorkoutDashboard")
            }
        }
    }
}
