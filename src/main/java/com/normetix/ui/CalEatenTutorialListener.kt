/*
 * Wires the button inside the calories-eaten showcase overlay so one tap closes the tutorial,
 * clears the llCalorieEaten row's click handler and opens Dashboard over Home without removing it.
 * All state it touches lives on the Home passed in.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.normetix.R

import me.toptas.fancyshowcase.listener.OnViewInflateListener

class CalEatenTutorialListener(private val home: Home) :OnViewInflateListener {
    override fun onViewInflated(view: View) {
        val btnText = view.findViewById<View>(R.id.btnText)
        btnText.setOnClickListener {
            with(home) {
                fancyShowCaseViewForCalEaten!!.hide()
                fancyShowCaseViewForCalEaten = null

                requireView().findViewById<LinearLayout>(R.id.llCalorieEaten)
                    .setOnClickListener(null)

                bundle = Bundle()
                fragment = Dashboard()
                // Dashboard gets two string arguments: type set to calorie_eaten and the Home's
                // selected date.
                bundle!!.putString("type", "calorie_eaten")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(home, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }
        }
    }

}
