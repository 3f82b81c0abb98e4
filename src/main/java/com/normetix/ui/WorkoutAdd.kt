/*
 * Fragment screen for logging one workout. It takes a workout definition passed as JSON in its
 * arguments and builds up to two numeric inputs and an optional speed spinner from the
 * definition's fields. It estimates calories as speed × weight / 60 × input1 × input2. Text
 * watchers keep the two inputs linked through the selected speed, and a calorie value typed
 * directly replaces the estimate shown in tvFoodCal. Tapping add reads tvFoodCal back, inserts a
 * DBUserWorkout row on an IO thread, then starts a server upload and closes the screen; onCreate
 * must parse dto before onViewCreated dereferences it.
 */
package com.normetix.ui

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.normetix.BaseFragment
import com.normetix.R
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.WorkoutDTO
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.add_workout_activity.*
import java.util.UUID

class WorkoutAdd : BaseFragment(), View.OnClickListener {
    /**
     * These flags record which of the two edit fields a non-select field has claimed; the first
     * such field takes input 1 and the next takes input 2.
     */
    private var isInput1: Boolean = false
    private var isInput2: Boolean = false
    private var type = ""
    private var dto: WorkoutDTO? = null
    /**
     * Stays 0.0 when the user has no weight set, and getCaloriesBurn then refuses to calculate.
     */
    private var weightInPounds: Double = 0.0

    /**
     * These are the two factors of the calorie product; a hidden input is pinned to 1.0 so it
     * leaves the product unchanged.
     */
    private var input1Value = 0.0
    private var input2Value = 0.0

    private var isTimeChange = false
    private var isDistanceChange = false

    /**
     * Defaults to 1.0 until a spinner item is chosen, so a workout without a select field uses
     * just weight and inputs.
     */
    private var speed: Double = 1.0
    /**
     * These are parallel lists: the entry at one index gives a spinner label and its numeric
     * speed, so both must always be added and cleared together.
     */
    private var spValues = ArrayList<String>()
    private var spValuesDigit = ArrayList<Double>()
    private var spAdapter: ArrayAdapter<String>? = null

    private var isSelectVisible = false

