/*
 * Shows a bar chart of workout calories for each of the last 31 days, ending today, against the
 * user's calorie-burn goal. After the view is created, initHeader hides the host activity's header
 * and tabs, and initView calls getData. getData loads every workout row on an io thread and
 * delivers it on the main thread. getCalBurntByDate and checkDataAvail turn those rows into one
 * entry per day, and setBarChart draws the chart from them. onActivityResult repeats the header
 * and load steps, and onDestroy reports RESULT_OK back to a target fragment.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.workout_analysis.*

import java.util.Calendar
import java.util.Collections
import java.util.Locale

class WorkoutAnalysis : BaseFragment(), View.OnClickListener {

    /**
     * Holds the raw rows from the last query, not the per-day series that setBarChart receives.
     */
    private var workoutAnalysisData: ArrayList<DBUserWorkout> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            // Both argument keys are optional, and a missing "selected_date" falls back to today's
            // formatted date.
            if (bundle!!.containsKey("type")) type = bundle!!.getString("type")!!
            if (bundle!!.containsKey("selected_date")) selectedDate = bundle!!.getString("selected_date")!!
            else selectedDate = Utilities.getDateByFormat()
        } else {
            selectedDate = Utilities.getDateByFormat()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.workout_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session and utilities singletons are fetched here, once the fragment is attached,
        // because getData and setBarChart read the user and goal from appSession.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initHeader()
        log(javaClass.name, "workout called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    private var type: String = ""
    private var selectedDate: String = ""

    override
    fun onDestroy() {
        // The target fragment is notified only when one was set with a nonzero request code, so a
        // caller can refresh after this screen closes.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(
                targetRequestCode, Activity.RESULT_OK, Intent()
            )
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // initHeader and getData dereference activity, so a detached fragment skips the reload.
        if (activity == null) return
        initHeader()
        initView()
    }

    override fun onClick(v: View?) {
    }

    private fun initHeader() {
        if (activity == null) return
        val activity: MainActivity? = activity as MainActivity?
        activity!!.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)

    }

    private fun initView() {
        try {
            getData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getData() {
        try {
            log(javaClass.name, "get data for user : " + appSession!!.user!!.id)
            var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
            // The database is queried inside the subscription, so the DAO call runs on
            // Schedulers.io(). The result is delivered on the main thread, where the chart may be
            // touched.
            val source = Observable.create(ObservableOnSubscribe<List<DBUserWorkout>> {
                if (dbHelper == null) dbHelper = BaseDB.getInstance(activity!!)
                it.onNext(dbHelper!!.userWorkoutDAO().getAllWaterAnalysisData())
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            // Each emitted list replaces the stored rows, is expanded to 31 daily entries
            // (INTERVAl 30) and is drawn.
            source.subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    log(javaClass.name, "Calorie eaten today $it")

                    workoutAnalysisData = it as java.util.ArrayList<DBUserWorkout>
                    getCalBurntByDate(workoutAnalysisData, 30).also {
                        setBarChart(it)

                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the series oldest first: with INTERVAl 30, i runs 30 down to 0, giving 31 entries,
     * where index 0 is 30 days ago and index 30 is today. A day with no matching row gets a new
     * DBUserWorkout carrying only that date and calories 0.0. The chart's x value is the list
     * position, so this order decides which bar shows which day.
     */
    private fun getCalBurntByDate(
        it: ArrayList<DBUserWorkout>,
        INTERVAl: Int
    ): ArrayList<DBUserWorkout> {
        val workoutAnalysisData: ArrayList<DBUserWorkout> = ArrayList()
        for (i in INTERVAl downTo 0) {
            // A fresh Calendar is taken each pass so the offset -i counts from now rather than
            // piling up.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -i)
            val dbUserWorkout = checkDataAvail(it, Utilities.getDateByFormat(calendar))
            if (dbUserWorkout != null) {
                workoutAnalysisData.add(dbUserWorkout!!)
            } else {
                val dbUserWorkout2 = DBUserWorkout()
                dbUserWorkout2.calories = 0.0
                dbUserWorkout2.date = Utilities.getDateByFormat(calendar)
                workoutAnalysisData.add(dbUserWorkout2)
            }

        }
        return workoutAnalysisData
    }

    /**
     * Scans linearly, comparing date strings without regard to case. The first row with that date
     * wins, so duplicate dates are not summed, and null means no row matched.
     */
    private fun checkDataAvail(
        it: ArrayList<DBUserWorkout>,
        dateByFormat: String
    ): DBUserWorkout? {
        var workoutData: DBUserWorkout? = null
        for (i in 0 until it.size) {
            if (it.get(i).date.equals(dateByFormat, true)) {
                workoutData = it.get(i)
                break
            }
        }
        return workoutData
    }

    private fun setBarChart(workoutAnalysisData: ArrayList<DBUserWorkout>) {
        val entries: ArrayList<BarEntry> = ArrayList()
        val colors: ArrayList<Int> = ArrayList()

        for (i in 0 until workoutAnalysisData.size) {
            // Rounding goes through a string with Locale.US so the decimal point is always "." for
            // toFloat. For example, 123.456 becomes "123.46" and then 123.46f.
            val value = String.format(
                Locale.US,
                "%.2f",
                workoutAnalysisData.get(i).totalCal
            ).toFloat()
            entries.add(BarEntry(i.toFloat(), value))
            // Percent of goal is truncated to Int. With a goal of 500, totalCal 350 gives 70
            // (low), 400 gives 80 (colorPrimary) and 600 gives 120 (high). A goal of 0 yields NaN,
            // which becomes 0 (low), or Infinity, which becomes Int.MAX_VALUE (high).
            var dataPercentage =
                ((workoutAnalysisData.get(i).totalCal / appSession!!.user!!.goal.totalCalBurnt.toFloat()) * 100).toInt()

            if (dataPercentage <= 70) {
                colors.add(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.low
                    )
                )
            } else if (71 <= dataPercentage && dataPercentage <= 110) {
                colors.add(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.colorPrimary
                    )
                )
            } else if (dataPercentage > 110) {
                colors.add(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.high
                    )
                )
            } else {
                colors.add(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.low
                    )
                )
            }
        }

        // colors is filled in the same order as entries, so color i paints bar i.
        val bardataset = BarDataSet(entries, "")
        bardataset.colors = colors
        bardataset.valueTextColor = ContextCompat.getColor(
            activity!!,
            R.color.white
        )


        val dataSets: ArrayList<IBarDataSet> = ArrayList()
        dataSets.add(bardataset)
        val data = BarData(dataSets)
        // Bar width is in x-axis units, so 0.8 leaves a 0.2 gap between neighbouring days.
        data.barWidth = 0.8f
        chart1.data = data

        var calorieBurnt = appSession!!.user!!.goal.totalCalBurnt.toFloat()
        // A dashed line marks the user's calorie-burn goal on the left axis.
        val goal = LimitLine(calorieBurnt) // set you limit value here
        goal.label = "Goal"
        goal.setTextColor(
            ContextCompat.getColor(
                activity!!,
                R.color.white
            )
        )
        goal.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        goal.textSize = 14f

        goal.lineColor =
            (ContextCompat.getColor(
                activity!!,
                R.color.text_color_secondary
            ))

        goal.enableDashedLine(5f, 2f, 5f)
        chart1.axisLeft.addLimitLine(goal);
        // The goal line is drawn in front of the bars so tall bars cannot hide it.
        chart1.axisLeft.setDrawLimitLinesBehindData(false)
        chart1.xAxis.textColor = ContextCompat.getColor(
            activity!!,
            R.color.white
        )
        chart1.xAxis.axisLineColor = ContextCompat.getColor(
            activity!!,
            R.color.white
        )
        chart1.axisLeft.textColor = ContextCompat.getColor(
            activity!!,
            R.color.white
        )
        chart1.axisLeft.axisLineColor = ContextCompat.getColor(
            activity!!,
            R.color.white
        )
        chart1.axisLeft.setDrawGridLines(false)
        chart1.xAxis.setDrawGridLines(false)

        chart1.axisRight.isEnabled = false

        chart1.legend.isEnabled = false

        chart1.xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Turns an x value back into a list index to label the bar with its date, which relies on
        // entries using x = index.
        chart1.xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return Utilities.formatDate1(workoutAnalysisData[value.toInt()].date).toString()
            }
        })

        // Bar value labels use two decimals in the default locale, unlike the Locale.US rounding
        // above.
        bardataset.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                var value = String.format("%.2f", value)
                return value
            }
        })

        chart1.setPinchZoom(false)
        // A 3.5x horizontal zoom shows about 9 of the 31 bars. Moving to x = size then scrolls to
        // the right end, so the most recent days are in view first.
        chart1.zoom(3.5f, 0f, 0f, 0f)
        chart1.moveViewToX(workoutAnalysisData.size.toFloat())

        val description = Description()
        description.text = ""
        description.textColor = ContextCompat.getColor(
            activity!!,
            R.color.white
        )
        // An empty text with size 0 keeps the chart description from being drawn.
        description.textSize = 0f
        chart1.description=description

        // The axis top leaves room above whichever is higher. With a goal of 500, a peak day of
        // 650 gives a maximum of 750, and a peak of 400 gives 500 + 500 = 1000. The axis fields
        // are set directly, together with a minimum of 0.
        if (findLargetAmountCalEaten(workoutAnalysisData).totalCal.toFloat() > (appSession!!.user!!.goal.totalCalBurnt.toFloat())) {
            chart1.axisLeft.mAxisMaximum = findLargetAmountCalEaten(workoutAnalysisData).totalCal.toFloat() + 100f
            chart1.axisLeft.mAxisRange = findLargetAmountCalEaten(workoutAnalysisData).totalCal.toFloat() + 100f
        } else {
            chart1.axisLeft.mAxisMaximum = appSession!!.user!!.goal.totalCalBurnt.toFloat() + 500f
            chart1.axisLeft.mAxisRange = appSession!!.user!!.goal.totalCalBurnt.toFloat() + 500f
        }
        chart1.axisLeft.mAxisMinimum = 0f
        chart1.animateY(1000)
    }

    /**
     * Collections.max throws on an empty list; here it always receives the 31-entry series from
     * getCalBurntByDate.
     */
    private fun findLargetAmountCalEaten(calorieBurntVal: ArrayList<DBUserWorkout>): DBUserWorkout {
        return Collections.max(calorieBurntVal, FindMaxCalorieBurnt())
    }

    /**
     * Orders rows by totalCal compared as Float, so the maximum is the day with the highest total.
     */
    inner class FindMaxCalorieBurnt : Comparator<DBUserWorkout> {
        override fun compare(e1: DBUserWorkout, e2: DBUserWorkout): Int {
            return e1.totalCal.toFloat().compareTo(e2.totalCal.toFloat())
        }

    }
}
