/*
 * Shows four nutrient tabs (Protein, Fats, Carbs, Fibre) in a ViewPager tied to a TabLayout.
 * onCreate reads the selected date and type from the launch extras, falling back to defaults, then
 * calls initView. initView builds the adapter and opens the requested tab. The adapter's getItem
 * creates each page's fragment and passes it the date, the type and three insight strings copied
 * from the same extras. The back button hides the keyboard and closes the screen.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.normetix.R
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import kotlinx.android.synthetic.main.contributors.*

class Contributors : AppCompatActivity(), View.OnClickListener {

    // Launch extras, kept after onCreate because initView and the adapter's getItem read them
    // again later.
    private var bundle: Bundle? = null
    private var selectedDate = ""
    private var type = ""
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    private lateinit var mgr: InputMethodManager

    private var activity: Activity? = null
    private var utilities: Utilities? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contributors)
        activity = this@Contributors
        //App Session
        SetReminder.appSession = AppSession.getInstance(activity!!)
        //utilities
        utilities = Utilities.getInstance(activity!!)
        //mgr
        mgr = activity!!.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        //Bundle
        bundle = activity!!.intent.extras
        // The date comes from "selected_date" when that key is present; a missing key or missing
        // extras both fall back to Utilities.getDateByFormat().
        bundle?.apply {
            selectedDate = if (bundle!!.get("selected_date") != null)
                bundle!!.getString("selected_date")!! else Utilities.getDateByFormat()
        } ?: run {
            selectedDate = Utilities.getDateByFormat()
        }

        bundle?.apply {
            // With no "type" key, for example, type becomes "all", and that value is passed to
            // every tab fragment.
            type = if (bundle!!.get("type") != null)
                bundle!!.getString("type")!! else "all"
        } ?: run {
            type = "all"
        }
        initView()
        // This flag is cleared only after initView has finished, so it is set on every creation of
        // this screen.
        SetReminder.appSession!!.isShowWelcomeScreen = false
    }

    /**
     * initView called for Init the view.....
     */
    private fun initView() {
        ivBack.setOnClickListener(this)
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPagerDash.adapter = viewPagerAdapter

        // Open the tab requested by the caller, or the first one
        bundle?.apply {
            if (bundle!!.get("contributor_index") != null) {
                // A "contributor_index" of 2, for example, opens the Carbs tab, following the
                // order used in getItem and getPageTitle.
                viewPagerDash.currentItem = bundle!!.getInt("contributor_index")
            } else {
                viewPagerDash.currentItem = 0
            }
        } ?: run {
            viewPagerDash.currentItem = 0
        }

        // This keeps two pages alive on each side of the current one, so from position 1 all four
        // fragments stay in memory.
        viewPagerDash.offscreenPageLimit = 2
        // Runs after the adapter is set, so the tabs take their labels from getPageTitle.
        tabs.setupWithViewPager(viewPagerDash)
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                ivBack -> {
                    // Hides the soft keyboard through the back button's window token before
                    // finishing, so it does not stay on screen after the activity closes.
                    mgr.hideSoftInputFromWindow(ivBack.windowToken, 0)
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        try {
            // The synthetic view reference is checked because the layout views may already be gone
            // while the activity is being destroyed.
            if (ivBack != null)
                mgr.hideSoftInputFromWindow(ivBack.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()

    }

    // An inner class, so that getItem can read the activity's selectedDate, type and bundle
    // directly.
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Holds the fragment most recently built by getItem; each call replaces it before
         * returning it.
         */
        internal var fragment: Fragment? = null

        override fun getItem(position: Int): Fragment {
            Log.i(javaClass.name, "======requestList======$position")
            when (position) {
                0 -> {
                    // Every page reads its three insight strings from the launch extras, so those
                    // extras must be present whenever a page is built.
                    fragment = Protein()
                    val args = Bundle()
                    args.putString("selected_date", selectedDate)
                    args.putString("type", type)
                    args.putString(
                        "insights_protein_per",
                        bundle!!.getString("insights_protein_per")
                    )
                    args.putString(
                        "insights_protein_total",
                        bundle!!.getString("insights_protein_total")
                    )
                    args.putString(
                        "insights_protein_val",
                        bundle!!.getString("insights_protein_val")
                    )
                    fragment!!.arguments = args
                }
                1 -> {
                    fragment = Fats()
                    val args = Bundle()
                    args.putString("selected_date", selectedDate)
                    args.putString("type", type)
                    args.putString("insights_fats_per", bundle!!.getString("insights_fats_per"))
                    args.putString(
                        "insights_fats_total",
                        bundle!!.getString("insights_fats_total")
                    )
                    args.putString("insights_fats_val", bundle!!.getString("insights_fats_val"))
                    fragment!!.arguments = args
                }
                2 -> {
                    fragment = Carbs()
                    val args = Bundle()
                    args.putString("selected_date", selectedDate)
                    args.putString("type", type)
                    args.putString(
                        "insights_carbs_per",
                        bundle!!.getString("insights_carbs_per")
                    )
                    args.putString(
                        "insights_carbs_total",
                        bundle!!.getString("insights_carbs_total")
                    )
                    args.putString(
                        "insights_carbs_val",
                        bundle!!.getString("insights_carbs_val")
                    )
                    fragment!!.arguments = args
                }
                3 -> {
                    fragment = Fibre()
                    val args = Bundle()
                    args.putString("selected_date", selectedDate)
                    args.putString("type", type)
                    args.putString(
                        "insights_fibre_per",
                        bundle!!.getString("insights_fibre_per")
                    )
                    args.putString(
                        "insights_fibre_total",
                        bundle!!.getString("insights_fibre_total")
                    )
                    args.putString("insights_fibre_val", bundle!!.getString("insights_fibre_val"))
                    fragment!!.arguments = args
                }
            }

            // The position is expected to fall between 0 and 3, because getCount reports four
            // pages.
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Positions outside 0..3 return an empty title.
            var title = ""
            when (position) {
                0 -> {
                    title = "Protein"
                }
                1 -> {
                    title = "Fats"
                }
                2 -> {
                    title = "Carbs"
                }
                3 -> {
                    title = "Fibre"
                }
            }
            return title
        }

        override fun getCount(): Int {
            return 4
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager treat every page as removed when the data set changes,
            // so each page is rebuilt through getItem.
            return POSITION_NONE
        }
    }
}
