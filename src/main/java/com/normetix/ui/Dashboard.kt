/*
 * Shows a two-tab dashboard for one day's water intake or calories eaten, chosen by the "type"
 * argument. onCreate reads the type and date from the arguments. onViewCreated then fills the
 * header, the pager and the summary count. The count comes from a database query on an IO thread,
 * and the result is written to the view on the main thread. The popup menu opens a reminder screen
 * with request code 9091, so onActivityResult treats that code differently from others. resetData
 * rebuilds the pages and reloads the count.
 */
package com.normetix.ui

import android.annotation.SuppressLint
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * The back and menu icons both send their clicks to this fragment's onClick.
 */
class Dashboard : BaseFragment(), View.OnClickListener {
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Only "water" and "calorie_eaten" load a count and build pages; any other value gets the food
     * menu from openPopupMenu.
     */
    private var type: String = ""
    /**
     * Holds the date passed down to the log page and to the DAO queries; it stays empty when there
     * are no arguments at all.
     */
    private var selectedDate: String = ""
    /**
     * Filled lazily inside the water query on the IO thread, the first time that query runs.
     */
    var dbHelper : BaseDB? = null
    /**
     * Filled lazily for the calorie query, separately from dbHelper.
     */
    var dbHelper1 : BaseDB? = null
    /**
     * Kept so a new water query or onDestroyView can dispose the running one before it writes to
     * the view.
     */
    private var waterDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If "selected_date" is missing, the date formatted by Utilities.getDateByFormat is used,
        // but only when arguments exist; with no bundle both fields keep their empty defaults.
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                // A stored null value would throw here, because of the !! after getString.
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            }else{
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val rootView = inflater.inflate(R.layout.dashboard, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These session and utility objects must be set before initView, since the query methods
        // read the user from appSession.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initHeader()
        log(this::class.java.name, "dashboard called for $type")
        initView()
        bundle = arguments
        // Opening this dashboard marks the welcome screen as already shown.
        appSession!!.isShowWelcomeScreen = false
    }

    private fun initHeader() {
        // The cast assumes the host is MainActivity; the dashboard hides the shared header and tab
        // bar while it is visible.
        if (activity == null) return
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        try {
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.tvMenu).setOnClickListener(this)

            val dateTextView = requireView().findViewById<TextView>(R.id.date)
            // The label shows "today" or "yesterday" when the date matches; otherwise it shows the
            // date as formatted by Utilities.formatDate1.
            dateTextView.text = if (DateUtilsApp.isToday1(selectedDate)) {
                getString(R.string.today)
            } else if (DateUtilsApp.isYesterday1(selectedDate)) {
                getString(R.string.yesterday)
            } else {
                Utilities.formatDate1(selectedDate)
            }
            val fragmentManager = activity!!.supportFragmentManager
            // Each call builds a new adapter, so a second initView from onActivityResult replaces
            // the pages.
            viewPagerAdapter = ViewPagerAdapter(fragmentManager)
            requireView().findViewById<ViewPager>(R.id.viewPagerDash).currentItem=0
            requireView().findViewById<ViewPager>(R.id.viewPagerDash).adapter = viewPagerAdapter
            // Tab titles come from the adapter's getPageTitle.
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerDash))

            when(type){
                "water" -> getDataWater()
                "calorie_eaten"->{
                    getCalorieEatenData()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @SuppressLint("CheckResult")
    fun getDataWater(){
        try {
            log(this::class.java.name, "Glass consumed today by user " + appSession!!.user!!.id)

            // Disposes a query that is still running so that two results cannot race to update the
            // same TextView.
            waterDisposable?.dispose()
            val observable: Observable<DBUserWater> = Observable.create { emitter:ObservableEmitter<DBUserWater> ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                // Only one value is emitted and onComplete is never called. In RxJava 2, emitting
                // null becomes an error, so a day with no row ends in onError and shows 0.
                emitter.onNext(dbHelper!!.userWaterDAO().getWaterByDate(selectedDate, appSession!!.user!!.id.toString())) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            waterDisposable = observable.subscribeBy(
                onNext = {
                    if (it == null) {
                        log(this::class.java.name, "Glass consumed today is null or 0")
                        return@subscribeBy
                    }
                    log(this::class.java.name, "Glass consumed today ${it.totalGlass}")
                    (requireView().findViewById<TextView>(R.id.tvCalCount)).text = "${it.totalGlass} of ${appSession!!.user!!.goal.totalGlassPerDay.toFloat().toInt()} Glass"
                },
                onError = {
                    it.printStackTrace()
                    (requireView().findViewById<TextView>(R.id.tvCalCount)).text = "0 of ${appSession!!.user!!.goal.totalGlassPerDay.toFloat().toInt()} Glass"
                }
            )

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    fun getCalorieEatenData(){
        try {
            log(this::class.java.name, "Glass consumed today by user " + appSession!!.user!!.id)

            val observable: Observable<Double> = Observable.create { emitter:ObservableEmitter<Double> ->
                if (dbHelper1 == null) {
                    dbHelper1 = BaseDB.getInstance(activity!!)
                }
                emitter.onNext(dbHelper1!!.userMealsDAO().getTotalCalorieEatenByDate(selectedDate, appSession!!.user!!.id.toString())) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.subscribeBy(
                onNext = {
                    if (it == null) {
                        log(this::class.java.name, "Glass consumed today is null or 0")
                        return@subscribeBy
                    }
                    log(this::class.java.name, "Glass consumed today ${it}")
                    (requireView().findViewById<TextView>(R.id.tvCalCount)).text = "${String.format("%.2f", it)} of ${appSession!!.user!!.goal.totalCalEaten.toFloat()} Cal"
                },
                onError = {
                    it.printStackTrace()
                }
            )

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when {
            // Identity is compared against the views in the current layout, so only the two wired
            // icons react to clicks.
            v === requireView().findViewById<ImageView>(R.id.ivBack) -> {
                (activity as MainActivity).setTabVisibility(View.VISIBLE)
                // The tab bar is shown again before going back, because initHeader hid it.
                activity!!.onBackPressed()
            }
            v === requireView().findViewById<ImageView>(R.id.tvMenu) -> {
                openPopupMenu(requireView().findViewById<ImageView>(R.id.tvMenu))
            }
        }
    }

    private fun openPopupMenu(view: View) {
        try {
            val popupMenu = PopupMenu(activity!!, view)
            if (type == "water") {
                // The water menu offers the water reminder; every other type gets the food menu.
                popupMenu.inflate(R.menu.water_dashboard_option_menu)
                popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                    if (item.itemId == R.id.menu_open_water_reminder) {
                        fragment = WaterReminder()
                        // Code 9091 lets onActivityResult know the result came from a reminder
                        // screen, so the view is not rebuilt.
                        fragment!!.setTargetFragment(this@Dashboard, 9091)
                        // The reminder is added on top, so this dashboard stays in place
                        // underneath it.
                        addFragmentWithoutRemove(
                            R.id.container,
                            fragment!!,
                            "WaterReminder"
                        )
                    }
                    // Returning false reports the click as not consumed by this listener.
                    false
                }
            } else {
                popupMenu.inflate(R.menu.food_dashboard_option_menu)
                popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                    if (item.itemId == R.id.menu_open_food_reminder) {
                        fragment = FoodReminder()
                        fragment!!.setTargetFragment(this@Dashboard, 9091)
                        addFragmentWithoutRemove(
                            R.id.container,
                            fragment!!,
                            "FoodReminder"
                        )
                    }
                    false
                }
            }
            popupMenu.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Stops a pending water result from calling requireView after the view is gone.
        waterDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (activity != null) {
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
        }
        // When this dashboard was opened with a target, that target gets RESULT_OK with an empty
        // Intent so it can refresh.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) return
        initHeader()
        // A result from a reminder screen only restores the header; any other request code also
        // rebuilds the date, pager and count.
        if (requestCode == 9091) return
        initView()
    }

    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Holds the page most recently built by getItem; each call assigns a new instance.
         */
        internal var fragment: Fragment? = null
        override fun getItem(position: Int): Fragment {
            Log.i(this::class.java.name, "======requestList======$position")
            // The page depends on both type and position. The log page (position 0) gets
            // selectedDate in its arguments; the analysis and suggestion pages get no arguments.
            when(type){
                "water" ->{
                    when (position) {
                        0 -> {
                            this.fragment= WaterLogs()
                            val args = Bundle()
                            args.putString("selected_date", selectedDate)
                            fragment!!.arguments = args
                        }
                        1 -> {
                            this.fragment= WaterAnalysis()
                        }
                    }
                }
                "calorie_eaten"->{
                    when (position){
                        0 -> {
                            this.fragment= Logs()
                            val args = Bundle()
                            args.putString("selected_date", selectedDate)
                            fragment!!.arguments = args
                        }
                        1 -> {
                            this.fragment= Suggestions()
                        }
                    }
                }
            }
            // Only the water and calorie_eaten branches assign the page that is returned here.
            return this.fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The titles match getItem: position 0 is "Logs", and position 1 is "Analysis" for
            // water or "Suggestions" otherwise.
            return when (position) {
                0 -> "Logs"
                1 -> {
                    if(type == "water"){
                        "Analysis"
                    }else{
                        "Suggestions"
                    }
                }
                else -> ""
            }
        }

        override fun getCount(): Int {
            // The count is fixed at two pages, a log and a second tab, for both types.
            return 2
        }

        // Makes every page get recreated on notifyDataSetChanged
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Called from outside to refresh the dashboard after its data changes.
     */
    fun resetData() {
        try {
            log(this::class.java.name, "water dashboard reset data called")

            // Because getItemPosition returns POSITION_NONE, this recreates both pages. The
            // adapter must already exist from initView; otherwise the !! throws and is caught
            // below.
            viewPagerAdapter!!.notifyDataSetChanged()

            // The header count is reloaded for the current type, just as initView does.
            when(type){
                "water" -> getDataWater()
                "calorie_eaten"->{
                    getCalorieEatenData()
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
