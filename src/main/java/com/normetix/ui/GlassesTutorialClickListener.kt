/*
 * Handles the button on the water-glasses showcase. It hides that showcase, clears its field and
 * removes the click listener from the llWaterDrink row. It then adds a Dashboard fragment over
 * Home's container, with type "water" and the selected date as arguments and Home as its target.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.normetix.R

class GlassesTutorialClickListener(private val listener: GlassesTutorialListener):View.OnClickListener {
    override fun onClick(view: View?) {
        listener.home.apply {
            fancyShowCaseViewForGlasses!!.hide()
            fancyShowCaseViewForGlasses = null
            this.view!!.findViewById<LinearLayout>(R.id.llWaterDrink).setOnClickListener(null)

            // bundle and fragment are Home's fields, replaced on every click.
            bundle = Bundle()
            fragment = com.normetix.ui.Dashboard()
            bundle!!.putString("type", "water")
            bundle!!.putString("selected_date", selectedDate)
            fragment!!.setTargetFragment(this, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
        }
    }
}
