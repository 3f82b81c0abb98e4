/*
 * Fills one welcome page's title, description and background image according to the integer
 * "position" passed in its arguments. onCreate reads that position and leaves it at 0 when the
 * argument is missing. onCreateView inflates the shared layout. onViewCreated then picks the
 * strings and drawable for that position with a when block.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.normetix.BaseFragment
import com.normetix.R

class WelcomeFragment : BaseFragment() {
    private var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("position"))
                // Read only when the key exists, so a bundle without it leaves position at 0.
                position = bundle!!.getInt("position")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.welcome_fragment,
            container, false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)


        log(javaClass.name, "position is $position")

        // Positions 0 and 2 set the same strings and tuto1 image. Any other value leaves the
        // layout's own texts and image unchanged.
        when (position) {
            0 -> {
                // getView() is non-null here because onViewCreated runs after onCreateView has
                // returned the inflated layout.
                getView()!!.findViewById<TextView>(R.id.tvTitle).text =
                    activity!!.resources.getString(R.string.track_your_life_style)
                getView()!!.findViewById<TextView>(R.id.tvDescription).text =
                    activity!!.resources.getString(R.string.track_your_weight_activity)

                getView()!!.findViewById<ImageView>(R.id.ivBg).setImageResource(R.drawable.tuto1)

            }
            1 -> {
                getView()!!.findViewById<TextView>(R.id.tvTitle).text =
                    activity!!.resources.getString(R.string.use_our_smart_watch)
                getView()!!.findViewById<TextView>(R.id.tvDescription).text =
                    activity!!.resources.getString(R.string.use_our_smart_watch_which)

                getView()!!.findViewById<ImageView>(R.id.ivBg).setImageResource(R.drawable.tuto2)

            }
            2 -> {
                getView()!!.findViewById<TextView>(R.id.tvTitle).text =
                    activity!!.resources.getString(R.string.track_your_life_style)
                getView()!!.findViewById<TextView>(R.id.tvDescription).text =
                    activity!!.resources.getString(R.string.track_your_weight_activity)

                getView()!!.findViewById<ImageView>(R.id.ivBg).setImageResource(R.drawable.tuto1)

            }
        }

    }
}
