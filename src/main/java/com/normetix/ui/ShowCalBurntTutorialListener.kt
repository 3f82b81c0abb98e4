package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.normetix.R

import me.toptas.fancyshowcase.listener.OnViewInflateListener

class ShowCalBurntTutorialListener : OnViewInflateListener {

    lateinit var home: Home

    constructor(home: Home) {
        this.home = home
    }

    /**
     * The tutorial button closes the showcase and opens WorkoutDashboard for the selected date on
     * top of Home.
     */
    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener {
            home.fancyShowCaseViewForCalBurnt!!.hide()
            home.fancyShowCaseViewForCalBurnt = null
            // Removes llWorkout's click listener.
            home.view!!.findViewById<LinearLayout>(R.id.llWorkout).setOnClickListener(null)
            home.bundle = Bundle()
            home.fragment = WorkoutDashboard()
            home.bundle!!.putString("selected_date", home.selectedDate)
            // Home becomes the target fragment with request code 9090, the same code the
            // calorie-eaten tutorial uses.
            home.fragment!!.setTargetFragment(home, 9090)
            home.fragment!!.arguments = home.bundle
            home.addFragmentWithoutRemove(R.id.container, home.fragment!!, "WorkoutDashboard")
        }
    }
}
