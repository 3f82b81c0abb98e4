/*
 * Shows a searchable list of workouts read from the local database and opens a detail or
 * suggestion screen from it. onCreate reads the "type" and "selected_date" arguments, and
 * onViewCreated assigns the session, utilities and input-method manager before calling initView.
 * initView binds a WorkoutAdapter to the shared list, then setData reloads that list from the
 * database off the main thread, decoding each row's JSON fields into WorkoutDTO objects before
 * notifying the adapter. Typing in the search box filters the adapter and switches between the
 * list and the not-found panel. Tapping a row or the "Can't find workout" button starts another
 * activity with request code 10001.
 */
package com.normetix.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBWorkout
import com.normetix.Dialog.DialogProgress
import com.normetix.R
import com.normetix.WorkoutAddActivity
import com.normetix.adapter.WorkoutAdapter
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.LoadDataForDB
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.WorkoutDTO
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WorkoutList : BaseFragment(), View.OnClickListener, LoadDataForDB.LoadDataListener {


    /**
     * Null until initView runs; every later use dereferences it with !!, so those paths need
     * initView to have completed first.
     */
    private var adapter: WorkoutAdapter? = null
    private var type = ""
    /**
     * The adapter is built on this same instance, so setData clears and refills it in place and
     * then notifies the adapter instead of swapping lists.
     */
    private val list: ArrayList<WorkoutDTO> = java.util.ArrayList()
    /**
     * Forwarded unchanged to WorkoutAddActivity when a row is tapped.
     */
    private var selectedDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // When there are no arguments at all, selectedDate stays empty;
        // Utilities.getDateByFormat() is used only when a bundle exists without the
        // "selected_date" key.
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                // The !! throws if the key is present but maps to a null value.
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        }
        Log.i(
            "WorkoutList",
            " WorkoutList>> " + selectedDate
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.workout_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        // mgr must be assigned before initView, which calls mgr!! to hide the keyboard.
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        log(javaClass.name, "workout list called")
        initView()
        bundle = arguments

        appSession!!.isShowWelcomeScreen = false


    }

    private fun initView() {
        // Any exception during setup is printed and swallowed, so a failure part-way leaves later
        // steps, such as the search listener, unregistered.
        try {
            requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1).text =
                "Can't find workout"
            requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1)
                .setOnClickListener(this)
            // Replaces the shared progress dialog that the empty-database branch of workOutListDB
            // later dismisses.
            DialogProgress.dialogProgress = DialogProgress(activity!!)

            mgr!!.hideSoftInputFromWindow(requireView().windowToken, 0)
            requireView().findViewById<RecyclerView>(R.id.rvMeals).layoutManager =
                LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)

            // The adapter must exist before setData, because the asynchronous load calls adapter!!
            // when it delivers rows.
            adapter = WorkoutAdapter(activity!!, list)
            requireView().findViewById<RecyclerView>(R.id.rvMeals).adapter = adapter
            adapter!!.setOnClickCallback(onClickAdapter)

            setData()

            requireView().findViewById<EditText>(R.id.etSearch).hint =
                activity!!.resources.getString(R.string.search)
            requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(
                object : TextWatcher {
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {


                        // Filters on the current search text; the panel toggle below uses the
                        // adapter's item count once filtering has completed.
                        adapter!!.filter.filter(requireView().findViewById<EditText>(R.id.etSearch).text) {
                        // Filter results arrive asynchronously, so the fragment's view may already
                        // be destroyed, and requireView() would then throw.
                        if (view == null) return@filter

                        // Checks the adapter's count after filtering, not the size of list, so the
                        // not-found panel reflects only the current search.
                        if (adapter!!.itemCount == 0) {

                            requireView().findViewById<RecyclerView>(R.id.rvMeals).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility =
                                View.VISIBLE

                        } else {

                            requireView().findViewById<RecyclerView>(R.id.rvMeals).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility =
                                View.GONE
                        }
                        }

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun afterTextChanged(s: Editable?) {}
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        // Compares view identity, so only the "Can't find workout" button reaches this branch.
        if (v == requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1)) {
            // Blank or whitespace-only search text is refused with a toast, and no activity is
            // started.
            if (requireView().findViewById<EditText>(R.id.etSearch).text.trim().isEmpty()) {
                Toast.makeText(
                    activity!!,
                    "Please enter suggest workout name",
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
            val intent = Intent(activity!!, SuggestWorkout::class.java)
            intent.putExtra("workoutName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
            // Uses the same request code as a row tap, and onActivityResult does not tell the two
            // apart.
            startActivityForResult(intent, 10001)
            activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    private fun setData() {
        // Clears list before reloading, so calling setData again replaces the rows instead of
        // appending duplicates.
        list.clear()

        workOutListDB()

    }


    private fun workOutListDB() {

        // Declared as var so the emitter lambda can fetch the instance again if it is null.
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
        val workoutArrayList = ArrayList<WorkoutDTO>()
        try {

            // The source emits one snapshot and never calls onComplete. The query runs on the io
            // scheduler, and onNext runs on the main thread, where touching views is allowed.
            Observable.create<List<DBWorkout>> { emitter ->
                run {
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }
                    emitter.onNext(
                        dbHelper!!.workoutDAO().getAllWorkout()
                    )

                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(

                    onError = {
                        it.printStackTrace()
                    },

                    onNext = { it ->

                        log(javaClass.name, "data exist is " + it.size)
                        if (it.isEmpty()) {
                            // An empty table starts LoadDataForDB with "exercise" and shows the
                            // not-found panel; the rows it loads are not fetched again here.
                            LoadDataForDB(activity!!).getData("", null, "exercise")
                            // Throws if DialogProgress.dialogProgress was never assigned, which
                            // initView does before calling setData.
                            DialogProgress.dialogProgress!!.dismiss()
                            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility =
                                View.VISIBLE

                        } else {
                            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility =
                                View.GONE

                        }

                        for (a in it) {
                            var food = WorkoutDTO()
                            food.workoutId = a.workoutId.toInt()
                            food.name = a.name
                            food.image = a.image
                            food.status = a.status


                            // fields holds a JSON array as a string. Each element is turned back
                            // into text and parsed again by convertStringToFiledList.
                            var arrayField = a.fields

                            var array = JSONArray(arrayField)


                            for (i in 0 until array.length()) {

                                var field = array.get(i).toString()

                                val jsonObject = JSONObject(field)
                                food.fields.add(convertStringToFiledList(jsonObject.toString()))

                            }

                            // Rows are collected in a local list first and added to list in one
                            // step, followed by a single notify.
                            workoutArrayList.add(food)
                        }
                        log(
                            javaClass.name,
                            "get all workout list size from fetch" + workoutArrayList.size
                        )

                        list.addAll(workoutArrayList)
                        adapter!!.notifyDataSetChanged()
                    }

                )

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Missing keys become empty strings through optString. For example, a "value" of
     * [{"name":"reps","value":"10"}] gives one Value with name "reps" and value "10". An empty
     * "value" array returns early and leaves values unset.
     */
    private fun convertStringToFiledList(field: String): WorkoutDTO.Field {
        val info = WorkoutDTO.Field()
        val jsonObject = JSONObject(field)
        info.id = jsonObject.optString("id")
        info.exerciseId = jsonObject.optString("exercise_id")
        info.name = jsonObject.optString("name")
        info.type = jsonObject.optString("type")

        if (jsonObject.has("value")) {
            // optString yields the array's text whether "value" holds a JSON string or a nested
            // array, so both forms parse here.
            val jsonArray =
                JSONArray(jsonObject.optString("value"))
            if (jsonArray.length() == 0) {
                return info
            }
            info.values = java.util.ArrayList()
            for (i in 0 until jsonArray.length()) {
                val value = WorkoutDTO.Value()
                val jObject =
                    jsonArray[i] as JSONObject
                value.name = jObject.optString("name")
                value.value  = jObject.optString("value")
                info.values?.add(value)
            }
        }

        return info
    }

    private val onClickAdapter: OnClickListenerApp.OnClickCallback = object : OnClickListenerApp.OnClickCallback {
        override fun onClicked(v: View, position: Int) {
            try {
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)

                val intent = Intent(activity!!, WorkoutAddActivity::class.java)
                // Reads the item from adapter.list rather than the fragment's list, then passes it
                // to the next screen serialized with Gson as "json_data".
                intent.putExtra("json_data", Gson().toJson(adapter!!.list[position] as WorkoutDTO))
                intent.putExtra("selected_date", selectedDate)
                startActivityForResult(intent, 10001)
                activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Callback from LoadDataForDB; it only delegates to the default implementation.
     */
    override fun onFinish(isFinish: Boolean) {
        super.onFinish(isFinish)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early when the fragment is detached; otherwise nothing more is done with the
        // result.
        if (activity == null) {
            return
        }

    }
}