    /**
     * This is the date the workout is saved under: the "selected_date" argument, or the current
     * date from Utilities.getDateByFormat.
     */
    private var selectedDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments

        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                val jsonData = bundle!!.getString("json_data")
                if (jsonData != null) {
                    // The TypeToken gives Gson the target type for the "json_data" string.
                    val dtoType = object : TypeToken<WorkoutDTO>() {}.type
                    dto = Gson().fromJson(jsonData, dtoType)
                }

            }

            if (bundle!!.containsKey("type")) {
                type = bundle!!.getString("type")!!
            }

            selectedDate = if (bundle!!.containsKey("selected_date")) {
                bundle!!.getString("selected_date")!!
            } else
                Utilities.getDateByFormat()

        } else
            selectedDate = Utilities.getDateByFormat()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_workout_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The AppSession and Utilities instances come from the host activity, so the fragment must
        // be attached here.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)

        // dto is dereferenced with !! here, so the fragment must be opened with a "json_data"
        // argument.
        log(javaClass.name, "Add workout called " + dto!!.name)
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
        initView()
    }

    /**
     * This wires listeners and shapes the form from dto.fields; the whole body sits in one try, so
     * an exception part-way (for example a non-numeric field value) skips the remaining setup and
     * only prints the stack trace.
     */
    private fun initView() {
        try {
            tvAddActivity.setOnClickListener(this)
            ivBack.setOnClickListener(this)

            tvWorkoutName.text = dto!!.name

            // A zero weight shows a toast but setup continues; only the calorie calculation is
            // blocked.
            weightInPounds = Utilities.getFloat(appSession!!.user!!.weight).toDouble()
            if (weightInPounds == 0.0) {
                Toast.makeText(
                    activity!!,
                    "Please set your target weight goal",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Select fields feed the spinner and other fields claim input slots in order. For
            // example, fields [time, select, distance] give input 1 the hint "Time", fill the
            // spinner, and give input 2 the hint "Distance".
            for (data in dto!!.fields) {
                log(javaClass.name, "field type : " + data.type)
                if (data.type == "select") {
                    log(javaClass.name, "value size : " + data.values!!.size)
                    if (data.values == null)
                        return
                    spValues.clear()
                    spValuesDigit.clear()
                    for (values in data.values!!) {
                        // Entries with an empty value are skipped from both lists at once, which
                        // keeps label and number indexes aligned.
                        if (values.value.isNotEmpty()) {
                            spValues.add(values.name)
                            spValuesDigit.add(values.value.toDouble())
                        }
                    }

                    // Each select field rebuilds the adapter, so when there are several, the last
                    // one decides the spinner contents.
                    setSelectSpinner()

                } else {
                    if (isInput1) {
                        etInput2.hint = Utilities.upperCaseFirst(data.name)
                        isInput2 = true
                    } else {
                        etInput1.hint = Utilities.upperCaseFirst(data.name)
                        isInput1 = true
                    }
                }
            }

            // With only a time field at 30, speed 1.0 and weight 150, the pinned 1.0 gives 1 × 150
            // / 60 × 30 × 1 = 75 Cal.
            if (!isInput1) {
                llInput1.visibility = View.GONE
                etInput1.setText("1")
                input1Value = 1.0
            }
            if (!isInput2) {
                llInput2.visibility = View.GONE
                etInput2.setText("1")
                input2Value = 1.0
            }

            etInput1.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The focus check means only user typing reacts here; when the input 2 watcher
                    // or the spinner sets this field's text, it does not fire back.
                    if (etInput1.hasFocus()) {
                        if (etDirectCalorie.text.isEmpty()) {
                            if (tvSpeed.text.isNotEmpty()) {
                                if (etInput1.text.isNotEmpty() && etInput1.text.toString().toDouble() != 0.0) {
                                    // Input 2 is derived from time and speed: speed 6 and 30 in
                                    // input 1 give 6 × 30 / 60 = 3.0.
                                    etInput2.setText((tvSpeed.text.toString().toDouble() * etInput1.text.toString().toDouble() / 60).toString())
                                } else
                                    tvFoodCal.text = "0 Cal"
                            } else
                                tvFoodCal.text = "0 Cal"

                            if (etInput1.text.isNotEmpty() && etInput1.text.toString().toDouble() != 0.0) {

                                if (etInput2.text.isNotEmpty() && etInput2.text.toString().toDouble() != 0.0) {
                                    // The fields are copied into input1Value and input2Value only
                                    // when both are nonzero, so the product never uses a stale or
                                    // empty value.
                                    input1Value = etInput1.text.toString().toDouble()
                                    input2Value = etInput2.text.toString().toDouble()
                                    getCaloriesBurn()
                                } else
                                    tvFoodCal.text = "0 Cal"

                            } else {
                                etInput2.text.clear()
                                tvFoodCal.text = "0 Cal"
                            }
                        } else  {
                            // A typed calorie takes precedence: it is shown as a whole number and
                            // only input 2 is kept in step with the time.
                            tvFoodCal.text = etDirectCalorie.text.toString().toInt().toString() + " Cal"
                            if (tvSpeed.text.isNotEmpty() && etInput1.text.isNotEmpty() && etInput1.text.toString().toDouble() != 0.0) {
                                etInput2.setText((tvSpeed.text.toString().toDouble() * etInput1.text.toString().toDouble() / 60).toString())
                            } else
                                etInput2.text.clear()
                        }
                    }

                }

                override fun afterTextChanged(s: Editable?) {}
            })
            etInput2.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // As with input 1, this runs only while input 2 has focus, which avoids a
                    // feedback loop between the two watchers.
                    if (etInput2.hasFocus()) {
                        if (etDirectCalorie.text.isEmpty()) {
                            if (tvSpeed.text.isNotEmpty()) {
                                if (etInput2.text.isNotEmpty() && etInput2.text.toString().toDouble() != 0.0) {
                                    // This is the inverse of the input 1 rule, rounded to whole
                                    // minutes: 3.0 with speed 6 gives rint(3.0 / 6 × 60) = 30.
                                    etInput1.setText((Math.rint(etInput2.text.toString().toDouble() / tvSpeed.text.toString().toDouble() * 60).toInt()).toString())
                                } else
                                    tvFoodCal.text = "0 Cal"
                            } else
                                tvFoodCal.text = "0 Cal"

                            if (etInput2.text.isNotEmpty() && etInput2.text.toString().toDouble() != 0.0) {

                                if (etInput1.text.isNotEmpty() && etInput1.text.toString().toDouble() != 0.0) {
                                    input1Value = etInput1.text.toString().toDouble()
                                    input2Value = etInput2.text.toString().toDouble()
                                    getCaloriesBurn()
                                } else {
                                    etInput2.text.clear()
                                    tvFoodCal.text = "0 Cal"
                                }
                            } else
                                tvFoodCal.text = "0 Cal"
                        } else {
                            tvFoodCal.text = etDirectCalorie.text.toString().toInt().toString() + " Cal"
                            if (tvSpeed.text.isNotEmpty() && etInput2.text.isNotEmpty() && etInput2.text.toString().toDouble() != 0.0) {
                                etInput1.setText((Math.rint(etInput2.text.toString().toDouble() / tvSpeed.text.toString().toDouble() * 60).toInt()).toString())
                            } else
                                etInput1.text.clear()
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            // No focus check here; a nonzero typed calorie is displayed as is, and clearing it or
            // entering zero falls back to the estimate from both inputs.
            etDirectCalorie.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s!!.isNotEmpty() && s.toString().toDouble() != 0.0) {
                        tvFoodCal.text = s.toString().toInt().toString() + " Cal"
                    } else {
                        if (etInput2.text.isNotEmpty() && etInput2.text.toString().toDouble() != 0.0) {
                            if (etInput1.text.isNotEmpty() && etInput1.text.toString().toDouble() != 0.0) {
                                input1Value = etInput1.text.toString().toDouble()
                                input2Value = etInput2.text.toString().toDouble()
                                getCaloriesBurn()
                            } else
                                etInput2.text.clear()
                        } else
                            tvFoodCal.text = "0 Cal"
                    }

                }

                override fun afterTextChanged(s: Editable?) {}
            })

            getData()
            // Picasso loads the workout image into ivImage asynchronously.
            Picasso.get().load(dto!!.image).into(ivImage)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The adapter shows spValues, and a selection reads the number at the same position in
     * spValuesDigit.
     */
    private fun setSelectSpinner() {
        spAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, spValues)
        spOption.adapter = spAdapter

        spOption.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                speed = spValuesDigit[position]
                tvSpeed.text = speed.toString()


                // set second input based on time input
                if (tvSpeed.text.isNotEmpty()) {
                    if (etInput1.text.isNotEmpty()) {
                        if (etInput1.text.toString().toDouble() != 0.0) {
                            // Changing speed re-derives input 2 from the current time, for example
                            // speed 8 and 45 minutes give 6.0.
                            etInput2.setText((tvSpeed.text.toString().toDouble() * etInput1.text.toString().toDouble() / 60).toString())
                        } else
                            etInput2.text.clear()
                    } else
                        etInput2.text.clear()
                } else
                    etInput2.text.clear()


                // The estimate is recomputed only when no calorie was typed directly; an empty
                // input counts as 0.0.
                if (etDirectCalorie.text.isEmpty()) {
                    input1Value = if (etInput1.text.isNotEmpty()) etInput1.text.toString().toDouble() else 0.0
                    input2Value = if (etInput2.text.isNotEmpty()) etInput2.text.toString().toDouble() else 0.0
                    getCaloriesBurn()
                }
            }

            // With nothing selected, the last speed (initially 1.0) stays displayed.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                tvSpeed.text = speed.toString()
            }
        }

        // The spinner and its row are shown only after a select field has filled them.
        spOption.visibility = View.VISIBLE
        llInput0.visibility = View.VISIBLE
    }

    /**
     * Example: speed 6, weight 150, input 1 30 and input 2 3.0 give 6 × 150 / 60 × 30 × 3 = 1350,
     * shown truncated as "1350 Cal".
     */
    fun getCaloriesBurn() {
        if (weightInPounds == 0.0) {
            Toast.makeText(activity!!, "Please set your target weight goal", Toast.LENGTH_SHORT)
                .show()
            return
        }
        try {
            val calories: Double = (speed * weightInPounds / 60 * input1Value * input2Value)
            // A zero result leaves tvFoodCal's text unchanged and only sets the hint of the direct
            // calorie field.
            if (calories == 0.0) {
                etDirectCalorie.hint = "0"
            } else
                tvFoodCal.text = "${calories.toInt()} Cal"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                tvAddActivity -> {
                    // The calorie is read back from the displayed text: "1350 Cal" split on " Cal"
                    // yields "1350"; text that does not parse throws and is caught below.
                    var calorie = tvFoodCal.text.split(" Cal")[0]
                    if (calorie.isNotEmpty() && calorie.toDouble() != 0.0)
                        addWorkout(calorie)
                    else
                        Toast.makeText(
                            activity!!,
                            "Calorie value should be greater than zero",
                            Toast.LENGTH_SHORT
                        ).show()
                }

                ivBack -> {
                    activity!!.onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * This builds the row from the screen state: the unit is fixed to "Km/h", select holds the
     * speed, measurement holds input 2's text and timeInMin holds input 1 as an Int.
     */
    private fun addWorkout(calorie: String) {
        val dbWorkout = DBUserWorkout()
        dbWorkout.userId = appSession!!.user!!.id.toString()
        dbWorkout.uuid = UUID.randomUUID().toString()
        dbWorkout.workoutId = dto!!.workoutId.toString()
        dbWorkout.name = dto!!.name
        dbWorkout.unit = "Km/h"
        dbWorkout.select = speed.toString()
        dbWorkout.calories = calorie.toDouble()
        if (etInput2.text.toString().isNotEmpty())
            dbWorkout.measurement = etInput2.text.toString()
        else
            dbWorkout.measurement = ""

        if (etInput1.text.toString().isNotEmpty())
            // A hidden input 1 was set to "1", so workouts without a time field store 1 minute.
            dbWorkout.timeInMin = etInput1.text.toString().toInt()
        else
            dbWorkout.timeInMin = 0

        dbWorkout.date = selectedDate
        dbWorkout.time = Utilities.getTimeByFormat()

        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)

        // The DAO insert runs on the IO scheduler, and its Long result arrives on the main thread.
        // It then triggers the "workout_log" upload, clears the back stack up to "WorkoutList",
        // hides the keyboard and pops this screen.
        Observable.create(ObservableOnSubscribe<Long> {
            // If the helper could not be obtained earlier, it is fetched again inside the IO task.
            if (dbHelper == null) dbHelper = BaseDB.getInstance(activity!!)
            it.onNext(
                dbHelper!!.userWorkoutDAO().addWorkout(
                    dbWorkout
                )
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() },
                onNext = { item ->
                    log(javaClass.name, "workout added: $item")
                    AddFoodToServer(activity!!).addDataToServer("workout_log")
                    clearBackStack("WorkoutList")

                    mgr!!.hideSoftInputFromWindow(view!!.windowToken, 0)

                    activity!!.onBackPressed()
                })
    }

    private fun getData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When the fragment is detached there are no views to rebuild, so it returns early.
        if (activity == null)
            return
        // initView is also called from here, so views, listeners and the spinner are wired again
        // when this fragment receives an activity result.
        initView()
    }

    /**
     * When this fragment was opened with a target and a nonzero request code, the target's
     * onActivityResult receives RESULT_OK with an empty Intent; the try ensures super.onDestroy
     * still runs.
     */
    override fun onDestroy() {
        try {
            if (targetFragment != null && targetRequestCode != 0)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
