/*
 * Loads every stored water record on a background thread, builds a 31-day window ending today, and
 * draws it as a bar chart of glasses per day with a dashed goal line. onViewCreated sets up the
 * session and utilities and then starts the load, and onActivityResult starts it again. The query
 * result arrives on the main thread, goes through getWaterTakenByDate to fill the day slots, then
 * goes to setBarChart. The load's subscription is kept in a field, so a new load cancels the
 * previous one and onDestroyView releases it.
 */
package com.normetix.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.gms.ads.AdView
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

class WaterAnalysis : BaseFragment(), View.OnClickListener {

    lateinit var adView: AdView
    private var waterList: ArrayList<DBUserWater> = ArrayList<DBUserWater>()
    private var type = ""
    /**
     * Current load subscription. It is disposed before each new load and when the view is
     * destroyed, so a late result never reaches a chart that is gone.
     */
    private var dataDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                // If the key is present with a null value, the !! throws here.
                type = bundle!!.getString("type")!!
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.water_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These must be set before initView, because getData and setBarChart read the session user
        // and its goal through appSession.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initHeader()
        log(javaClass.name, "suggestions called")
        adView = view.findViewById(R.id.adViewWaterAnalysis)
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    private fun initHeader() {
        // Returns while detached. Otherwise the host is cast to MainActivity, so any other host
        // activity makes the cast throw.
        if (activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }


    private fun initView() {
        getData()
    }


    private fun getData() {
        try {
            // The user id is only logged, but a missing user makes the !! throw. The catch below
            // then handles it, and no load is started.
            log(javaClass.name, "get data for user : " + appSession!!.user!!.id)
            var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)

            // Disposing first means repeated calls, such as from onActivityResult, leave only the
            // newest load subscribed.
            dataDisposable?.dispose()
            // The query runs on an IO thread because of subscribeOn, and onNext runs on the main
            // thread because of observeOn. Errors raised inside the query go to onError and are
            // only printed.
            dataDisposable = Observable.create<List<DBUserWater>> { emitter ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                // Emits exactly one list and never completes.
                emitter.onNext(dbHelper!!.userWaterDAO().getAllWaterAnalysisData())
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = { it ->
                        log(javaClass.name, "Calorie eaten today " + it)
                        waterList = it as ArrayList<DBUserWater>
                        val calWeek = getWaterTakenByDate(waterList, 30)
                        setBarChart(calWeek)
                    })
        }
        catch (e: Exception) {
            // Catches only failures while setting up the subscription, such as a null user or a
            // detached activity, not failures of the query itself.
            e.printStackTrace()
        }
    }

    /**
     * Returns days + 1 entries, oldest first. For days = 30, i runs from 30 down to 0, so index 0
     * is 30 days ago and index 30 is today. Days with no stored record get a new record with
     * totalGlass 0 and that day's date string.
     */
    private fun getWaterTakenByDate(
        waterTaken: ArrayList<DBUserWater>,
        days: Int,
    ): ArrayList<DBUserWater> {
        val myWeek = ArrayList<DBUserWater>()
        for (i in days downTo 0) {
            // A new Calendar on each pass keeps each offset of -i measured from now instead of
            // adding up.
            val cal = Calendar.getInstance()
            cal.add(Calendar.DATE, -i)
            val myWeight: DBUserWater? = checkDataAvail(waterTaken, Utilities.getDateByFormat(cal))
            if (myWeight != null) {
                myWeek.add(myWeight)
            }
            else {
                val userWeight = DBUserWater()
                userWeight.totalGlass = 0
                userWeight.date = Utilities.getDateByFormat(cal)
                myWeek.add(userWeight)
            }
        }
        return myWeek
    }

    /**
     * Linear scan that returns the first record whose date matches case-insensitively. Later
     * duplicates for the same date are ignored, and null means no record exists for that date.
     */
    private fun checkDataAvail(waterTaken: ArrayList<DBUserWater>, date: String): DBUserWater? {
        var myWater: DBUserWater? = null
        for (i in waterTaken.indices) {
            if (waterTaken[i].date.equals(date, ignoreCase = true)) {
                myWater = waterTaken[i]
                break
            }
        }
        return myWater
    }

