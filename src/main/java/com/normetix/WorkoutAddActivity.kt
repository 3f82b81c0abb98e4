/*
 * Lets the user log one workout session, or edit a logged one, by entering minutes and a second
 * measure, picking an option whose number acts as a speed factor, or typing calories directly, and
 * saves the result to the local database. onCreate reads the workout definition and any row being
 * edited from intent extras as JSON. initView then builds the inputs from the definition's fields,
 * fills the spinner through setSelectSpinner and attaches the text watchers. The watchers and the
 * spinner keep minutes and the second measure linked through the speed, and call getCaloriesBurn,
 * which writes the estimate into tvFoodCal. onClick reads tvFoodCal back as the calorie figure and
 * passes it to addWorkout or updateWorkout, which write on an IO thread, ask for a server sync and
 * close the screen with RESULT_OK. Shared state lives in fields such as speed, input1Value,
 * input2Value and weightInPounds, plus the activity and appSession held in SetReminder's
 * companion.
 */
package com.normetix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Reminder.AlarmManager.SetReminder.Companion.activity
import com.normetix.Reminder.AlarmManager.SetReminder.Companion.appSession
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.WorkoutDTO

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.UUID

/**
 * Also acts as the click listener for its add/update button and back arrow; onClick tells them
 * apart by comparing the clicked view.
 */
class WorkoutAddActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Date stored on the saved row; taken from the "selected_date" extra, otherwise from
     * Utilities.getDateByFormat().
     */
    private var selectedDate = ""
    /**
     * Workout definition parsed from "json_data"; initView reads its name, image and fields, and
     * addWorkout its id and name.
     */
    private var dto: WorkoutDTO? = null
    /**
     * Saved row parsed from "edit_json_data"; when set, onCreate prefills the inputs,
     * setSelectSpinner preselects its label and updateWorkout uses its uuid.
     */
    private var dtoUserWorkout: DBUserWorkout? = null
    var mgr: InputMethodManager? = null
    var utilities: Utilities? = null
    /**
     * Number of the selected spinner option; it stays 1.0 when the definition has no select field,
     * so it then leaves the calorie product unchanged.
     */
    private var speed = 1.0
    /**
     * spValues holds option labels and spValuesDigit their numbers at the same indexes; initView
     * adds to both together so one spinner position picks both.
     */
    private var spValues: ArrayList<String> = ArrayList()
    private var spValuesDigit: ArrayList<Double> = ArrayList()
    /**
     * Set by initView once a non-select field has been mapped to etInput1 or etInput2; an unmapped
     * input is hidden and fixed at 1.
     */
    private var isInput1 = false
    private var isInput2 = false
    /**
     * Last parsed values of etInput1 and etInput2, read by getCaloriesBurn; the watchers refresh
     * them only when both inputs are non-zero.
     */
    private var input1Value = 0.0
    private var input2Value = 0.0
    /**
     * User weight from the session; zero makes getCaloriesBurn show a toast and return without an
     * estimate.
     */
    private var weightInPounds = 0.0
    private var spAdapter: ArrayAdapter<String>? = null
    private var isTimeChange = false
    private var isDistanceChange = false
    private var type = ""
    private var isSelectVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_workout_activity)
        // Stores the session in SetReminder's companion field, which the rest of this class reads
        // as appSession; both this call and every activity!! need that companion's activity to be
        // set.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        appSession!!.isShowWelcomeScreen = false
        val matchType = object : TypeToken<WorkoutDTO>() {}.type
        val extras = intent.extras
        if (extras != null) {
            if(extras.containsKey("json_data"))
            {
                val jsonData = extras.getString("json_data")
                if(jsonData!= null)
                     dto = Gson().fromJson(jsonData, matchType)
            }
            if(extras.containsKey("edit_json_data"))
            {
                val jsonData = extras.getString("edit_json_data")
                if(jsonData!= null)
                {
                    val matchType = object : TypeToken<DBUserWorkout>() {}.type
                    dtoUserWorkout = Gson().fromJson(jsonData, matchType)
                }

            }

            // The mode is chosen only here: a "from" extra equal to "edit" tags the button "edit"
            // for onClick, and anything else tags it "add".
            if(extras.containsKey("from") && extras.getString("from") == "edit")
            {
                findViewById<RoundTextView>(R.id.tvAddActivity).tag = "edit"
                findViewById<RoundTextView>(R.id.tvAddActivity).text = "Update Activity"
                findViewById<TextView>(R.id.tvHeaderTitle).text = "Update Activity"
                if(dtoUserWorkout!=null)
                {
                    // These inputs are filled before initView attaches its text watchers, so none
                    // of the watchers runs for this prefill.
                    findViewById<TextView>(R.id.tvFoodCal).text = dtoUserWorkout!!.calories.toString()+" Cal"
                    findViewById<EditText>(R.id.etInput1).setText(dtoUserWorkout!!.timeInMin.toString())
                    findViewById<EditText>(R.id.etInput2).setText(dtoUserWorkout!!.measurement)
                }
                else
                {
                    findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                    findViewById<EditText>(R.id.etInput1).text.clear()
                    findViewById<EditText>(R.id.etInput2).text.clear()
                }
            }
            else
            {
                findViewById<RoundTextView>(R.id.tvAddActivity).tag = "add"
                findViewById<RoundTextView>(R.id.tvAddActivity).text = "Add Activity"
                findViewById<TextView>(R.id.tvHeaderTitle).text = "Add Activity"
            }
            if(extras.containsKey("type"))
            {
                type = extras.getString("type")!!
            }
            // Without a "selected_date" extra the workout is logged against today's date as
            // formatted by Utilities.
            if(extras.containsKey("selected_date"))
            {
                selectedDate = extras.getString("selected_date")!!
            }
            else
            {
                selectedDate = Utilities.getDateByFormat()
            }

        }
        else
        {
            selectedDate = Utilities.getDateByFormat()
        }
        // Keyboard service, used after a successful save to hide the soft keyboard before the
        // screen finishes.
        mgr =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initView()
    }

    /**
     * Binds spValues to spOption; on each selection it sets speed from spValuesDigit at the same
     * position, derives the second measure from minutes and refreshes the estimate unless direct
     * calories are typed.
     */
    private fun setSelectSpinner() {

        spAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, spValues)
        findViewById<Spinner>(R.id.spOption).adapter = spAdapter
        findViewById<Spinner>(R.id.spOption).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // With nothing selected the label just shows the current speed, which is still the
                // default 1.0 if no option was ever picked.
                findViewById<TextView>(R.id.tvSpeed).text = "${speed}"
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Relies on spValuesDigit staying index-aligned with spValues, which is the
                // adapter's data.
                speed = spValuesDigit[position]
                findViewById<TextView>(R.id.tvSpeed).text = "$speed"
                try {
                if(findViewById<TextView>(R.id.tvSpeed).text.isNotEmpty()
                    && findViewById<EditText>(R.id.etInput1).text.isNotEmpty()
                    && findViewById<EditText>(R.id.etInput1).text.toString().toDouble()!=0.0) {
                    // The second measure follows from speed and minutes as speed × minutes / 60:
                    // speed 6.0 with 30 in etInput1 gives 6.0 × 30 / 60 = 3.0 in etInput2.
                    val s = findViewById<TextView>(R.id.tvSpeed).text.toString().toDouble() * findViewById<EditText>(
                        R.id.etInput1
                    ).text.toString().toDouble() / 60
                    // This setText fires etInput2's watcher, but that watcher acts only while
                    // etInput2 has focus, so it does not recompute minutes here.
                    findViewById<EditText>(R.id.etInput2).setText(s.toString())
                }
                else
                {
                    findViewById<EditText>(R.id.etInput2).text.clear()
                }

                // A non-empty etDirectCalorie overrides the estimate, so the computed value is
                // only refreshed while it is empty.
                if(findViewById<EditText>(R.id.etDirectCalorie).text.isEmpty()) {
                    input1Value = if (findViewById<EditText>(R.id.etInput1).text.isNotEmpty()) {
                        findViewById<EditText>(R.id.etInput1).text.toString().toDouble()
                    } else {
                        0.0
                    }
                    input2Value =
                        if (findViewById<EditText>(R.id.etInput2).text.isNotEmpty()) {
                            findViewById<EditText>(R.id.etInput2).text.toString().toDouble()
                        } else {
                            0.0
                        }
                    getCaloriesBurn()
                }
                } catch (e: NumberFormatException) {
                    // Non-numeric text in either input ends the handler here and leaves the fields
                    // as they were.
                    e.printStackTrace()
                }
            }

        }
        // The option row is made visible only when a select field supplied values; otherwise it
        // keeps its layout visibility.
        findViewById<Spinner>(R.id.spOption).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.llInput0).visibility = VISIBLE

        // In edit mode, selects the first option whose label equals the saved workoutType; an
        // empty saved type selects nothing.
        if(dtoUserWorkout!=null)
        {
            for(index in 0 until spAdapter!!.count)
            {
                if(dtoUserWorkout!!.workoutType.isNotEmpty()) {
                    if (dtoUserWorkout!!.workoutType == spValues[index]) {
                        findViewById<Spinner>(R.id.spOption).setSelection(index)
                        break
                    }
                }
            }

        }
    }

    /**
     * Wires clicks, shows the workout name, reads the weight, maps the definition's fields onto
     * the spinner and the two inputs and attaches the three text watchers; any exception here is
     * printed and the rest of the setup is skipped.
     */
    private fun initView() {
        try {
            findViewById<RoundTextView>(R.id.tvAddActivity).setOnClickListener(this)
            findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            findViewById<TextView>(R.id.tvWorkoutName).text = dto!!.name
            // Weight comes from the session user through Utilities.getFloat; a zero result warns
            // now and stops every estimate until initView reads it again.
            weightInPounds = Utilities.getFloat(appSession!!.user!!.weight).toDouble()
            if(weightInPounds==0.0)
            {
                Toast.makeText(activity!!, "Please set your target weight goal",Toast.LENGTH_SHORT).show()
            }
            for(field in dto!!.fields)
            {
                Log.d("${javaClass.name}","field type : ${field.type}")
                // A "select" field fills the spinner; each other field takes etInput1 if still
                // free, else etInput2, so a third plain field only renames etInput2's hint.
                if(field.type == "select")
                {
                    Log.d("${javaClass.name}","value size : ${field.values?.size}")
                    if(field.values!=null)
                    {
                        // Both lists are cleared for each select field, so with several select
                        // fields only the last one's options remain.
                        spValues.clear()
                        spValuesDigit.clear()
                        field.values!!.forEach {
                            if(it.value.isNotEmpty()) {
                                spValues.add(it.name)
                                spValuesDigit.add(it.value.toDouble())
                            }
                        }
                        setSelectSpinner()
                    }
                }
                else
                {
                    if(isInput1)
                    {
                        findViewById<EditText>(R.id.etInput2).hint = Utilities.upperCaseFirst(field.name)
                        isInput2 = true
                    }
                    else
                    {
                        findViewById<EditText>(R.id.etInput1).hint = Utilities.upperCaseFirst(field.name)
                        isInput1 = true
                    }
                }
            }

            // A missing input is hidden and fixed at 1 so it drops out of speed × weight / 60 ×
            // input1 × input2: with only minutes, 30 minutes at speed 6 and 150 lb give 6 × 150 /
            // 60 × 30 × 1 = 450.
            if(!isInput1)
            {
                findViewById<LinearLayout>(R.id.llInput1).visibility = GONE
                findViewById<EditText>(R.id.etInput1).setText("1")
                input1Value = 1.0
            }
            if(!isInput2)
            {
                findViewById<LinearLayout>(R.id.llInput2).visibility = GONE
                findViewById<EditText>(R.id.etInput2).setText("1")
                input2Value = 1.0
            }
            findViewById<EditText>(R.id.etInput1).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                           count: Int) {
                    try {
                        // Acting only while etInput1 has focus keeps programmatic setText calls,
                        // such as the one from etInput2's watcher, from bouncing between the two
                        // fields.
                        if (findViewById<EditText>(R.id.etInput1).hasFocus()) {
                            if(findViewById<EditText>(R.id.etDirectCalorie).text.isEmpty()) {
                                // An empty speed label or empty or zero minutes resets the display
                                // to "0 Cal" instead of deriving the second measure.
                                if (findViewById<TextView>(R.id.tvSpeed).text.isNotEmpty()
                                ) {
                                    if(findViewById<EditText>(R.id.etInput1).text.isNotEmpty()) {
                                        if(findViewById<EditText>(R.id.etInput1).text.toString()
                                                .toDouble() != 0.0) {
                                            val s =
                                                findViewById<TextView>(R.id.tvSpeed).text.toString()
                                                    .toDouble() * findViewById<EditText>(
                                                    R.id.etInput1
                                                ).text.toString().toDouble() / 60
                                            findViewById<EditText>(R.id.etInput2).setText(s.toString())
                                        }
                                        else {
                                            findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                        }
                                    }
                                    else {
                                        findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                    }
                                }
                                else {
                                    findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                }

                                // The estimate runs only when both inputs are non-zero; empty or
                                // zero minutes also clear the second measure.
                                if(findViewById<EditText>(R.id.etInput1).text.isNotEmpty() && findViewById<EditText>(
                                        R.id.etInput1
                                    ).text.toString().toDouble() != 0.0
                                ) {
                                    if (findViewById<EditText>(R.id.etInput2).text.isNotEmpty()
                                        && findViewById<EditText>(R.id.etInput2).text.toString()
                                            .toDouble() != 0.0
                                    ) {
                                        // Worked example: speed 6.0, weight 150, 30 minutes and
                                        // derived 3.0 give 6.0 × 150 / 60 × 30 × 3.0 = 1350, shown
                                        // as "1350 Cal".
                                        input1Value =
                                            findViewById<EditText>(R.id.etInput1).text.toString()
                                                .toDouble()
                                        input2Value =
                                            findViewById<EditText>(R.id.etInput2).text.toString()
                                                .toDouble()
                                        getCaloriesBurn()
                                    }
                                    else
                                    {
                                        findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                    }
                                }
                                else
                                {
                                    findViewById<EditText>(R.id.etInput2).text.clear()

                                    findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                }
                            }
                            else
                            {
                                // With direct calories typed, that number is shown as entered;
                                // toInt accepts only whole-number text, so a decimal raises
                                // NumberFormatException, caught below, and the second measure is
                                // not updated.
                                findViewById<TextView>(R.id.tvFoodCal).text = "${findViewById<EditText>(
                                    R.id.etDirectCalorie
                                ).text.toString().toInt()} Cal"
                                if(findViewById<TextView>(R.id.tvSpeed).text.isNotEmpty()
                                    && findViewById<EditText>(R.id.etInput1).text.isNotEmpty()
                                    && findViewById<EditText>(R.id.etInput1).text.toString().toDouble()!=0.0
                                ) {
                                    val s = findViewById<TextView>(R.id.tvSpeed).text.toString().toDouble()*findViewById<EditText>(
                                        R.id.etInput1).text.toString().toDouble()/60
                                    findViewById<EditText>(R.id.etInput2).setText(s.toString())
                                }
                                else
                                {
                                    findViewById<EditText>(R.id.etInput2).text.clear()
                                }
                            }

                        }

                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

            })

            findViewById<EditText>(R.id.etInput2).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                           count: Int) {
                    try {
                        // Mirrors etInput1's watcher, but here minutes are derived from the second
                        // measure and the speed.
                        if (findViewById<EditText>(R.id.etInput2).hasFocus()) {
                            if(findViewById<EditText>(R.id.etDirectCalorie).text.isEmpty())
                            {
                                if(findViewById<TextView>(R.id.tvSpeed).text.isNotEmpty()) {
                                    if (findViewById<EditText>(R.id.etInput2).text.isNotEmpty()) {
                                        if (findViewById<EditText>(R.id.etInput2).text.toString()
                                                .toDouble() != 0.0
                                        ) {
                                            // Inverse of speed × minutes / 60, rounded by
                                            // Math.rint: 2.5 at speed 6.0 gives 2.5 / 6.0 × 60 =
                                            // 25.0, written as "25".
                                            val s =
                                                findViewById<EditText>(R.id.etInput2).text.toString()
                                                    .toDouble() / findViewById<TextView>(
                                                    R.id.tvSpeed
                                                ).text.toString()
                                                    .toDouble() * 60
                                            findViewById<EditText>(R.id.etInput1).setText(
                                                Math.rint(s).toInt().toString()
                                            )
                                        } else {
                                            findViewById<TextView>(R.id.tvFoodCal).text =
                                                "0 Cal"

                                        }
                                    } else {
                                        findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                    }
                                } else {
                                    findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"

                                }

                                if (findViewById<EditText>(R.id.etInput2).text.isNotEmpty()
                                    && findViewById<EditText>(R.id.etInput2).text.toString()
                                        .toDouble() != 0.0
                                ) {
                                    if (findViewById<EditText>(R.id.etInput1).text.isNotEmpty() && findViewById<EditText>(
                                            R.id.etInput1
                                        ).text.toString().toDouble() != 0.0
                                    ) {
                                        input1Value =
                                            findViewById<EditText>(
                                                R.id.etInput1
                                            ).text.toString()
                                                .toDouble()
                                        input2Value =
                                            findViewById<EditText>(
                                                R.id.etInput2
                                            ).text.toString()
                                                .toDouble()
                                        getCaloriesBurn()
                                    } else {
                                        // With minutes empty or zero, the value just typed into
                                        // etInput2 is cleared and the display reset to "0 Cal".
                                        findViewById<EditText>(R.id.etInput2).text.clear()
                                        findViewById<TextView>(R.id.tvFoodCal).text =
                                            "0 Cal"
                                    }
                                } else {
                                    findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                                }
                            }
                            else
                            {
                                // Same direct-calorie handling as in etInput1's watcher, deriving
                                // minutes instead of the second measure.
                                findViewById<TextView>(R.id.tvFoodCal).text = "${findViewById<EditText>(
                                    R.id.etDirectCalorie
                                ).text.toString().toInt()} Cal"
                                if(findViewById<TextView>(R.id.tvSpeed).text.isNotEmpty()
                                    && findViewById<EditText>(R.id.etInput2).text.isNotEmpty()
                                    && findViewById<EditText>(R.id.etInput2).text.toString().toDouble()!=0.0
                                ) {
                                    val s = findViewById<EditText>(R.id.etInput2).text.toString().toDouble() / findViewById<TextView>(
                                        R.id.tvSpeed).text.toString().toDouble()*60
                                    findViewById<EditText>(R.id.etInput1).setText(Math.rint(s).toInt().toString())
                                }
                                else
                                {
                                    findViewById<EditText>(R.id.etInput1).text.clear()
                                }
                            }

                        }

                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

            })

            findViewById<EditText>(R.id.etDirectCalorie).addTextChangedListener(object :
                TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                           count: Int) {

                    // Any non-zero number typed here is shown directly, cut toward zero: "250.7"
                    // shows "250 Cal"; empty, zero or unparsable text falls back to the estimate
                    // from both inputs.
                    if (s!!.isNotEmpty() && (s.toString().toDoubleOrNull() ?: 0.0)!=0.0) {
                        findViewById<TextView>(R.id.tvFoodCal).text = "${s.toString().toDouble().toInt()} Cal"
                    }
                    else
                    {
                        try {
                            if(findViewById<EditText>(R.id.etInput2).text.isNotEmpty()
                                && findViewById<EditText>(R.id.etInput2).text.toString()
                                    .toDouble() != 0.0) {

                                if(findViewById<EditText>(R.id.etInput1).text.isNotEmpty()
                                    && findViewById<EditText>(R.id.etInput1).text.toString().toDouble() != 0.0) {
                                    input1Value = findViewById<EditText>(R.id.etInput1).text.toString().toDouble()
                                    input2Value = findViewById<EditText>(R.id.etInput2).text.toString().toDouble()
                                    getCaloriesBurn()
                                }
                                else
                                {
                                    // With minutes empty or zero, etInput2 is cleared and
                                    // tvFoodCal keeps whatever it showed.
                                    findViewById<EditText>(R.id.etInput2).text.clear()
                                }
                            }
                            else
                            {
                                findViewById<TextView>(R.id.tvFoodCal).text = "0 Cal"
                            }

                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

            })
            getData()
            // Picasso loads the definition's image address asynchronously into ivImage.
            Picasso.get().load(dto!!.image).into(findViewById<ImageView>(R.id.ivImage))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses speed × weightInPounds / 60 × input1Value × input2Value from the fields, not the
     * EditTexts, so callers refresh input1Value and input2Value first.
     */
    fun getCaloriesBurn()
    {
        if(weightInPounds == 0.0)
        {
            Toast.makeText(activity!!,"Please set your target weight goal",Toast.LENGTH_SHORT).show()
            return
        }
        var s = 0.0
        try {
            // Cut toward zero when shown: 2.0 × 160 / 60 × 20 × 1 = 106.67 shows "106 Cal".
            s = speed * weightInPounds/60*input1Value*input2Value
            // A zero product only sets etDirectCalorie's hint to "0" and leaves tvFoodCal as it
            // was.
            if(s == 0.0)
            {
                findViewById<EditText>(R.id.etDirectCalorie).hint = "0"
            }
            else {
                findViewById<TextView>(R.id.tvFoodCal).text = "${s.toInt()} Cal"
            }
        }
        catch (ex:Exception)
        {
            ex.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v) {
                findViewById<RoundTextView>(R.id.tvAddActivity) -> {
                    if (findViewById<RoundTextView>(R.id.tvAddActivity).tag == "add") {
                        // The saved calories come from tvFoodCal's text: "1350 Cal" splits to
                        // "1350"; empty or zero text shows a toast instead of saving, and
                        // non-numeric text throws into the catch below.
                        val cal = findViewById<TextView>(R.id.tvFoodCal).text.split(" Cal")[0]
                        if(cal.isNotEmpty() && cal.toDouble()!=0.0) {
                            addWorkout(cal)
                        }
                        else
                        {
                            Toast.makeText(activity!!,"Calorie value should be greater than zero",Toast.LENGTH_SHORT).show()
                        }
                    }else {
                        // Edit needs dtoUserWorkout for its uuid; tags other than "add" and "edit"
                        // do nothing.
                        if (findViewById<RoundTextView>(R.id.tvAddActivity).tag == "edit") {
                            val cal = findViewById<TextView>(R.id.tvFoodCal).text.split(" Cal")[0]
                            if(cal.isNotEmpty() && cal.toDouble()!=0.0) {
                                updateWorkout(cal, dtoUserWorkout!!.uuid)
                            }
                            else
                            {
                                Toast.makeText(activity!!,"Calorie value should be greater than zero",Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                // Back closes the screen without setting a result.
                findViewById<ImageView>(R.id.ivBack) -> {
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a new row with a random uuid, the workout id and name, unit "Km/h", the speed as
     * text, the selected label, the calories, the second measure, the date and the current time,
     * then inserts it off the main thread.
     */
    private fun addWorkout(calorie:String) {
        val workout = DBUserWorkout()
        workout.userId =
            appSession!!.user!!.id.toString()
        workout.uuid = UUID.randomUUID().toString()
        workout.workoutId = dto!!.workoutId.toString()
        workout.name = dto!!.name
        workout.unit = "Km/h"
        workout.select = speed.toString()
        // Label at the spinner's current position, or empty when there are no options or nothing
        // is selected.
        workout.workoutType =
            if (spAdapter!=null && findViewById<Spinner>(R.id.spOption)!=null &&
                findViewById<Spinner>(R.id.spOption).selectedItemPosition != AdapterView.INVALID_POSITION &&
                spValues.size > 0
            ) spValues[findViewById<Spinner>(R.id.spOption).selectedItemPosition] else ""
        workout.calories = calorie.toDouble()
        workout.measurement =
            if (findViewById<EditText>(R.id.etInput2).text.toString().isNotEmpty()) findViewById<EditText>(R.id.etInput2).text.toString() else ""
        // Decimal minutes text is rounded to whole minutes before the insert.
        workout.timeInMin =
            if (findViewById<EditText>(R.id.etInput1).text.toString().isNotEmpty()) Math.rint(findViewById<EditText>(R.id.etInput1).text.toString().toDouble()).toInt() else 0
        workout.date = selectedDate
        workout.time = Utilities.getTimeByFormat()

        var dbHelper: BaseDB? = null
        dbHelper = BaseDB.getInstance(activity!!)
        // The insert runs on an IO scheduler and its result is delivered on the main thread, where
        // the UI work in onNext must run.
        val observable =
            Observable.create(ObservableOnSubscribe<Long> {

                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                it.onNext(dbHelper!!.userWorkoutDAO().addWorkout(workout))
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // After a successful insert, asks AddFoodToServer to send "workout_log" data, hides the
        // keyboard and returns RESULT_OK; errors are only printed and the screen stays open.
        observable.subscribeBy(
            onError = { it.printStackTrace() },
            onNext = {
                Log.d(this@WorkoutAddActivity.javaClass.name,"workout added: "+it.toString())
                AddFoodToServer(activity!!).addDataToServer(
                    "workout_log"
                )
                mgr!!.hideSoftInputFromWindow(findViewById<ImageView>(R.id.ivBack).windowToken, 0)
                setResult(RESULT_OK)
                finish()
            }
        )
    }

    /**
     * Updates the row found by uuid with the current calories and spinner label, and marks it
     * "edited" so AddFoodToServer sends it. The DAO's query writes the minutes to totalSteps (timeInMin) and
     * ignores speed and measurement.
     */
    private fun updateWorkout(calorie: String, uuid:String) {
        var dbHelper: BaseDB? = null
        dbHelper = BaseDB.getInstance(activity!!)
        // Same label rule as addWorkout: the option at the spinner's position, or empty when there
        // is none.
        val workoutType = if (spAdapter!=null && findViewById<Spinner>(R.id.spOption)!=null &&
            findViewById<Spinner>(R.id.spOption).selectedItemPosition != AdapterView.INVALID_POSITION &&
            spValues.size > 0
        ) spValues[findViewById<Spinner>(R.id.spOption).selectedItemPosition] else ""
        val select = speed.toString()
        val measurement = if (findViewById<EditText>(R.id.etInput2).text.isNotEmpty()) findViewById<EditText>(R.id.etInput2).text.toString() else ""
        // Minutes are rounded to whole minutes as in addWorkout, and 0 when etInput1 is empty.
        val steps = if (findViewById<EditText>(R.id.etInput1).text.isNotEmpty()) Math.rint(findViewById<EditText>(
            R.id.etInput1
        ).text.toString().toDouble()).toInt() else 0
        val observable =
            Observable.create(ObservableOnSubscribe<Int> {
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }

                it.onNext(
                    dbHelper!!.userWorkoutDAO().updateWorkoutActivity(
                    calorie.toDouble(),
                    uuid,
                    workoutType = workoutType,
                    select = select,
                    measurement = measurement,
                    uploadStatus = "edited",
                    steps = steps
                )
                )
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // On success the sync is asked for "update_workout_log" data, then the screen closes with
        // RESULT_OK as after an add.
        observable.subscribeBy(
            onError = { it.printStackTrace() },
            onNext = {
                Log.d(this@WorkoutAddActivity.javaClass.name,"workout added: "+it.toString())
                AddFoodToServer(activity!!).addDataToServer(
                     "update_workout_log"
                )
                mgr!!.hideSoftInputFromWindow(findViewById<ImageView>(R.id.ivBack).windowToken, 0)
                setResult(RESULT_OK)
                finish()
            }
        )
    }

    /**
     * Reruns initView whenever a started activity returns, unless SetReminder's activity is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(activity==null) return
        initView()
    }

    /**
     * Exceptions from super.onDestroy are printed instead of propagating.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun getData() {

    }
}
