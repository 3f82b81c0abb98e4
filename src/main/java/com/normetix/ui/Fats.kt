/*
 * A fragment that lists the meals contributing fat on one date and shows fat totals and a
 * percentage passed in through its arguments. onCreate reads the meal type and date from the
 * arguments. onViewCreated then binds the ad view and session and calls initView. initView starts
 * an asynchronous database query, attaches an adapter over the still-empty list, and fills the two
 * text views. When the query returns on the main thread, the list and adapter are replaced.
 */
package com.normetix.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.R
import com.normetix.adapter.ContributorMealsAdapter
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class Fats : BaseFragment() {
    /**
     * Meal type filter; "all" or an empty string means no type filter in getFatsContainMeal.
     */
    private var type = "all"
    /**
     * Stays empty when the fragment has no arguments, because both assignments below sit inside
     * bundle?.let.
     */
    private var selectedDate = ""
    var dbHelper: BaseDB? = null
    var dbHelper1: BaseDB? = null
    /**
     * Starts empty and is only replaced, never appended to, when the query result arrives.
     */
    private var proteinContainMeals: ArrayList<DBUserMeal> = ArrayList()
    private var contributorMealsAdapter: ContributorMealsAdapter? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    lateinit var adView: AdView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fats, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        dbHelper = BaseDB.getInstance(activity!!)
        dbHelper1 = BaseDB.getInstance(activity!!)
        bundle?.let {
            if (it.containsKey("type"))
                type = bundle!!.getString("type")!!
            if (it.containsKey("selected_date"))
                // Without a "selected_date" argument, the date falls back to
                // Utilities.getDateByFormat().
                selectedDate = bundle!!.getString("selected_date")!!
            else selectedDate = Utilities.getDateByFormat()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adView = view.findViewById<AdView>(R.id.adViewWaterFats)
        appSession = AppSession.getInstance(activity!!)
        initView()
    }

    private fun initView() {
        // The query only runs on the io scheduler here, and its result is delivered later on the
        // main thread. The adapter created below therefore shows the empty list until onNext swaps
        // in a new one.
        getFatsContainMeal()
        mLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvFatsMeals).layoutManager = mLinearLayoutManager

        contributorMealsAdapter = ContributorMealsAdapter(
            activity!! as Activity, proteinContainMeals, "Fats"
        )
        view!!.findViewById<RecyclerView>(R.id.rvFatsMeals).adapter = contributorMealsAdapter

        // Arguments must be present for this view, since they are dereferenced with !! here.
        val bundle = bundle!!
        if (bundle.containsKey("insights_fats_val")) {
            if (bundle.containsKey("insights_fats_total")) {
                // Only the total is parsed as a double. For example, val "12.5" and total "60"
                // display as "12.5 / 60.0gm", while either key missing shows "0.0g / 0.0g".
                view!!.findViewById<TextView>(R.id.tvFoodQuantity).text =
                    bundle.getString("insights_fats_val") + " / " + bundle.getString("insights_fats_total")!!
                        .toDouble() + "gm"
            } else view!!.findViewById<TextView>(R.id.tvFoodQuantity).text = "0.0g / 0.0g"
        } else view!!.findViewById<TextView>(R.id.tvFoodQuantity).text = "0.0g / 0.0g"

        if (bundle.containsKey("insights_fats_per")) {
            // The percentage string is shown exactly as passed, with no parsing or formatting.
            val vtr = bundle.getString("insights_fats_per")
            view!!.findViewById<TextView>(R.id.tvContributors).text = vtr
        } else view!!.findViewById<TextView>(R.id.tvContributors).text = "0.0%"
    }

    // Loads the fat-containing meals of the selected date, filtered by meal type unless it is "all" or empty
    private fun getFatsContainMeal() {
        // Emits one list per subscription and never calls onComplete. A DAO exception surfaces in
        // onError, which only prints the stack trace.
        Observable.create { it: ObservableEmitter<List<DBUserMeal?>> ->
            if (dbHelper1 == null) dbHelper1 = BaseDB.getInstance(activity!!)
            if (type.isEmpty() || type == "all") {
                it.onNext(dbHelper1!!.userMealsDAO().getAllFatsMealDataByDate(selectedDate))
            } else {
                it.onNext(
                    dbHelper1!!.userMealsDAO().getAllFatsMealDataByDateAndType(selectedDate, type)
                )
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                it.printStackTrace()
            },
            onNext = { dbSurveyQuestion: List<DBUserMeal?>? ->
                log(javaClass.name, "data exist is " + dbSurveyQuestion!!.size)
                proteinContainMeals = dbSurveyQuestion as ArrayList<DBUserMeal>
                contributorMealsAdapter = ContributorMealsAdapter(
                    activity!! as Activity, proteinContainMeals, "Fats"
                )
                view!!.findViewById<RecyclerView>(R.id.rvFatsMeals).adapter = contributorMealsAdapter
                contributorMealsAdapter!!.notifyDataSetChanged()
            })
    }
}
