/*
 * Shows the workout entries a user logged for one date and lets them add, edit or delete those
 * entries. The date comes from the fragment arguments. initView builds the list, and getData loads
 * the entries on an IO thread into timeLineList, the list the adapter also displays. Adapter
 * clicks lead to deleteWorkout, or to the chain editWorkout then fetchCurrentData, which opens
 * WorkoutAddActivity. Deleting an entry, or returning from a launched activity, reloads the
 * dashboard fragment tagged "WorkoutDashboard" for the same date.
 */
package com.normetix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.DB.Entity.DBWorkout
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.WorkoutAddActivity
import com.normetix.WorkoutInnerDashboard
import com.normetix.adapter.WorkoutLogAdapter
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.WorkoutDTO
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

class WorkoutLogs : BaseFragment(), View.OnClickListener {

    private var adapter: WorkoutLogAdapter? = null
    /**
     * The adapter is given this same list instance, so getData's clear and setData's addAll show
     * on screen only after notifyDataSetChanged; every item is later cast to DBUserWorkout.
     */
    private val timeLineList = ArrayList<Any>()
    private var type = ""
    /**
     * This date is the query key for getAllWorkoutByDate, and it is also passed to every launched
     * activity and to the dashboard refresh.
     */
    private var selectedDate: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                // If the key is present but maps to null, the non-null assertion throws.
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                // With no "selected_date" argument, the date falls back to
                // Utilities.getDateByFormat().
                selectedDate = Utilities.getDateByFormat()

            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.workout_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These calls need the fragment to be attached, because activity!! throws otherwise.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "suggestions called")
        initView()

        bundle = arguments


        appSession!!.isShowWelcomeScreen = false
    }

    private fun initHeader() {
        if (this.activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")

    }

    /**
     * This also runs from onActivityResult, so each call builds a new adapter over the same list
     * and reloads it from the database.
     */
    private fun initView() {

        requireView().findViewById<CardView>(R.id.cvAddActivity).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvWorkout).layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        adapter = WorkoutLogAdapter(activity!!, timeLineList, "")
        adapter!!.setOnClickCallback(onClickWorkout)
        requireView().findViewById<RecyclerView>(R.id.rvWorkout).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvWorkout).isNestedScrollingEnabled = false
        getData()
    }


    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is compared with the CardView that findViewById returns.
            requireView().findViewById<CardView>(R.id.cvAddActivity) -> {
                val intent = Intent(activity!!, WorkoutInnerDashboard::class.java)
                intent.putExtra("selected_date", selectedDate)
                // Add and edit both use request code 10001, and onActivityResult checks neither
                // that code nor the result code, so any return reloads the list.
                startActivityForResult(intent, 10001)
                activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }

    /**
     * uuid identifies the logged entry, while workoutId identifies the workout definition it was
     * logged against.
     */
    private fun editWorkout(uuid: String, workoutId: String, position: Int) {
        val observable = Observable.create<List<DBWorkout>> {
            // Observable.create emits a single list here and never completes.
            it.onNext(BaseDB.getInstance(activity!!)!!.workoutDAO().getAllWorkoutById(workoutId))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        observable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {

            log(javaClass.name, "delete workout with uuid : $workoutId and status is $it")
            val dbWorkout = it[0]

            val dtoWorkout = WorkoutDTO()

            dtoWorkout.workoutId = dbWorkout.workoutId.toInt()
            dtoWorkout.name = dbWorkout.name
            dtoWorkout.image = dbWorkout.image
            dtoWorkout.status = dbWorkout.status

            val jsonArray = JSONArray(dbWorkout.fields)
            for (i in 0 until jsonArray.length()) {
                // dbWorkout.fields is stored as a JSON array string, so each element is turned
                // back into text and parsed into one WorkoutDTO.Field.
                val jsonObject = JSONObject(jsonArray[i].toString())
                val field = convertStringToFiledList(jsonObject.toString())
                dtoWorkout.fields.add(field)
            }


            fetchCurrentData(dtoWorkout, uuid)

        })

    }

    private fun fetchCurrentData(dtoWorkout: WorkoutDTO, uuid: String) {

        val observable = Observable.create<List<DBUserWorkout>> {
            // The user's entry is looked up by uuid; its first match becomes edit_json_data, and
            // dtoWorkout becomes json_data.
            it.onNext(BaseDB.getInstance(activity!!)!!.userWorkoutDAO().getWorkoutByUUId(uuid))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        observable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
            log(javaClass.name, "delete workout with uuid : $uuid and status is $it")

            val intent = Intent(activity!!, WorkoutAddActivity::class.java)
            intent.putExtra("json_data", Gson().toJson(dtoWorkout))
            intent.putExtra("edit_json_data", Gson().toJson(it[0]))
            intent.putExtra("selected_date", selectedDate)
            intent.putExtra("from", "edit")
            startActivityForResult(intent, 10001)
            activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)

        })

    }

    /**
     * Missing keys become "" because of optString. For example,
     * {"id":"3","value":"[{\"name\":\"reps\",\"value\":\"10\"}]"} gives id "3" and one Value with
     * name "reps" and value "10".
     */
    private fun convertStringToFiledList(field: String): WorkoutDTO.Field {

        val workoutField = WorkoutDTO.Field()

        val jsonObj = JSONObject(field)

        workoutField.id = jsonObj.optString("id")
        workoutField.exerciseId = jsonObj.optString("exercise_id")
        workoutField.name = jsonObj.optString("name")
        workoutField.type = jsonObj.optString("type")


        if (jsonObj.has("value")) {
            // optString returns the text of "value" whether it was stored as a string or as a
            // nested array, so both forms parse here.
            val valuesArray = JSONArray(jsonObj.optString("value"))
            // An empty array leaves workoutField.values as it was set by WorkoutDTO.Field().
            if (valuesArray.length() != 0) {
                workoutField.values = ArrayList()

                for (i in 0 until valuesArray.length()) {
                    val value = WorkoutDTO.Value()
                    // An element that is not a JSON object throws ClassCastException.
                    val valueObj = valuesArray[i] as JSONObject
                    value.name = valueObj.optString("name")
                    value.value = valueObj.optString("value")
                    workoutField.values!!.add(value)
                }

            }
        }
        return workoutField
    }

    private fun deleteWorkout(uuid: String, adapter: WorkoutLogAdapter, position: Int) {
        val observable = Observable.create<Int> {
            // The DAO receives "delete" along with the uuid and returns an Int, which is only
            // logged.
            it.onNext(BaseDB.getInstance(activity!!)!!.userWorkoutDAO().deleteWorkoutById("delete", uuid))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        observable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {

            log(javaClass.name, "delete workout with uuid : $uuid and status is $it")


            val index = adapter.list.indexOfFirst { (it as? DBUserWorkout)?.uuid == uuid }
            if (index >= 0) adapter.removeItem(index)
            adapter.notifyDataSetChanged()
            AddFoodToServer(activity!!).addDataToServer("remove_workout_log")

            // Refresh the dashboard totals for the selected day
            val workoutDetailsFragment = fragmentManager!!.findFragmentByTag("WorkoutDashboard") as WorkoutDashboard
            workoutDetailsFragment.getDataWorkout(selectedDate)

        })

    }

    private fun getData() {
        // Clearing the list first keeps repeated calls from initView from showing duplicate rows.
        timeLineList.clear()
        var dbHelper = BaseDB.getInstance(activity!!)
        val observable = Observable.create<List<DBUserWorkout>> {
            // The database handle is fetched again inside the IO block only if the earlier call on
            // the main thread returned null.
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            // This needs a logged-in user in appSession, because its id is the second filter.
            it.onNext(dbHelper!!.userWorkoutDAO().getAllWorkoutByDate(selectedDate,appSession!!.user!!.id.toString()))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        observable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {

            log(javaClass.name, "data exist is ${it.size}")
            setData(it)
        })

    }

    private fun setData(it: List<DBUserWorkout>) {
        // The list is only appended to here, so it relies on getData having cleared it.
        timeLineList.addAll(it)
        adapter!!.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (activity == null) {
            return
        }

        initHeader()
        // Rebuilding the view reloads the date's entries, so items added or edited in the launched
        // activity appear.
        initView()

        // The dashboard for selectedDate is refreshed after every return from an activity launched
        // with startActivityForResult.
        val workoutDetailsFragment = fragmentManager!!.findFragmentByTag("WorkoutDashboard") as WorkoutDashboard

        workoutDetailsFragment.getDataWorkout(selectedDate)

    }

    private val onClickWorkout = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View?, position: Int, action: Int) {
            try {
                // Any failure here, such as a bad position or a non-DBUserWorkout item, is caught
                // and printed, and the click is then ignored.
                val dbWorkout = adapter!!.list[position] as DBUserWorkout
                when (action) {
                    R.id.navigation_delete -> {
                        deleteWorkout(dbWorkout.uuid, adapter!!, position)
                    }
                    R.id.navigation_edit -> {
                        editWorkout(dbWorkout.uuid, dbWorkout.workoutId, position)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
