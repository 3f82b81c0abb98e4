/*
 * Shows one page of a video slider. It reads a SliderDTO from its "slider" argument, shows the
 * DTO's image and title, and passes taps on the tvWatchNow view, with that DTO, to the registered
 * VideoPagerFragmentInterface. The owner must call setOnVideoPagerFragmentSelectedListener for
 * taps to do anything.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.normetix.BaseFragment
import com.normetix.R
import com.normetix.dto.SliderDTO
import com.normetix.roundview.RoundTextView

class VideoPagerFragment : BaseFragment() {

    private var sliderDTO: SliderDTO? = null
    private var position: Int = 0
    private var videoPagerFragmentInterface: VideoPagerFragmentInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is read in onCreate, before onViewCreated uses sliderDTO. Without a
        // "slider" key, sliderDTO stays null.
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("slider")) {
                sliderDTO =
                    bundle!!.getSerializable("slider") as SliderDTO?
            }
        }
    }

    /**
     * The listener is held in a plain field, so it is lost when the system recreates the fragment
     * and must be set again.
     */
    fun setOnVideoPagerFragmentSelectedListener(callback: VideoPagerFragmentInterface) {
        videoPagerFragmentInterface = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_pager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no slider the page shows the bare layout, and the tap listener is never attached.
        if (sliderDTO != null) {
            Picasso
                .get()
                .load(sliderDTO!!.image)
                .into(requireView().findViewById<ImageView>(R.id.ivBg))
            requireView().findViewById<TextView>(R.id.tvTitle).text = sliderDTO!!.title

            requireView().findViewById<RoundTextView>(R.id.tvWatchNow).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // A tap that arrives before any listener is set is dropped silently.
                    if (videoPagerFragmentInterface != null) {
                        videoPagerFragmentInterface!!.onItemClicked(sliderDTO)
                    }

                }
            })
        }
    }

    /**
     * VideoItemClickListener implements this and receives the page's SliderDTO, which may be null.
     */
    interface VideoPagerFragmentInterface {
        fun onItemClicked(data: SliderDTO?)
    }

}
