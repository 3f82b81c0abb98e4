/*
 * Shows a workout dashboard fragment for one date: calories burnt against the user's goal, plus a
 * two-tab pager of workout logs and analysis. onCreate reads the date from the arguments.
 * onViewCreated sets up the session helpers and header, then calls initView. initView attaches the
 * pager and starts getDataWorkout, which queries the database on an IO thread and writes the total
 * into tvCalCount on the main thread. resetData and onActivityResult run that refresh again, and
 * onDestroy reports RESULT_OK to any target fragment.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import devs.mulham.horizontalcalendar.HorizontalCalendar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class WorkoutDashboard : BaseFragment(), View.OnClickListener {
    private var type: String = ""
    var dbHelper : BaseDB?=null
    private var isDateVisible: Boolean = false
    private var selectedDate: String = ""
    private var viewPagerAdapter : ViewPagerAdapter?=null
    lateinit var adView: AdView
    var horizontalCalendar: HorizontalCalendar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments the let block is skipped, so selectedDate keeps its initial
        // value and that value is what gets queried.
        bundle = arguments
        bundle?.let {
            if (it.containsKey("type"))
                // The !! throws if the key is present but maps to a null string.
                type = bundle!!.getString("type")!!
            // A missing selected_date falls back to Utilities.getDateByFormat().
            if (it.containsKey("selected_date"))
                selectedDate = bundle!!.getString("selected_date")!!
            else
                selectedDate = Utilities.getDateByFormat()
        }
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.workout_dashboard, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
        initHeader()
        log(this::class.java.name, "workout dashboard called")
        // adView is lateinit, so reading it before this assignment throws.
        adView=view.findViewById(R.id.adViewWorkout)
        // initView dereferences view!!, so it must run after onCreateView has returned the
        // inflated layout.
        initView()
        bundle = arguments
    }

    private fun initHeader() {
        if (activity == null) {
            return
        }
        (activity as MainActivity).apply {
            // The host activity must be a MainActivity, or the cast throws a ClassCastException.
            setHeaderVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("")
        }
    }

    private fun initView() {
        try {
            mgr!!.hideSoftInputFromWindow(view!!.windowToken, 0)
            view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            val fm = activity!!.supportFragmentManager
            viewPagerAdapter = ViewPagerAdapter(fm)
            view!!.findViewById<ViewPager>(R.id.viewPagerDash).currentItem = 0
            view!!.findViewById<ViewPager>(R.id.viewPagerDash).adapter =
                viewPagerAdapter
            // The tab labels come from ViewPagerAdapter.getPageTitle.
            view!!.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(view!!.findViewById(R.id.viewPagerDash))
            getDataWorkout(selectedDate)
            // The query in getDataWorkout is asynchronous, so the pages are rebuilt before the
            // calorie total arrives.
            viewPagerAdapter!!.notifyDataSetChanged()
        }catch (e:Exception){
            // Any exception here is only printed, so a null view or mgr leaves the dashboard
            // without a pager and without a calorie total.
            e.printStackTrace()
        }

    }

    fun getDataWorkout(date: String){
        try {
            // subscribeOn runs this lambda on an IO thread, and it emits one value. onNext formats
            // the value with %.2f, so 12.345 is shown as "12.35 of <goal> Cal".
            Observable.create<Double> { dashboardIntegers ->
                if(dbHelper==null)
                    // The DAO handle is created lazily on the first query and reused afterwards.
                    dbHelper=BaseDB.getInstance(activity!!)

                dashboardIntegers.onNext(dbHelper!!.userWorkoutDAO()
                    .getTotalCaloriesBurntByDate(date,appSession!!.user!!.id.toString()))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext  = {
                        log(this::class.java.name,"Calorie burnt today " + it)
                        view!!.findViewById<TextView>(R.id.tvCalCount).text=String.format("%.2f",it)+" of "+appSession!!.user!!.goal.totalCalBurnt+" Cal"
                    },
                    onError = { it ->
                        it.printStackTrace()
                    }
                );
        }catch (e:Exception){
            // This catch covers only building the stream; failures inside the query reach onError
            // instead.
            e.printStackTrace()
        }

    }

    /**
     * Has a fixed count of two pages, and each page is given the dashboard's selectedDate when it
     * is created.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Holds the fragment created most recently, which getItem overwrites on each call.
         */
        internal var fragment: Fragment?=null
        override fun getItem(position: Int): Fragment {
            Log.i(this::class.java.name, "======requestList======$position")
            when (position) {
                0->{
                    // Page 0 is WorkoutLogs and page 1 is WorkoutAnalysis. Each reads
                    // selected_date from its own arguments.
                    fragment = WorkoutLogs()
                    var bundle=Bundle()
                    bundle.putString("selected_date",selectedDate)
                    fragment!!.arguments=bundle
                }
                1->{
                    fragment = WorkoutAnalysis()
                    var bundle= Bundle()
                    bundle.putString("selected_date",selectedDate)
                    fragment!!.arguments=bundle
                }
            }
            // getCount returns 2, so only positions 0 and 1 are requested and fragment has just
            // been set.
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "Workouts"
                1 -> return "Analysis"
            }
            // Positions outside 0 and 1 get an empty title.
            return ""
        }

        override fun getCount(): Int {
            return 2
        }
        // Pages are recreated on every notifyDataSetChanged
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }


    override fun onClick(v: View?) {
        // Clicks are matched by looking up each view again and comparing references.
        if (v == view!!.findViewById<ImageView>(R.id.ivBack)) {
            activity!!.onBackPressed()
        } else if (v == view!!.findViewById<TextView>(R.id.tvDate)) {
            // The visibility is chosen from the flag before it is flipped. On the first click the
            // flag is false, so the calendar becomes VISIBLE and then the flag becomes true.
            view!!.findViewById<LinearLayout>(R.id.llCalender).visibility=if(isDateVisible)View.GONE else View.VISIBLE
            isDateVisible=!isDateVisible
        }
    }

    override fun onDestroy() {
        // A request code of 0 is treated as having no target to notify.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }
        // Rebuilds the header and the pager and queries the calorie total again.
        initHeader()
        initView()
    }
    /**
     * Refreshes the data without replacing the adapter: it queries again and forces both pages to
     * be rebuilt with the current selectedDate.
     */
    fun resetData() {
        try {
            log(this::class.java.name, "workout dashboard reset data called")
            mgr!!.hideSoftInputFromWindow(view!!.windowToken, 0)
            getDataWorkout(selectedDate)
            viewPagerAdapter!!.notifyDataSetChanged()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
