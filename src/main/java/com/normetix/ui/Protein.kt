/*
 * Shows the protein-containing meals logged for one date in a vertical list, together with a
 * quantity line and a percentage line taken from the fragment's arguments. onCreate reads the meal
 * type and date from the arguments. onViewCreated binds the ad view and session, then initView
 * starts the database query and sets up the list. The query runs on an IO thread and hands its
 * result to the main thread, where it replaces the list data and the adapter.
 */
package com.normetix.ui

import android.annotation.SuppressLint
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class Protein : BaseFragment() {


    private var contributorMealsAdapter: ContributorMealsAdapter? = null


    lateinit var adView: AdView
    /**
     * The value "all", like an empty string, turns off the meal-type filter in
     * getProteinContainMeal.
     */
    private var type = "all"
    /**
     * Set in onCreate only when arguments exist, so without arguments the query runs with an empty
     * date.
     */
    private var selectedDate = ""
    var dbHelper: BaseDB? = null
    var dbHelper1: BaseDB? = null
    /**
     * Starts empty and is replaced by the list the query delivers.
     */
    private var proteinContainMeals = ArrayList<DBUserMeal>()
    var mLinearLayoutManager: LinearLayoutManager? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.protein, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments

        dbHelper = BaseDB.getInstance(activity!!)
        dbHelper1 = BaseDB.getInstance(
            activity!!
        )

        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                type = bundle!!.getString("type")!!
            }

            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                // With no "selected_date" argument, the date falls back to whatever
                // Utilities.getDateByFormat returns.
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adView = view.findViewById(R.id.adViewProtein)
        appSession = AppSession.getInstance(activity!!)

        initView()
    }

    private fun initView() {

        // The query is asynchronous, so the adapter below is first built on the still-empty list
        // and is replaced once results arrive.
        getProteinContainMeal()

        mLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvProteinMeals).apply {
            layoutManager = mLinearLayoutManager

        }
        contributorMealsAdapter = ContributorMealsAdapter(activity!!,proteinContainMeals,"Protein")
        requireView().findViewById<RecyclerView>(R.id.rvProteinMeals).adapter = contributorMealsAdapter


        if(bundle?.containsKey("insights_protein_val") == true){

            if(bundle?.containsKey("insights_protein_total") == true) {

                // Only the total is parsed as a Double, so a value of "12.5" with a total of "50"
                // shows "12.5 / 50.0gm". A non-numeric total throws NumberFormatException.
                requireView().findViewById<TextView>(R.id.tvFoodQuantity).text =
                    bundle!!.getString("insights_protein_val") + " / " + bundle!!.getString("insights_protein_total")!!
                        .toDouble()+"gm"
            }else{
                // A value without a matching total gets the same zero text as when no value is
                // passed at all.
                requireView().findViewById<TextView>(R.id.tvFoodQuantity).text ="0.0g / 0.0g"
            }

        }else{
            requireView().findViewById<TextView>(R.id.tvFoodQuantity).text ="0.0g / 0.0g"
        }

        println("Insights Protein Per : ${bundle?.getString("insights_protein_per")}")
        if(bundle?.containsKey("insights_protein_per") == true){
            val proteinPer = bundle!!.getString("insights_protein_per")
            // The percentage string is shown exactly as passed, without parsing or formatting.
            requireView().findViewById<TextView>(R.id.tvContributors).text = proteinPer
        }else{
            requireView().findViewById<TextView>(R.id.tvContributors).text = "0.0%"
        }



    }


    // Loads the protein meals of the selected date, filtered by meal type unless it is "all"
    @SuppressLint("CheckResult")
    private fun getProteinContainMeal() {
        // The database work runs in this block on the IO scheduler, and observeOn moves the result
        // to the main thread, where the views can be touched.
        Observable.create<List<DBUserMeal>> { emitter ->

            if (dbHelper1 == null) dbHelper1 = BaseDB.getInstance(
                activity!!
            )

            // Only a non-empty type other than "all" narrows the query to that meal type.
            // Otherwise every protein meal on the date is fetched.
            if (type.isNotEmpty() && type != "all") {
                emitter.onNext(
                    dbHelper1!!.userMealsDAO().getAllProteinMealDataByDateAndType(
                        selectedDate,
                        type
                    )
                )
            } else {
                emitter.onNext(
                    dbHelper1!!.userMealsDAO().getAllProteinMealDataByDate(
                        selectedDate
                    )
                )
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(

            onError = {

                it.printStackTrace()
            },
            onNext = {
                log(javaClass.name, "data exist is " + it.size)
                this.proteinContainMeals = it as ArrayList<DBUserMeal>
                contributorMealsAdapter = ContributorMealsAdapter(activity!!,proteinContainMeals,"Protein")
                requireView().findViewById<RecyclerView>(R.id.rvProteinMeals).adapter = contributorMealsAdapter
                contributorMealsAdapter!!.notifyDataSetChanged()

            }
        )
    }
}
