/*
 * Handles the button on the video showcase. It hides that showcase, clears its field, then
 * switches MainActivity's bottom bar to the video item.
 */
package com.normetix.ui

import android.view.View

import com.normetix.MainActivity
import com.normetix.R

class VideoTutorialClickListener(private val listener: VideoTutorialListener):View.OnClickListener {
    override fun onClick(view: View?) {
        listener.home.apply {
            fancyShowCaseViewForVideo!!.hide()
            fancyShowCaseViewForVideo = null
            (activity as MainActivity).setBottomBarItemToId(R.id.navigation_video)
        }
    }

}
