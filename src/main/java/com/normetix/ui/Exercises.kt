/*
 * Inflates the exercises layout and shows the "video_id" argument as its title text. newInstance
 * attaches the caller's bundle unchanged.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.normetix.BaseFragment
import com.normetix.R

/**
 * Opened by Videos, once the plan allows it, for the category id passed as "video_id".
 */
class Exercises : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.exercises, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no "video_id" key, the title is empty rather than null.
        view.findViewById<TextView>(R.id.tvTitle).text = arguments?.getString("video_id") ?: ""
    }

    companion object {
        const val TAG = "Exercises"

        /**
         * The bundle is set as the arguments before the fragment is added, so onViewCreated can
         * read it.
         */
        fun newInstance(bundle: Bundle): Exercises {
            val exercises = Exercises()
            exercises.arguments = bundle
            return exercises
        }
    }
}
