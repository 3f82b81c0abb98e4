/*
 * Shows two tabs of workout pages for one date: a workout list and a page of workout videos. The
 * date comes from the "selected_date" extra or falls back to today's date, and both pages get it
 * as a fragment argument. The activity leans on the activity stored in SetReminder: it builds the
 * session and utilities from it and, as a MainActivity, hides its header and tabs. Leaving by the
 * back arrow or by system back returns RESULT_OK.
 */
package com.normetix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.normetix.DB.BaseDB
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.ui.AddWorkoutByVideos
import com.normetix.ui.WorkoutList
import com.normetix.util.AppSession
import com.normetix.util.Utilities

class WorkoutInnerDashboard : AppCompatActivity(), View.OnClickListener {

    private var viewPagerAdapter: ViewPagerAdapter? = null

    var dbHelper: BaseDB? = null
    var mgr: InputMethodManager? = null
    var bundle: Bundle? = null
    var utilities: Utilities? = null

    /**
     * Filled from the "type" extra when present, otherwise left empty.
     */
    private var type: String = ""
    private var selectedDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_inner_dashboard)
        bundle = intent.extras
        // type and selectedDate are read only when extras exist. With no extras at all,
        // selectedDate falls back to the current date.
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!

            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }
        // Both lookups use the activity stored in SetReminder rather than this one and need it
        // non-null, since !! throws before initHeader's null check is reached.
        SetReminder.appSession = AppSession.getInstance(SetReminder.activity!!)
        utilities = Utilities.getInstance(SetReminder.activity!!)

        initHeader()
        Log.d(javaClass.name, "workout inner dashboard called")
        initView()
    }

    /**
     * The Fragment version does nothing when the fragment has no view or is detached, and the
     * Activity version uses a new View when nothing has focus.
     */
    fun Fragment.hideKeyboard() {
        view?.let { activity?.hideKeyboard(it) }
    }

    fun Activity.hideKeyboard() {
        hideKeyboard(currentFocus ?: View(this))
    }

    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun initHeader() {
        if (SetReminder.activity == null)
            return
        // The stored activity must be a MainActivity for this cast to succeed; its header and tab
        // bar are hidden while this screen is shown.
        val mainActivity = SetReminder.activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")

    }

    private fun initView() {
        try {
            val ivBack = findViewById<ImageView>(R.id.ivBack)
            ivBack.setOnClickListener(this)
            viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
            val viewPager = findViewById<ViewPager>(R.id.viewPagerDash)
            viewPager.currentItem = 0
            viewPager.adapter = viewPagerAdapter
            val tabLayout = findViewById<TabLayout>(R.id.tabs)
            // The tab labels come from getPageTitle on the adapter.
            tabLayout.setupWithViewPager(viewPager)
            viewPagerAdapter!!.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        if (v === findViewById<ImageView>(R.id.ivBack)) {
            // RESULT_OK is set on both the back arrow and system back, so the caller sees the same
            // result either way.
            setResult(Activity.RESULT_OK)
            finish()

        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (SetReminder.activity == null)
            return
    }


    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Holds the last page created and is reused by each getItem call.
         */
        internal var fragment: Fragment? = null

        /**
         * Position 0 builds WorkoutList with selected_date, and position 1 builds
         * AddWorkoutByVideos with selected_date and from set to "fromWorkout"; getCount limits
         * positions to these two.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            Log.i(javaClass.name, "======requestList======$position")

            when (position) {

                0 -> {
                    fragment = WorkoutList()
                    val bundle = Bundle()
                    bundle.putString("selected_date", selectedDate)
                    fragment!!.arguments = bundle
                }

                1 -> {

                    fragment = AddWorkoutByVideos()
                    val bundle = Bundle()
                    bundle.putString("selected_date", selectedDate)
                    bundle.putString("from", "fromWorkout")
                    fragment!!.arguments = bundle
                }

            }

            return fragment!!
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed, so
         * notifyDataSetChanged rebuilds both pages through getItem with the current selectedDate.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * The titles match the page order in getItem: 0 is the list and 1 is the videos.
         */
        override fun getPageTitle(position: Int): CharSequence {

            when (position) {
                0 -> return "Workouts List"
                1 -> return "Workout Videos"

            }
            return ""
        }

        override fun getCount(): Int {
            // Show 2 total pages.
            return 2
        }
    }


}
