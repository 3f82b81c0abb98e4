/*
 * Shows the meals that contribute fibre on one date, optionally filtered by meal type, together
 * with summary text taken from the fragment arguments. onCreate reads the type and date from the
 * arguments, and onViewCreated binds the ad view and session and then calls initView. initView
 * starts an asynchronous database query, installs an adapter over the current list (empty at
 * first), and fills the quantity and percentage labels. The query result is delivered on the main
 * thread after initView returns, and it replaces the list and the adapter.
 */
package com.normetix.ui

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

class Fibre: BaseFragment(){

    lateinit var adView: AdView
    /**
     * The values "all" and empty both mean no meal-type filter when querying.
     */
    private var type = "all"
    /**
     * Stays empty when there is no arguments bundle; otherwise it is the passed date, or today's
     * formatted date when none is passed.
     */
    private var selectedDate = ""
    private var contributorMealsAdapter : ContributorMealsAdapter? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the fibre meals for the chosen date; each query result replaces the whole list rather
     * than adding to it.
     */
    private var proteinContainMeals = ArrayList<DBUserMeal>()
    var dbHelper : BaseDB?= null
    var dbHelper1 : BaseDB?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fibre,container,false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inherited bundle field is later dereferenced with !! in initView, so arguments must
        // be set before the view is created.
        bundle = arguments
        dbHelper = BaseDB.getInstance(activity!!)
        dbHelper1 = BaseDB.getInstance(activity!!)
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            }else{
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adView = view.findViewById(R.id.adViewFibre)
        appSession = AppSession.getInstance(activity!!)
        initView()
    }

    private fun initView() {
        getFibreContainMeal()
        mLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvFibreMeals).apply {
            layoutManager = mLinearLayoutManager
            contributorMealsAdapter = ContributorMealsAdapter(activity!!, proteinContainMeals, "Fibre")
            view!!.findViewById<RecyclerView>(R.id.rvFibreMeals).adapter = contributorMealsAdapter
        }
        // Both the value and the total must be present; otherwise the label shows zeros. The total
        // is parsed as a Double, so value "10" with total "25" gives "10 / 25.0gm".
        if (bundle!!.containsKey("insights_fibre_val")) {
            if (bundle!!.containsKey("insights_fibre_total")) {
                view!!.findViewById<TextView>(R.id.tvFoodQuantity).text =
                    bundle!!.getString("insights_fibre_val") + " / " + bundle!!.getString("insights_fibre_total")!!.toDouble() + "gm"
            } else {
                view!!.findViewById<TextView>(R.id.tvFoodQuantity).text = "0.0g / 0.0g"
            }
        } else {
            view!!.findViewById<TextView>(R.id.tvFoodQuantity).text = "0.0g / 0.0g"
        }

        // The percentage string is shown exactly as passed, with no parsing.
        if (bundle!!.containsKey("insights_fibre_per")) {
            view!!.findViewById<TextView>(R.id.tvContributors).text =
                bundle!!.getString("insights_fibre_per")
        } else {
            view!!.findViewById<TextView>(R.id.tvContributors).text = "0.0%"
        }
    }


    private fun getFibreContainMeal() {
        // Emits one list through onNext and never calls onComplete.
        val observable = Observable.create<List<DBUserMeal>>{
            emitter ->
                if (dbHelper1==null){
                    dbHelper1 = BaseDB.getInstance(activity!!)
                }
                // A specific type such as "lunch" selects the query by date and type; "all" or
                // empty selects the query by date only.
                if (type.isNotEmpty() && type != "all") {
                    emitter.onNext(dbHelper1!!.userMealsDAO().getAllFibreMealDataByDateAndType(selectedDate, type))
                } else {
                    emitter.onNext(dbHelper1!!.userMealsDAO().getAllFibreMealDataByDate(selectedDate))
                }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // The result is cast to ArrayList, so the DAO must return an ArrayList instance. A new
        // adapter is built for each result instead of updating the existing one.
        observable.subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    log(javaClass.name,"data exist is ${it.size}")
                    proteinContainMeals = it as ArrayList<DBUserMeal>
                    contributorMealsAdapter = ContributorMealsAdapter(activity!!, proteinContainMeals, "Fibre")
                    view!!.findViewById<RecyclerView>(R.id.rvFibreMeals).adapter = contributorMealsAdapter
                    contributorMealsAdapter!!.notifyDataSetChanged()
                }
        )
    }
}