    /**
     * Reloads for any request or result code, as long as the fragment is still attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }

        initHeader()
        initView()
    }

    /**
     * Draws one bar per entry, with x equal to its list index. Colour depends on the percentage of
     * the daily goal, truncated to an int. With a goal of 8, 5 glasses give 62 (low colour), 8
     * give 100 (primary colour) and 9 give 112 (high colour). A goal of 0 divides floats by zero:
     * nonzero counts become Int.MAX_VALUE and take the high colour, while 0/0 is NaN, becomes 0
     * and takes the low colour.
     */
    private fun setBarChart(waterTaken: ArrayList<DBUserWater>) {

        val entries: MutableList<BarEntry> = ArrayList()
        val colors = ArrayList<Int>()
        for (i in waterTaken.indices) {
            entries.add(BarEntry(i.toFloat(), waterTaken[i].totalGlass!!.toFloat()))
            val amount = (waterTaken[i].totalGlass!!.toFloat() / appSession!!.user!!.goal!!.totalGlassPerDay!!.toFloat() * 100).toInt()
            if (amount <= 70) {
                colors.add(ContextCompat.getColor(activity!!, R.color.low))
            }
            else if (amount in 71..110) {
                colors.add(ContextCompat.getColor(activity!!, R.color.colorPrimary))
            }
            else if (amount > 110) {
                colors.add(ContextCompat.getColor(activity!!, R.color.high))
            }
            else {
                colors.add(ContextCompat.getColor(activity!!, R.color.low))
            }
        }

        val dataSet = BarDataSet(entries, "")
        dataSet.setColors(colors)
        dataSet.setValueTextColor(ContextCompat.getColor(activity!!, R.color.white))
        val dataSets: MutableList<IBarDataSet> = ArrayList()
        dataSets.add(dataSet)
        val data = BarData(dataSets)
        data.barWidth = 0.8f
        // The chart is looked up by id on every use below, so this method must run while the view
        // exists.
        requireView().findViewById<BarChart>(R.id.chart1).data = data
// Create a limit line
        val parseFloat: Float = appSession!!.user!!.goal!!.totalGlassPerDay!!.toFloat()
        // The goal line sits at the goal's glass count on the left axis.
        val ll = LimitLine(parseFloat)
        ll.label = "Goal"
        ll.textColor = ContextCompat.getColor(activity!!, R.color.white)
        ll.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        ll.textSize = 14f
        ll.lineColor = ContextCompat.getColor(activity!!, R.color.text_color_secondary)
        ll.enableDashedLine(5f, 2f, 5f)
// Draw the limit line
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.addLimitLine(ll)
        // Keeps the dashed goal line from covering the bars.
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.setDrawLimitLinesBehindData(true)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.textColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.axisLineColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.textColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.axisLineColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.chart1).axisRight.isEnabled = false
        requireView().findViewById<BarChart>(R.id.chart1).legend.isEnabled = false
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Converts each x position back to a list index so the label shows that day's formatted
        // date.
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                return Utilities.formatDate1(waterTaken[value.toInt()].date).toString()
            }
        }
        // Bar value labels show whole glass counts.
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                return value.toInt().toString()
            }
        }
        requireView().findViewById<BarChart>(R.id.chart1).setPinchZoom(false)
        // A horizontal zoom of 3.5 shows about 9 of the 31 bars. moveViewToX(size) then scrolls to
        // the right end so the most recent days are in view.
        requireView().findViewById<BarChart>(R.id.chart1).zoom(3.5.toFloat(), 0f, 0f, 0f)
        requireView().findViewById<BarChart>(R.id.chart1).moveViewToX(waterTaken.size.toFloat())
        val desc = Description()
        desc.text = ""
        desc.textColor = ContextCompat.getColor(activity!!, R.color.white)
        // An empty description with text size 0 hides the chart's description label.
        desc.textSize = 0f

        requireView().findViewById<BarChart>(R.id.chart1).description = desc

        // Fixes the left axis to 0–30 by writing the axis fields directly. The range value 30
        // equals maximum minus minimum.
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum = 30f
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange = 30f
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMinimum = 0f
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange = 30f
// Animation to UI
        requireView().findViewById<BarChart>(R.id.chart1).animateY(1000)
    }

    /**
     * Returns the record with the most glasses by way of FindMaxCalorieEaten. Collections.max
     * throws on an empty list.
     */
    private fun findLargetAmountCalEaten(waterTaken: ArrayList<DBUserWater>): DBUserWater {
        val dataSet = Collections.max(waterTaken, FindMaxCalorieEaten()) as DBUserWater
        return dataSet
    }

    override fun onClick(v: View?) {
    }

    /**
     * Disposing before super stops a pending result from calling requireView after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        dataDisposable?.dispose()
        dataDisposable = null
        super.onDestroyView()
    }

    /**
     * Orders records by totalGlass in ascending order. A null count on either side throws.
     */
    inner class FindMaxCalorieEaten : java.util.Comparator<DBUserWater> {
        override fun compare(e1: DBUserWater, e2: DBUserWater): Int {
            return e1.totalGlass!!.compareTo(e2.totalGlass!!)
        }

    }


}
