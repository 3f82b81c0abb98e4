/*
 * Wires the btnText button in the video showcase: a click hides and forgets the overlay, then
 * moves the bottom bar to the video tab.
 */
package com.normetix.ui

import android.view.View
import com.normetix.MainActivity
import com.normetix.R
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class VideoTutorialListener(private val home: Home2) : OnViewInflateListener {

    override fun onViewInflated(view: View) {
        view.findViewById<View>(R.id.btnText).setOnClickListener(object :
            View.OnClickListener {
            // The cast requires Home2's activity to be a MainActivity; otherwise it throws
            // ClassCastException.
            override fun onClick(view: View) {
                home.fancyShowCaseViewForVideo!!.hide()
                home.fancyShowCaseViewForVideo = null
                (home.activity as MainActivity).setBottomBarItemToId(R.id.navigation_video)
            }
        })
    }
}
