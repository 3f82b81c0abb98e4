/*
 * Shows a vertical list of video sections, one row per VideoCategoryDTO. Rows whose type is
 * "slider" become a swipeable ViewPager header with a circle indicator, and every other row
 * becomes a titled horizontal RecyclerView filled by a VideoSingleAdapter. getItemViewType picks
 * the layout from the DTO type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. Binding a header copies that row's sliders into the shared
 * sliderList, which the inner PagerAdapter reads for both its page count and its pages. Clicks
 * from the "view all" label and from each nested adapter go to the callback given through
 * setOnClickCallback, which must be set before content rows bind.
 */
package com.normetix.adapter

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.normetix.R
import com.normetix.dto.SliderDTO
import com.normetix.dto.VideoCategoryDTO
import com.normetix.pager.CirclePageIndicator
import com.normetix.ui.VideoPagerFragment
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

/**
 * When type is true, every content row shows its subVideos and hides the "view all" label,
 * whatever the row's own type string is.
 */
class VideoCategoryAdapter(private val activity: Activity, list: List<Any>, val type: Boolean = false, private val childFragmentManager: FragmentManager, private val onPageChangeListener: ViewPager.OnPageChangeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's list object itself, not a copy, so removeItem also shrinks the caller's
     * list.
     */
    var list = arrayListOf<Any>()
        private set
    private val appSession: AppSession
    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    /**
     * Reassigned on each content-row bind; it only carries the newly built adapter to the lines
     * after the when block.
     */
    private var mAdapter: VideoSingleAdapter? = null
    /**
     * Shared by all header rows and the PagerAdapter, so it only ever holds the sliders of the
     * header bound most recently.
     */
    val sliderList = arrayListOf<SliderDTO>()

    init {
        this.appSession = AppSession.getInstance(activity)
        // The cast keeps the same object, so a caller passing a List that is not an ArrayList gets
        // a ClassCastException here.
        this.list = list as ArrayList<Any>
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        // viewType 0 comes from getItemViewType for "slider" rows; any other value gets the
        // category layout.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_header, parent, false)
            holder = MyHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_category, parent, false)
            holder = MyViewHolder(view)
        }
        return holder
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // - get data from your dataset at this position
        // - replace the contents of the view with that element


        try {

            // Any exception while binding, such as a failed cast or a null callback, is printed by
            // the catch below, and the row keeps whatever it already showed.
            if (holder is MyHeaderViewHolder) {
                val obj = list[position]
                val dto = obj as VideoCategoryDTO
                val sliders = dto.sliders
                // refill the sliderList with this item's sliders
                sliderList.clear()
                // Clearing first keeps sliders from an earlier header out of the list. For
                // example, a header with 3 sliders gives the pager a count of 3 even if the
                // previous header had 5.
                sliderList.addAll(sliders)


                // A fresh adapter on each bind makes the pager read sliderList again; its pages
                // are managed by childFragmentManager.
                holder.vwPager.adapter = PagerAdapter(childFragmentManager)


                // Binds the Indicator to the ViewPager
                holder.pIndicator.setViewPager(holder.vwPager)
                // The row position plus one becomes the pager's id, so pagers in different rows
                // get different, nonzero ids.
                holder.vwPager.id = position + 1
                // Page changes reach the outer listener through the indicator, which is attached
                // to the pager just above.
                holder.pIndicator.setOnPageChangeListener(onPageChangeListener)
            } else {
                if (holder is MyViewHolder) {

                    val obj = list[position]
                    val dto = obj as VideoCategoryDTO
                    holder.tvTitle.text = dto.name
                    Log.e(javaClass.name, "name in video cat is " + dto.name)

                    val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

                    holder.rvList.layoutManager = layoutManager

                    // Branches are checked in order, so type=true wins before any dto.type match.
                    // Each branch hides the whole row when its list is empty; for example, a
                    // "recent_videos" row with 0 recentVideos is set to GONE but still gets an
                    // adapter.
                    when {
                        type -> {
                            mAdapter = VideoSingleAdapter(activity, dto.subVideos, position, true)
                            holder.tvViewAll.visibility = View.GONE
                            holder.itemView.visibility = if (dto.subVideos.size == 0) View.GONE else View.VISIBLE
                        }
                        dto.type == "favorite_videos" -> {
                            mAdapter = VideoSingleAdapter(activity, dto.favoriteVideos, position, true)
                            holder.tvViewAll.visibility = View.VISIBLE
                            // The click carries this row's position, fixed at bind time, with 0 as
                            // the child index.
                            holder.tvViewAll.setOnClickListener { view -> OnClickListenerApp(position, 0, onClickCallbackChild).onClick(view) }
                            holder.itemView.visibility = if (dto.favoriteVideos.size == 0) View.GONE else View.VISIBLE

                        }
                        dto.type == "recent_videos" -> {
                            mAdapter = VideoSingleAdapter(activity, dto.recentVideos, position, true)
                            holder.tvViewAll.visibility = View.VISIBLE
                            holder.tvViewAll.setOnClickListener { view -> OnClickListenerApp(position, 0, onClickCallbackChild).onClick(view) }
                            holder.itemView.visibility = if (dto.recentVideos.size == 0) View.GONE else View.VISIBLE
                        }
                        dto.type == "most_watched" -> {
                            mAdapter = VideoSingleAdapter(activity, dto.mostWatched, position, true)
                            holder.tvViewAll.visibility = View.VISIBLE
                            holder.tvViewAll.setOnClickListener { view -> OnClickListenerApp(position, 0, onClickCallbackChild).onClick(view) }
                            holder.itemView.visibility = if (dto.mostWatched.size == 0) View.GONE else View.VISIBLE
                        }
                        dto.type == "recent_uploaded" -> {
                            mAdapter = VideoSingleAdapter(activity, dto.recentUploaded, position, true)
                            holder.tvViewAll.visibility = View.VISIBLE
                            holder.tvViewAll.setOnClickListener { view -> OnClickListenerApp(position, 0, onClickCallbackChild).onClick(view) }
                            holder.itemView.visibility = if (dto.recentUploaded.size == 0) View.GONE else View.VISIBLE
                        }
                        dto.type == "category" -> {
                            // Only "category" rows build the nested adapter with false as the last
                            // argument; every other branch passes true.
                            mAdapter = VideoSingleAdapter(activity, dto.videos, position, false)
                            holder.tvViewAll.visibility = View.VISIBLE
                            holder.tvViewAll.setOnClickListener { view -> OnClickListenerApp(position, 0, onClickCallbackChild).onClick(view) }
                            holder.itemView.visibility = if (dto.videos.size == 0) View.GONE else View.VISIBLE

                        }
                        else -> {
                            // An unknown type string clears the nested adapter and hides the row,
                            // then returns before any callback is attached.
                            holder.rvList.adapter = null
                            holder.itemView.visibility = View.GONE
                            return
                        }
                    }

                    // Throws if setOnClickCallback has not been called yet. The catch then
                    // swallows the error, and the nested list is not given the new adapter.
                    mAdapter!!.setOnClickCallback(onClickCallbackChild!!)
                    holder.rvList.adapter = mAdapter
                    holder.rvList.isNestedScrollingEnabled = false
                    // This final setting overrides the visibility set in each branch, so only type
                    // decides whether "view all" shows.
                    holder.tvViewAll.visibility = if (type) View.GONE else View.VISIBLE
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun getItemViewType(position: Int): Int {

        // Runs outside any try, so an item that is not a VideoCategoryDTO throws here and the
        // exception is not caught in this adapter.
        val obj = list[position]
        val dto = obj as VideoCategoryDTO
        val category = dto.type

        return if (category == "slider") {
            0
        } else {
            1
        }

    }


    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallbackChild = onClickCallbackChild
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        // position must lie in 0 until list.size. The notify lets RecyclerView animate the removal
        // and shift later rows.
        notifyItemRemoved(position)
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once here and reused for every row this holder binds.
         */
        var tvTitle: TextView
        var tvViewAll: TextView
        var rvList: RecyclerView


        init {
            tvTitle = view.findViewById(R.id.tvTitle)
            tvViewAll = view.findViewById(R.id.tvViewAll)
            rvList = view.findViewById(R.id.rvList)
        }
    }

    inner class MyHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var vwPager: ViewPager
        var pIndicator: CirclePageIndicator


        init {
            vwPager = view.findViewById(R.id.vwPager)
            pIndicator = view.findViewById(R.id.pIndicator)
        }
    }

    /**
     * Builds one VideoPagerFragment per slider. FragmentStatePagerAdapter can call getItem again
     * when pages are recreated, so each page reads sliderList as it stands at that moment.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {

            val bundle = Bundle()
            // The slider goes into the fragment's arguments under the key "slider".
            bundle.putSerializable("slider", sliderList[position])

            val fragment = VideoPagerFragment()

            fragment.setOnVideoPagerFragmentSelectedListener(object : VideoPagerFragment.VideoPagerFragmentInterface {
                override fun onItemClicked(sliderDTO: SliderDTO?) {
                }
            })

            fragment.arguments = bundle

            return fragment
        }

        override fun getCount(): Int {
            // Tied to sliderList, so the count follows the most recently bound header rather than
            // this pager's own row.
            return sliderList.size
        }
    }
}
