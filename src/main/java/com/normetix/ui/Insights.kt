/*
 * Shows the user's macronutrient intake for one date as four animated progress rings, shows a
 * 30-day calorie bar chart, and opens the Contributors screen for a tapped nutrient. Setup runs
 * 300 ms after the view is created. It hides the header, scales the user's goals into gram
 * targets, wires the meal-type spinner and starts two database queries. Both queries run on the io
 * scheduler and deliver on the main thread. Meals for the selected date land in foodList and go
 * through setData, which sums the macros for the current meal type, and then setInsightData, which
 * draws the rings; per-day calorie rows are padded to one entry per day and drawn by setBarChart.
 * The spinner sets type, percentage and the four max fields, which setData, setInsightData and
 * onClick all read, so it must assign them before calling setData.
 */
package com.normetix.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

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
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Collections

/**
 * Serves as the click listener for the back arrow, the four rings and the top-contributors button;
 * onClick tells them apart by comparing the clicked view with views looked up in the current root
 * view.
 */
class Insights : BaseFragment(), View.OnClickListener {

    /**
     * Gram targets for the selected meal: the user's goal times percentage, truncated to Int.
     * setInsightData divides by them, and onClick sends them as the *_total extras.
     */
    private var maxProteins: Int = 0
    private var maxCarb: Int = 0
    private var maxFat: Int = 0
    private var maxFiber: Int = 0
    /**
     * Running totals for the meals that match type; setData zeroes them and refills them on every
     * call.
     */
    private var proteins: Float = 0f
    private var carb: Float = 0f
    private var fiber: Float = 0f
    private var fat: Float = 0f
    private lateinit var foodTypeAdapter: ArrayAdapter<String>
    /**
     * Meal key compared with DBUserMeal.mealType; "all" skips the comparison. It stays empty until
     * the spinner first reports a selection.
     */
    private var type: String = ""
    /**
     * Date whose meals are loaded, also forwarded to Contributors; it is set only in onCreate.
     */
    private var selectedDate: String = ""
    /**
     * Meals of selectedDate for the current user, replaced whenever getData delivers. It starts as
     * an empty list, so a setData that runs before the load sums to zero.
     */
    var foodList: MutableList<DBUserMeal>? = mutableListOf()
    private val foodType: MutableList<String> = mutableListOf()


