/*
 * Wires the btnText button inside the water-glasses showcase view. A click closes and forgets the
 * overlay and detaches the water layout's click listener. It then opens Dashboard with type
 * "water" and the selected date, stacked over Home2.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.normetix.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class GlassesTutorialListener(private val home: Home2) : OnViewInflateListener {

    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                home.fancyShowCaseViewForGlasses!!.hide()
                // Nulling the field drops Home2's reference to the dismissed showcase.
                home.fancyShowCaseViewForGlasses = null
                val llDrinkWater: LinearLayout = home.requireView().findViewById(R.id.llWaterDrink)
                llDrinkWater.setOnClickListener(null)
                home.bundle = Bundle()
                home.fragment = Dashboard()
                home.bundle!!.putString("type", "water")
                home.bundle!!.putString(
                    "selected_date",
                    home.selectedDate
                )
                // Home2 becomes the target under request code 9090, so Dashboard can send a result
                // back to it.
                home.fragment!!.setTargetFragment(home, 9090)
                home.fragment!!.arguments = home.bundle
                // Dashboard is added without removing Home2, under the tag "Dashboard".
                home.addFragmentWithoutRemove(
                    R.id.container,
                    home.fragment!!,
                    "Dashboard"
                )
            }
        })
    }
}
