package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.normetix.R

import me.toptas.fancyshowcase.listener.OnViewInflateListener

class ShowCalEatenTutorialListener : OnViewInflateListener {

    lateinit var home: Home

    constructor(home: Home) {
        this.home = home
    }

    /**
     * The tutorial button closes the showcase and opens Dashboard on top of Home, passing type
     * and selected_date.
     */
    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener {
            home.fancyShowCaseViewForCalEaten!!.hide()
            home.fancyShowCaseViewForCalEaten = null
            // Removes llCalorieEaten's click listener.
            home.view!!.findViewById<LinearLayout>(R.id.llCalorieEaten)
                .setOnClickListener(null)
            home.bundle = Bundle()
            home.fragment = Dashboard()
            home.bundle!!.putString("type", "calorie_eaten")
            home.bundle!!.putString("selected_date", home.selectedDate)
            // Home becomes the target fragment with request code 9090, the same code the
            // calorie-burnt tutorial uses.
            home.fragment!!.setTargetFragment(home, 9090)
            home.fragment!!.arguments = home.bundle
            home.addFragmentWithoutRemove(R.id.container, home.fragment!!, "Dashboard")
        }
    }
}