    var dbHelper: BaseDB? = null
    /**
     * Share of the daily goal applied to the max fields; 1.0 stands for the whole day.
     */
    private var percentage: Double = 1.0
    lateinit var adView: AdView
    /**
     * Raw per-day calorie rows from getCalculatedCalEaten, held before they are padded to 31 days.
     */
    private var calorieEatenVal: ArrayList<DBUserMeal> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bundle is inherited from BaseFragment. When the arguments are missing or lack
        // selected_date, the date comes from Utilities.getDateByFormat().
        bundle = arguments
        dbHelper = BaseDB.getInstance(activity!!)
        selectedDate = bundle?.let {
            if (it.containsKey("selected_date")) bundle!!.getString("selected_date")!!
            else Utilities.getDateByFormat()
        } ?: Utilities.getDateByFormat()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.insight, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup is posted 300 ms later on a Handler bound to the current (main) thread's looper.
        // The fragment may be detached by then, so a null activity ends the task before it touches
        // the view.
        Handler().postDelayed({
            if (activity == null)
                return@postDelayed
            // appSession must be assigned before initView runs, because initView and both data
            // loads read the user's goals and id through it.
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            initHeader()
            log(javaClass.name, "insights called")
            adView = view.findViewById(R.id.adViewInsights)
            initView()
            appSession!!.isShowWelcomeScreen = false
        }, 300)


    }

    /**
     * Hides MainActivity's header, header options and tabs, and sets the title; the casts require
     * the host activity to be a MainActivity.
     */
    private fun initHeader() {
        if (activity == null)
            return
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setHeaderOptionVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("Insights")
    }


    private fun initView() {
        // All the steps below share one catch. If the user or a goal is missing, the exception is
        // printed and the remaining steps, including both data loads, are skipped.
        try {
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ProgressBar>(R.id.cpProteins).setOnClickListener(this)
            requireView().findViewById<ProgressBar>(R.id.cpFats).setOnClickListener(this)
            requireView().findViewById<ProgressBar>(R.id.cpCarbs).setOnClickListener(this)
            requireView().findViewById<ProgressBar>(R.id.cpFiber).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.viewTopContributors).setOnClickListener(this)


            // percentage is still 1.0 on the first run, so these start as the full daily goals.
            // Example: a protein goal read as 150 gives maxProteins 150.
            maxProteins = (Utilities.getInt(appSession!!.user!!.goal.protein) * percentage).toInt()
            maxCarb = (Utilities.getInt(appSession!!.user!!.goal.carbs) * percentage).toInt()
            maxFat = (Utilities.getInt(appSession!!.user!!.goal.fat) * percentage).toInt()
            maxFiber = (Utilities.getInt(appSession!!.user!!.goal.fiber) * percentage).toInt()


            // The list is cleared because initView runs again from onActivityResult. The order of
            // the entries must match the position cases in the listener below.
            foodType.clear()
            foodType.add("All Meals")
            foodType.add("BreakFast")
            foodType.add("Morning Snack")
            foodType.add("Lunch")
            foodType.add("Evening Snack")
            foodType.add("Dinner")
            foodTypeAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, foodType)
            requireView().findViewById<Spinner>(R.id.spFoodType).adapter = foodTypeAdapter
            // Android reports the spinner's initial selection once it lays out, so setData can run
            // on the still-empty foodList and show zeros until getData delivers and calls setData
            // again.
            requireView().findViewById<Spinner>(R.id.spFoodType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Shows totals across all meal types, using the targets from the stored
                // percentage.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    maxProteins = (Utilities.getInt(appSession!!.user!!.goal.protein) * percentage).toInt()
                    maxCarb = (Utilities.getInt(appSession!!.user!!.goal.carbs) * percentage).toInt()
                    maxFat = (Utilities.getInt(appSession!!.user!!.goal.fat) * percentage).toInt()
                    maxFiber = (Utilities.getInt(appSession!!.user!!.goal.fiber) * percentage).toInt()
                    type = "all"
                    setData()
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Share of the daily goal that the selected meal stands for
                    percentage = when (position) {
                        0 -> 1.0
                        // Example: Lunch gives 0.267; the five meals together give 0.267 × 3 + 0.1
                        // × 2 = 1.001 of the goal.
                        1 -> 0.267
                        2 -> 0.1
                        3 -> 0.267
                        4 -> 0.267
                        5 -> 0.1
                        else -> 1.0
                    }

                    // The keys must equal the mealType strings stored on DBUserMeal, because
                    // setData compares them with a case-sensitive ==.
                    type =
                            when (position) {
                                0 -> "all"
                                1 -> "breakfast"
                                2 -> "morning_snack"
                                3 -> "lunch"
                                4 -> "evening_snack"
                                5 -> "dinner"
                                else -> "all"
                            }

                    // Recomputed before setData so the rings divide by the new targets. Example: a
                    // protein goal of 150 at Lunch gives 150 × 0.267 = 40.05, which truncates to
                    // 40 g.
                    maxProteins = (Utilities.getInt(appSession!!.user!!.goal.protein) * percentage).toInt()
                    maxCarb = (Utilities.getInt(appSession!!.user!!.goal.carbs) * percentage).toInt()
                    maxFat = (Utilities.getInt(appSession!!.user!!.goal.fat) * percentage).toInt()
                    maxFiber = (Utilities.getInt(appSession!!.user!!.goal.fiber) * percentage).toInt()
                    setData()
                }
            }

            // The two loads are independent and asynchronous; neither waits for the other, and
            // each result arrives later on the main thread.
            getData()
            getCalorieEatenData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws one bar per entry at x = index, colours each bar by its share of the daily calorie
     * goal, adds a dashed goal line and sizes the y-axis to fit the data.
     */
    private fun setBarChart(calorieEatenVal: ArrayList<DBUserMeal>) {
        val values = java.util.ArrayList<BarEntry>()
        val colors = java.util.ArrayList<Int>()

        for (i in calorieEatenVal.indices) {
            values.add(BarEntry(i.toFloat(), calorieEatenVal[i].totalCal!!.toFloat()))

            // Integer share of the goal. Example: with a goal of 2000, a day of 1500 gives 75 and
            // the primary colour, 2300 gives 115 and the high colour, and 1200 gives 60 and the
            // low colour. Because percent is an Int, the first two tests cover every value up to
            // 110.
            val percent = ((calorieEatenVal[i].totalCal!!.toFloat() / appSession!!.user!!.goal.totalCalEaten.toFloat()) * 100).toInt()
            if (percent <= 70) {
                colors.add(ContextCompat.getColor(activity!!, R.color.low))
            } else if (71 <= percent && 110 >= percent) {
                colors.add(ContextCompat.getColor(activity!!, R.color.colorPrimary))
            } else {
                if (percent > 110) {
                    colors.add(ContextCompat.getColor(activity!!, R.color.high))
                } else {
                    colors.add(ContextCompat.getColor(activity!!, R.color.low))
                }
            }
        }

        val set1: BarDataSet
        set1 = BarDataSet(values, "")
        set1.setColors(colors)
        set1.valueTextColor = ContextCompat.getColor(activity!!, R.color.white)

        val dataSets = java.util.ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)

        // Bar width in x units; entries are 1 apart, so a width of 0.8 leaves a 0.2 gap between
        // bars.
        data.barWidth = 0.8f

        requireView().findViewById<BarChart>(R.id.chart1).data = data

        // Horizontal line at the daily calorie goal. It is labelled at the left top and drawn over
        // the bars, because behind-data drawing is turned off below.
        val ll1 = LimitLine(appSession!!.user!!.goal.totalCalEaten.toFloat())
        ll1.label = "Goal"
        ll1.textColor = ContextCompat.getColor(activity!!, R.color.white)
        ll1.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP

        ll1.textSize = 14f
        ll1.lineColor = ContextCompat.getColor(activity!!, R.color.text_color_secondary)
        ll1.enableDashedLine(5f, 2f, 5f)

        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.addLimitLine(ll1)

        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.setDrawLimitLinesBehindData(false)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.textColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.axisLineColor = ContextCompat.getColor(activity!!, R.color.white)

        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.textColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.axisLineColor = ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.setDrawGridLines(false)

        requireView().findViewById<BarChart>(R.id.chart1).axisRight.isEnabled = false
        requireView().findViewById<BarChart>(R.id.chart1).legend.isEnabled = false

        requireView().findViewById<BarChart>(R.id.chart1).xAxis.position = XAxis.XAxisPosition.BOTTOM
        // x values are entry indices, so each label is that entry's date string; an index outside
        // the list gets an empty label.
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                return if (index in calorieEatenVal.indices) calorieEatenVal[index].date ?: "" else ""
            }
        }

        requireView().findViewById<BarChart>(R.id.chart1).setPinchZoom(false)
        // Scaling x by 3.5 shows roughly 31 / 3.5 ≈ 9 bars at once. moveViewToX then scrolls to
        // the end of the list, where the current day sits.
        requireView().findViewById<BarChart>(R.id.chart1).zoom(3.5f, 0f, 0f, 0f)

        requireView().findViewById<BarChart>(R.id.chart1).moveViewToX(calorieEatenVal.size.toFloat())

        val description = Description()
        description.text = ""
        description.textColor = ContextCompat.getColor(activity!!, R.color.white)
        description.textSize = 0f
        requireView().findViewById<BarChart>(R.id.chart1).description = description

        // If the largest day exceeds the goal, the y maximum is that day plus 20; otherwise it is
        // the goal plus 500. Either way the goal line falls inside the axis. Example: goal 2000
        // and a largest day of 2600 give 2620; a largest day of 1800 gives 2500.
        if (findLargetAmountCalEaten(calorieEatenVal).totalCal!!.toFloat() > appSession!!.user!!.goal.totalCalEaten.toFloat()) {
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum = findLargetAmountCalEaten(calorieEatenVal).totalCal!!.toFloat() + 20
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange = findLargetAmountCalEaten(calorieEatenVal).totalCal!!.toFloat() + 20
        } else {
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum = appSession!!.user!!.goal.totalCalEaten.toFloat() + 500
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange = appSession!!.user!!.goal.totalCalEaten.toFloat() + 500
        }
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMinimum = 0f

        requireView().findViewById<BarChart>(R.id.chart1).animateY(1000)
    }

    /**
     * Returns the entry with the largest totalCal. Collections.max throws on an empty list, but
     * getCalorieEatenByDate always builds days + 1 entries, so the list it gets here is never
     * empty.
     */
    private fun findLargetAmountCalEaten(calorieEatenVal: java.util.ArrayList<DBUserMeal>): DBUserMeal {
        return Collections.max(calorieEatenVal, FindMaxCalorieEaten()) as DBUserMeal
    }

    /**
     * Orders meals by totalCal compared as Float; a null totalCal on either side throws.
     */
    inner class FindMaxCalorieEaten : Comparator<DBUserMeal> {
        override fun compare(e1: DBUserMeal, e2: DBUserMeal): Int {
            return e1.totalCal!!.toFloat().compareTo(e2.totalCal!!.toFloat())
        }
    }

    /**
     * Each ring opens Contributors with a contributor_index (0 protein, 1 fats, 2 carbs, 3 fiber)
     * and the same full set of extras; the top-contributors button uses index 0. Views are looked
     * up on every click, so requireView throws if this runs while no view exists.
     */
    override fun onClick(v: View?) {
        when {
            v == requireView().findViewById<ImageView>(R.id.ivBack) -> activity!!.onBackPressed()
            v == requireView().findViewById<ImageView>(R.id.ivImage) -> requireView().findViewById<Spinner>(R.id.spFoodType).performClick()
            v == requireView().findViewById<ProgressBar>(R.id.cpProteins) -> {
                val intent = Intent(activity!!, Contributors::class.java).apply {
                    putExtra("contributor_index", 0)
                    putExtra("selected_date", selectedDate)
                    putExtra("type", type)
                    // The _per and _val extras are the texts currently shown. A tap during the 500
                    // ms ring animation therefore sends a partly counted quantity. The _total
                    // extras are the scaled targets for the selected meal.
                    putExtra("insights_protein_per", requireView().findViewById<TextView>(R.id.tvPercentageP).text.toString())
                    putExtra("insights_protein_total", maxProteins.toString())
                    putExtra("insights_protein_val", requireView().findViewById<TextView>(R.id.tvQuantityP).text.toString())
                    putExtra("insights_fats_per", requireView().findViewById<TextView>(R.id.tvPercentageF).text.toString())
                    putExtra("insights_fats_total", maxFat.toString())
                    putExtra("insights_fats_val", requireView().findViewById<TextView>(R.id.tvQuantityF).text.toString())
                    putExtra("insights_carbs_per", requireView().findViewById<TextView>(R.id.tvPercentageC).text.toString())
                    putExtra("insights_carbs_total", maxCarb.toString())
                    putExtra("insights_carbs_val", requireView().findViewById<TextView>(R.id.tvQuantityC).text.toString())
                    putExtra("insights_fibre_per", requireView().findViewById<TextView>(R.id.tvPercentageFi).text.toString())
                    putExtra("insights_fibre_total", maxFiber.toString())
                    putExtra("insights_fibre_val", requireView().findViewById<TextView>(R.id.tvQuantityFi).text.toString())
                }
                startActivity(intent)
            }
            v == requireView().findViewById<ProgressBar>(R.id.cpFats) -> {
                val intent = Intent(activity!!, Contributors::class.java).apply {
                    putExtra("contributor_index", 1)
                    putExtra("selected_date", selectedDate)
                    putExtra("type", type)
                    putExtra("insights_protein_per", requireView().findViewById<TextView>(R.id.tvPercentageP).text.toString())
                    putExtra("insights_protein_total", maxProteins.toString())
                    putExtra("insights_protein_val", requireView().findViewById<TextView>(R.id.tvQuantityP).text.toString())
                    putExtra("insights_fats_per", requireView().findViewById<TextView>(R.id.tvPercentageF).text.toString())
                    putExtra("insights_fats_total", maxFat.toString())
                    putExtra("insights_fats_val", requireView().findViewById<TextView>(R.id.tvQuantityF).text.toString())
                    putExtra("insights_carbs_per", requireView().findViewById<TextView>(R.id.tvPercentageC).text.toString())
                    putExtra("insights_carbs_total", maxCarb.toString())
                    putExtra("insights_carbs_val", requireView().findViewById<TextView>(R.id.tvQuantityC).text.toString())
                    putExtra("insights_fibre_per", requireView().findViewById<TextView>(R.id.tvPercentageFi).text.toString())
                    putExtra("insights_fibre_total", maxFiber.toString())
                    putExtra("insights_fibre_val", requireView().findViewById<TextView>(R.id.tvQuantityFi).text.toString())
                }
                startActivity(intent)
            }
            v == requireView().findViewById<ProgressBar>(R.id.cpCarbs) -> {
                val intent = Intent(activity!!, Contributors::class.java).apply {
                    putExtra("contributor_index", 2)
                    putExtra("selected_date", selectedDate)
                    putExtra("type", type)
                    putExtra("insights_protein_per", requireView().findViewById<TextView>(R.id.tvPercentageP).text.toString())
                    putExtra("insights_protein_total", maxProteins.toString())
                    putExtra("insights_protein_val", requireView().findViewById<TextView>(R.id.tvQuantityP).text.toString())
                    putExtra("insights_fats_per", requireView().findViewById<TextView>(R.id.tvPercentageF).text.toString())
                    putExtra("insights_fats_total", maxFat.toString())
                    putExtra("insights_fats_val", requireView().findViewById<TextView>(R.id.tvQuantityF).text.toString())
                    putExtra("insights_carbs_per", requireView().findViewById<TextView>(R.id.tvPercentageC).text.toString())
                    putExtra("insights_carbs_total", maxCarb.toString())
                    putExtra("insights_carbs_val", requireView().findViewById<TextView>(R.id.tvQuantityC).text.toString())
                    putExtra("insights_fibre_per", requireView().findViewById<TextView>(R.id.tvPercentageFi).text.toString())
                    putExtra("insights_fibre_total", maxFiber.toString())
                    putExtra("insights_fibre_val", requireView().findViewById<TextView>(R.id.tvQuantityFi).text.toString())
                }
                startActivity(intent)
            }
            v == requireView().findViewById<ProgressBar>(R.id.cpFiber) -> {
                val intent = Intent(activity!!, Contributors::class.java).apply {
                    putExtra("contributor_index", 3)
                    putExtra("selected_date", selectedDate)
                    putExtra("type", type)
                    putExtra("insights_protein_per", requireView().findViewById<TextView>(R.id.tvPercentageP).text.toString())
                    putExtra("insights_protein_total", maxProteins.toString())
                    putExtra("insights_protein_val", requireView().findViewById<TextView>(R.id.tvQuantityP).text.toString())
                    putExtra("insights_fats_per", requireView().findViewById<TextView>(R.id.tvPercentageF).text.toString())
                    putExtra("insights_fats_total", maxFat.toString())
                    putExtra("insights_fats_val", requireView().findViewById<TextView>(R.id.tvQuantityF).text.toString())
                    putExtra("insights_carbs_per", requireView().findViewById<TextView>(R.id.tvPercentageC).text.toString())
                    putExtra("insights_carbs_total", maxCarb.toString())
                    putExtra("insights_carbs_val", requireView().findViewById<TextView>(R.id.tvQuantityC).text.toString())
                    putExtra("insights_fibre_per", requireView().findViewById<TextView>(R.id.tvPercentageFi).text.toString())
                    putExtra("insights_fibre_total", maxFiber.toString())
                    putExtra("insights_fibre_val", requireView().findViewById<TextView>(R.id.tvQuantityFi).text.toString())
                }
                startActivity(intent)
            }
            v == requireView().findViewById<RoundTextView>(R.id.viewTopContributors) -> {
                val intent = Intent(activity!!, Contributors::class.java).apply {
                    putExtra("contributor_index", 0)
                    putExtra("selected_date", selectedDate)
                    putExtra("type", type)
                    putExtra("insights_protein_per", requireView().findViewById<TextView>(R.id.tvPercentageP).text.toString())
                    putExtra("insights_protein_total", maxProteins.toString())
                    putExtra("insights_protein_val", requireView().findViewById<TextView>(R.id.tvQuantityP).text.toString())
                    putExtra("insights_fats_per", requireView().findViewById<TextView>(R.id.tvPercentageF).text.toString())
                    putExtra("insights_fats_total", maxFat.toString())
                    putExtra("insights_fats_val", requireView().findViewById<TextView>(R.id.tvQuantityF).text.toString())
                    putExtra("insights_carbs_per", requireView().findViewById<TextView>(R.id.tvPercentageC).text.toString())
                    putExtra("insights_carbs_total", maxCarb.toString())
                    putExtra("insights_carbs_val", requireView().findViewById<TextView>(R.id.tvQuantityC).text.toString())
                    putExtra("insights_fibre_per", requireView().findViewById<TextView>(R.id.tvPercentageFi).text.toString())
                    putExtra("insights_fibre_total", maxFiber.toString())
                    putExtra("insights_fibre_val", requireView().findViewById<TextView>(R.id.tvQuantityFi).text.toString())
                }
                startActivity(intent)
            }

        }
    }

    /**
     * Reads the selected date's meals for the current user on the io scheduler and passes the list
     * to setData on the main thread. dbHelper is fetched again if it is null. Errors are only
     * printed, which leaves the rings at their previous values.
     */
    private fun getData() {
        Observable.create<MutableList<DBUserMeal>> {
            if (dbHelper == null)
                dbHelper = BaseDB.getInstance(activity!!)
            it.onNext(dbHelper!!.userMealsDAO().getAllMealsByDate(selectedDate, appSession!!.user!!.id.toString()).toMutableList())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    log(javaClass.name, "data exist is ${it.size}")
                    foodList = it
                    setData()
                }, onError = { it.printStackTrace() })
    }

    /**
     * Reads every stored per-day calorie row, pads the rows to the last 31 days and draws the
     * chart; rows dated outside that window are dropped by the padding.
     */
    private fun getCalorieEatenData() {
        Observable.create<MutableList<DBUserMeal>> {
            if (dbHelper == null)
                dbHelper = BaseDB.getInstance(activity!!)
            it.onNext(dbHelper!!.userMealsDAO().getCalculatedCalEaten().toMutableList())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    log(javaClass.name, "data exist is ${it.size}")
                    calorieEatenVal = it as ArrayList<DBUserMeal>

                    val lastDaysCalorieEaten = getCalorieEatenByDate(calorieEatenVal, 30)

                    setBarChart(lastDaysCalorieEaten)
                }, onError = { it.printStackTrace() })
    }

    // One entry per day from `days` days ago up to today; days without data get an empty meal.
    private fun getCalorieEatenByDate(calorieEatenVal: ArrayList<DBUserMeal>, days: Int): ArrayList<DBUserMeal> {
        // Example: days = 30 runs i from 30 down to 0 and produces 31 entries, oldest first. Index
        // k is 30 − k days back, so index 30 is the current day.
        val dataAvailCalorie = calorieEatenVal

        val newCalorieEatenVal: ArrayList<DBUserMeal> = arrayListOf()

        for (i in days downTo 0) {
            // A fresh Calendar on each pass keeps the day offsets from adding up.
            val cal = Calendar.getInstance()
            cal.add(Calendar.DATE, -i)
            val availData = checkDataAvail(dataAvailCalorie, Utilities.getDateByFormat(cal))
            if (availData != null) {
                newCalorieEatenVal.add(availData)
            } else {
                // Filler for a day with no row, so the axis stays continuous and each index
                // remains exactly one day.
                val userMeal = DBUserMeal()
                userMeal.calories = 0.0
                userMeal.date = Utilities.getDateByFormat(cal)
                newCalorieEatenVal.add(userMeal)
            }
        }

        return newCalorieEatenVal
    }

    /**
     * Linear search for the first row whose date equals the given string, ignoring case; later
     * duplicates for the same date are never used. A match needs the stored dates to use the same
     * format as Utilities.getDateByFormat(cal).
     */
    private fun checkDataAvail(calorieEatenVal: ArrayList<DBUserMeal>, date: String): DBUserMeal? {
        var dataAvailMeal: DBUserMeal? = null

        for (i in calorieEatenVal.indices) {
            if (calorieEatenVal[i].date.equals(date, true)) {
                dataAvailMeal = calorieEatenVal[i]
                break
            }
        }

        return dataAvailMeal
    }

    /**
     * Recomputes the four totals from foodList for the current type and redraws the rings. The
     * totals are zeroed first because this runs after every spinner change and every load.
     */
    private fun setData() {
        proteins = 0f
        carb = 0f
        fiber = 0f
        fat = 0f
        foodList!!.let {
            it.forEach { food ->
                if (type == "all") {
                    proteins += food.protein.toFloat()
                    carb += food.carbs.toFloat()
                    fat += food.fats.toFloat()
                    fiber += food.fiber.toFloat()
                } else if (food.mealType == type) {
                    proteins += food.protein.toFloat()
                    carb += food.carbs.toFloat()
                    fat += food.fats.toFloat()
                    fiber += food.fiber.toFloat()
                }
            }
        }
        setInsightData()
    }

    /**
     * Puts each ring on a 0–100 scale and animates it from 0 to its total over 500 ms, recomputing
     * the progress and the drawable on every frame. The percentage texts are written at once,
     * without animation.
     */
    private fun setInsightData() {
        try {
            log(javaClass.name, "Proteins : $proteins || Carb : $carb || fat : $fat || fiber : $fiber || user protein ${appSession!!.user!!.goal.protein}")
            log(javaClass.name, "% values Proteins : $maxProteins || Carb : $maxCarb || fat : $maxFat || fiber : $maxFiber || percentage $percentage}")

            requireView().findViewById<ProgressBar>(R.id.cpProteins).max = 100
            val proteinAnimator = ValueAnimator.ofFloat(0f, proteins)
            proteinAnimator.duration = 500
            proteinAnimator.interpolator = LinearInterpolator()
            proteinAnimator.addUpdateListener {
                // Progress is the animated grams as a percent of the target. Example: proteins 30
                // and maxProteins 40 give 75 on the final frame, so the medium drawable.
                // ProgressBar caps progress at max 100, while the drawable still switches to high
                // above 110. A target of 0 makes the division infinite, and toInt clamps the
                // result.
                val progress = ((it.animatedValue as Float / maxProteins) * 100).toInt()
                requireView().findViewById<ProgressBar>(R.id.cpProteins).progress = progress
                // Protein shows two decimals, while the other three rings truncate to whole grams.
                // String.format uses the default locale, so the decimal separator follows the
                // device setting.
                requireView().findViewById<TextView>(R.id.tvQuantityP).text = (String.format("%.2f", (it.animatedValue as Float))) + " gm"
                if (progress <= 70) {
                    requireView().findViewById<ProgressBar>(R.id.cpProteins).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                } else if (71 <= progress && 110 >= progress) {
                    requireView().findViewById<ProgressBar>(R.id.cpProteins).progressDrawable = resources.getDrawable(R.drawable.circular_progress_medium)
                } else {
                    if (progress > 110) {
                        requireView().findViewById<ProgressBar>(R.id.cpProteins).progressDrawable = resources.getDrawable(R.drawable.circular_progress_high)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.cpProteins).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                    }
                }
            }
            // Final percentage from the full total; for example, 30 / 40 shows "75.00 %".
            requireView().findViewById<TextView>(R.id.tvPercentageP).text = String.format("%.2f", (proteins / maxProteins) * 100) + " %"


            requireView().findViewById<ProgressBar>(R.id.cpFats).max = 100
            val fatsAnimator = ValueAnimator.ofFloat(0f, fat)
            fatsAnimator.duration = 500
            fatsAnimator.interpolator = LinearInterpolator()
            fatsAnimator.addUpdateListener {
                val progress = ((it.animatedValue as Float / maxFat) * 100).toInt()
                requireView().findViewById<ProgressBar>(R.id.cpFats).progress = progress
                requireView().findViewById<TextView>(R.id.tvQuantityF).text = (it.animatedValue as Float).toInt().toString() + " gm"
                if (progress <= 70) {
                    requireView().findViewById<ProgressBar>(R.id.cpFats).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                } else if (71 <= progress && 110 >= progress) {
                    requireView().findViewById<ProgressBar>(R.id.cpFats).progressDrawable = resources.getDrawable(R.drawable.circular_progress_medium)
                } else {
                    if (progress > 110) {
                        requireView().findViewById<ProgressBar>(R.id.cpFats).progressDrawable = resources.getDrawable(R.drawable.circular_progress_high)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.cpFats).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tvPercentageF).text = String.format("%.2f", (fat / maxFat) * 100) + " %"

            requireView().findViewById<ProgressBar>(R.id.cpCarbs).max = 100
            val carbsAnimator = ValueAnimator.ofFloat(0f, carb)
            carbsAnimator.duration = 500
            carbsAnimator.interpolator = LinearInterpolator()
            carbsAnimator.addUpdateListener {
                val progress = ((it.animatedValue as Float / maxCarb) * 100).toInt()
                requireView().findViewById<ProgressBar>(R.id.cpCarbs).progress = progress
                requireView().findViewById<TextView>(R.id.tvQuantityC).text = (it.animatedValue as Float).toInt().toString() + " gm"
                if (progress <= 70) {
                    requireView().findViewById<ProgressBar>(R.id.cpCarbs).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                } else if (71 <= progress && 110 >= progress) {
                    requireView().findViewById<ProgressBar>(R.id.cpCarbs).progressDrawable = resources.getDrawable(R.drawable.circular_progress_medium)
                } else {
                    if (progress > 110) {
                        requireView().findViewById<ProgressBar>(R.id.cpCarbs).progressDrawable = resources.getDrawable(R.drawable.circular_progress_high)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.cpCarbs).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tvPercentageC).text = String.format("%.2f", (carb / maxCarb) * 100) + " %"

            requireView().findViewById<ProgressBar>(R.id.cpFiber).max = 100
            val fibreAnimator = ValueAnimator.ofFloat(0f, fiber)
            fibreAnimator.duration = 500
            fibreAnimator.interpolator = LinearInterpolator()
            fibreAnimator.addUpdateListener {
                val progress = ((it.animatedValue as Float / maxFiber) * 100).toInt()
                requireView().findViewById<ProgressBar>(R.id.cpFiber).progress = progress
                requireView().findViewById<TextView>(R.id.tvQuantityFi).text = (it.animatedValue as Float).toInt().toString() + " gm"
                if (progress <= 70) {
                    requireView().findViewById<ProgressBar>(R.id.cpFiber).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                } else if (71 <= progress && 110 >= progress) {
                    requireView().findViewById<ProgressBar>(R.id.cpFiber).progressDrawable = resources.getDrawable(R.drawable.circular_progress_medium)
                } else {
                    if (progress > 110) {
                        requireView().findViewById<ProgressBar>(R.id.cpFiber).progressDrawable = resources.getDrawable(R.drawable.circular_progress_high)
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.cpFiber).progressDrawable = resources.getDrawable(R.drawable.circular_progress_low)
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tvPercentageFi).text = String.format("%.2f", (fiber / maxFiber) * 100) + " %"

            // All four animators start together, so the rings fill in parallel.
            proteinAnimator.start()
            carbsAnimator.start()
            fibreAnimator.start()
            fatsAnimator.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If another fragment set this one as its target with a nonzero request code, that fragment
     * receives RESULT_OK with an empty Intent before this one is destroyed.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0)
            targetFragment!!.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    Intent()
            )
        super.onDestroy()
    }

    /**
     * When a result is delivered here, the header is reapplied and initView runs again. That
     * rebuilds the spinner, re-reads the goals and reloads both queries, so the display is
     * redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null)
            return
        initHeader()
        initView()
    }
}
