/*
 * Shows the meals that contribute carbohydrates on one date, optionally filtered by meal type,
 * together with a quantity-over-total label and a percentage label taken from the fragment
 * arguments. onCreate reads the type and date from the arguments. onViewCreated binds the ad view
 * and session, then calls initView. initView starts an asynchronous database query and right away
 * attaches an adapter over the still-empty list. When the query result arrives on the main thread,
 * it replaces both the list and the adapter.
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
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class Carbs : BaseFragment() {
    private var contributorMealsAdapter: ContributorMealsAdapter? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    var dbHelper: BaseDB? = null
    var dbHelper1: BaseDB? = null
    /**
     * Backing list handed to the adapter. It is replaced wholesale by the query result, never
     * appended to.
     */
    private var proteinContainMeals = ArrayList<DBUserMeal>()
    /**
     * "all" or an empty string means the query is not filtered by meal type; any other value is
     * passed to the DAO as a type filter.
     */
    private var type = "all"
    private var selectedDate = ""
    lateinit var adView: AdView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.carbs, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        dbHelper = BaseDB.getInstance(activity!!)
        dbHelper1 = BaseDB.getInstance(activity!!)
        // Runs only when arguments exist. Without them, type stays "all" and selectedDate stays an
        // empty string.
        bundle?.let {
            if (it.containsKey("type")) {
                type = bundle?.getString("type")!!
            }
            if (it.containsKey("selected_date")) {
                selectedDate = bundle?.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adView = view.findViewById<AdView>(R.id.adViewWaterCarbs)

        appSession = AppSession.getInstance(activity!!)
        initView()
    }

    private fun initView() {
        // Subscribes on the io scheduler and delivers on the main thread, so the result lands
        // after initView has finished and overwrites the adapter set below.
        getCarbsContainMeal()
        mLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCarbsMeals)
            .setLayoutManager(mLinearLayoutManager);
        contributorMealsAdapter = ContributorMealsAdapter(activity!!, proteinContainMeals, "Carbs")
        requireView().findViewById<RecyclerView>(R.id.rvCarbsMeals).adapter =
            contributorMealsAdapter
        val bundleData = bundle as Bundle

        // The value string is shown as given, but the total is parsed to a Double, so it must be
        // numeric. For example, value "45" and total "200" display as "45 / 200.0gm".
        if (bundleData.containsKey("insights_carbs_val")) {
            if (bundleData.containsKey("insights_carbs_total"))
                requireView().findViewById<TextView>(R.id.tvFoodQuantity).text =
                    "${bundleData.getString("insights_carbs_val")} / ${
                        (bundleData.getString("insights_carbs_total"))!!.toDouble()
                    }gm"
            else
                requireView().findViewById<TextView>(R.id.tvFoodQuantity).text = "0.0g / 0.0g"
        } else {
            requireView().findViewById<TextView>(R.id.tvFoodQuantity).text = "0.0g / 0.0g"
        }

        // The percentage string is displayed verbatim. Only a missing key falls back to "0.0%".
        if (bundleData.containsKey("insights_carbs_per")) {
            requireView().findViewById<TextView>(R.id.tvContributors).text =
                bundleData.getString("insights_carbs_per")
        } else {
            requireView().findViewById<TextView>(R.id.tvContributors).text = "0.0%"
        }
    }

    private fun getCarbsContainMeal() {
        // Emits exactly one list and never calls onComplete. A DAO exception goes to onError,
        // which only prints the stack trace and leaves the list empty.
        Observable.create(ObservableOnSubscribe<List<DBUserMeal>> { emitter ->
            if (dbHelper1 == null) dbHelper1 = BaseDB.getInstance(activity!!)
            // A specific type selects the date-and-type query; otherwise every carb meal for
            // selectedDate is returned.
            if (type.isNotEmpty() && type != "all") {
                emitter.onNext(
                    dbHelper1!!.userMealsDAO().getAllCarbsMealDataByDateAndType(selectedDate, type)
                )
            } else {
                emitter.onNext(dbHelper1!!.userMealsDAO().getAllCarbsMealDataByDate(selectedDate))
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = { it ->
                    log(javaClass.name, "data exist is ${it.size}")
                    proteinContainMeals = it as ArrayList<DBUserMeal>
                    contributorMealsAdapter = ContributorMealsAdapter(
                        activity!!,
                        proteinContainMeals,
                        "Carbs"
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvCarbsMeals).adapter =
                        contributorMealsAdapter
                    contributorMealsAdapter?.notifyDataSetChanged()
                }
            )
    }
}
