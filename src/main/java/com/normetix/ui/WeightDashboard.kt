/*
 * Shows weight data as a two-tab pager ("Logs" and "Timeline") with back and menu buttons.
 * onCreate reads an optional "type" argument. onViewCreated then gets the session helpers, hides
 * the host activity's header, binds the ad view and calls initView to wire the clicks, the pager
 * and the tabs. The menu opens WeightReminder with this fragment as its target, and a result sent
 * back through onActivityResult hides the header again and rebuilds the pages. When destroyed, the
 * dashboard reports RESULT_OK to whatever fragment targeted it.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.Utilities

class WeightDashboard : BaseFragment(), View.OnClickListener {
    private var viewPagerAdapter: ViewPagerAdapter? = null
    var dbHelper: BaseDB? = null
    lateinit var adView: AdView
    /**
     * Stays empty when the arguments hold no "type" key.
     */
    private var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                // The !! throws if the key is present but maps to a null string.
                type = bundle!!.getString("type")!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.weight_dashboard, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both singletons are built from the attached activity, so they are fetched here rather
        // than at construction.
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())


        // initHeader casts the host to MainActivity, so this fragment only works inside that
        // activity.
        initHeader()
        adView = view.findViewById(R.id.adViewFilee) as AdView
        val tag = javaClass.name
        log( tag,"weight dashboard called")

        initView()
        bundle = arguments
    }

    private fun initHeader() {
        if (activity == null) return
        (activity!! as MainActivity).apply {
            setHeaderVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("")
        }
    }

    private fun initView() {
        try {
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener(this)

            val fragmentManager = requireActivity().supportFragmentManager
            // The adapter uses the activity's fragment manager, not childFragmentManager, so the
            // page fragments are registered there.
            viewPagerAdapter = ViewPagerAdapter(fragmentManager)
            requireView().findViewById<ViewPager>(R.id.viewPagerDash).currentItem = 0
            requireView().findViewById<ViewPager>(R.id.viewPagerDash).adapter = viewPagerAdapter
            // The tabs take their labels from getPageTitle, giving "Logs" for page 0 and
            // "Timeline" for page 1.
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerDash))
            viewPagerAdapter!!.notifyDataSetChanged()
            Log.i("weightDashBoardCalled", "weightDashBoardCalled")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openPopupMenu(v: View) {
        try {
            val popupMenu = PopupMenu(requireActivity(), v)
            popupMenu.inflate(R.menu.weight_dashboard_option_menu)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (item.itemId == R.id.menu_open_weight_reminder) {
                        fragment = WeightReminder()
                        // Request code 9091 lets WeightReminder call back into onActivityResult
                        // below.
                        fragment!!.setTargetFragment(this@WeightDashboard, 9091)
                        addFragmentWithoutRemove(R.id.container, fragment!!, "WeightReminder")
                    }
                    // Returning false marks the click as not consumed by this listener.
                    return false
                }
            })
            popupMenu.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        // Views are compared by reference against the ones found in the current layout.
        if (v == requireView().findViewById<ImageView>(R.id.ivBack)) {
            requireActivity().onBackPressed()
        } else if (v == requireView().findViewById<ImageView>(R.id.ivMenu)) {
            val vView = requireView().findViewById<ImageView>(R.id.ivMenu)
            openPopupMenu(vView)
        }
    }

    override fun onDestroy() {
        try {
            // A result is sent only when another fragment registered itself as target with a
            // non-zero code, and it is always RESULT_OK with an empty Intent.
            if (targetFragment != null) {
                if (targetRequestCode != 0) {
                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        Intent()
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Stops when the fragment is detached, because initHeader and the pager both need the
            // activity.
            if (activity == null) return
            initHeader()
            // Because getItemPosition returns POSITION_NONE, this recreates WeightLogs and
            // WeightTimeline so they reload their data.
            viewPagerAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Public hook that callers use to rebuild both pages. It throws inside the try, and only
     * prints, if called before initView has created the adapter.
     */
    fun resetData() {
        try {
            val tag = javaClass.name
            log( tag,"weight dashboard reset data called")
            viewPagerAdapter!!.notifyDataSetChanged()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        /**
         * Holds the most recently built page and is overwritten on every getItem call.
         */
        internal var fragment: Fragment? = null
        override fun getItem(i: Int): Fragment {
            Log.i(javaClass.name, "======requestList======$i")
            when (i) {
                // Each call builds a new instance. An index outside 0..1 returns the previous
                // page, or throws if none exists yet.
                0 -> fragment = WeightLogs()
                1 -> fragment = WeightTimeline()
            }
            return fragment!!
        }

        override fun getCount(): Int {
            // Fixed at two pages, which must match the cases in getItem and getPageTitle.
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            var pageTitle = ""
            when (position) {
                0 -> pageTitle = "Logs"
                1 -> pageTitle = "Timeline"
            }
            return pageTitle
        }

        // Forces the pager to rebuild its pages on every notifyDataSetChanged()
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    private val dataWeight: Unit
        private get() {}
}
