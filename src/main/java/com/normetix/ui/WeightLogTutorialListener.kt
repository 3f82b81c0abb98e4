/*
 * When the weight-log showcase view inflates, binds its btnText to a click listener that reaches
 * Home through this object.
 */
package com.normetix.ui

import android.view.View

import com.normetix.R

import me.toptas.fancyshowcase.listener.OnViewInflateListener

class WeightLogTutorialListener(val home: Home):OnViewInflateListener{
    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener(WeightLogTutorialClickListener(this))
    }

}
