/*
 * Lets the user pick a target weight and how fast to reach it, shows the BMI band, the ideal
 * weight range and an estimated duration, then derives daily calorie, meal, macro and water goals
 * and posts them to "goal/commit". onCreate registers the result observer, and onViewCreated loads
 * the session user. initView then runs getWeightRange, getIdealWeight, setTargetWeightData and
 * getDuration in that order, and picker and spinner listeners rerun the last two. Fields such as
 * targetWeight, weightDiff, weeks, days and weightStatus carry state between these steps and the
 * click handler. On a successful commit, GoalShow is opened and the flow either pops back into
 * MainActivity or replaces StartActivity with it, depending on callBack.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.shawnlin.numberpicker.NumberPicker
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.GoalShow
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.adapter.ScaleAdapter
import com.normetix.dto.UserDTO
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.UtilityDTO

class CommitMyGoal : BaseFragment(), View.OnClickListener, UpdateDataView {
    /**
     * Form fields for the "goal/commit" request, cleared and refilled on every button press so no
     * stale key survives from an earlier attempt.
     */
    override val upValues = HashMap<String, String>()
    override var updateDataViewModel: UpdateDataViewModel? = null
    private var dialogProgress: DialogProgress? = null
    private var scaleAdapter: ScaleAdapter? = null
    private var wayActivity = ArrayList<String>()
    private var wayAdapter: ArrayAdapter<String>? = null
    /**
     * Id of the chosen pace entry from the session's howQuick list, kept as text. It stays "1"
     * until the button is pressed, so getDuration and calculateNutrients use this default or the
     * last clicked id. calculateNutrients parses it with toInt, so it must be numeric.
     */
    private var wayD: String = "1"
    /**
     * Shown in tvReachGoal until getDuration overwrites weeks and days. When weeks is "0",
     * weightStatus reads "in 1 Week".
     */
    private var weeks = "12"
    private var days = "4"
    private var targetWeight = ""
    private var idealWeightRange = ""
    private var userDTO: UserDTO? = null
    /**
     * The before and after calorie pairs are handed to GoalShow so it can compare the old daily
     * goals with the new ones.
     */
    private var beforeCalBurnt = ""
    private var beforeCalEat = ""
    private var afterCalBurnt = ""
    private var afterCalEat = ""
    /**
     * Goal summary such as "Lose 15.5 Kgs in 31 Weeks", stored as the session goal message and
     * passed to GoalShow after a successful commit.
     */
    private var weightStatus = ""
    /**
     * Non-empty only when the arguments carry a "type" key. It then decides that the host is
     * MainActivity rather than StartActivity, for both the header and the navigation after a
     * commit.
     */
    private var callBack = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before initUpdateData, because that method attaches the
        // observer to its successData.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                callBack = bundle!!.getString("type")!!
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.commit_my_goal, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These session and helper references are set before initHeader and initView, which
        // dereference them with !!.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        userDTO = appSession!!.user
        initHeader()
        initView()
    }

    /**
     * The host cast depends on callBack: a non-empty value assumes MainActivity, an empty one
     * StartActivity, and a different host throws ClassCastException here. Only the MainActivity
     * branch hides the tab bar.
     */
    private fun initHeader() {
        if (callBack.isNotEmpty()) {
            (activity as MainActivity).run {
                setHeaderVisibility(View.VISIBLE)
                setHeaderOptionVisibility(View.VISIBLE)
                setHeaderSkip(View.INVISIBLE)
                setTabVisibility(View.GONE)
                setTitleHeader(getString(R.string.set_your_target_weight))
            }
        } else {
            (activity as StartActivity).run {
                setHeaderVisibility(View.VISIBLE)
                setHeaderOptionVisibility(View.VISIBLE)
                setHeaderSkip(View.INVISIBLE)
                setTitleHeader(getString(R.string.set_your_target_weight))
            }
        }
    }

    /**
     * Everything runs inside one try, so the first failure, such as a missing howQuick list or an
     * unparsable BMI, is only printed and the remaining widgets stay unset.
     */
    private fun initView() {
        try {
            requireView().findViewById<RoundTextView>(R.id.tvButton).setOnClickListener(this)
            dialogProgress = DialogProgress(activity!!)
            wayActivity.clear()
            // Spinner labels follow the order of howQuick, which lets the spinner's
            // selectedItemPosition index howQuick directly in getDuration and onClick.
            for (dto in appSession!!.urls!!.result!!.howQuick!!) wayActivity.add(dto.title)
            wayAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, wayActivity)
            requireView().findViewById<Spinner>(R.id.spWay).setAdapter(wayAdapter)
            // getWeightRange fills the ideal range and, when no target is stored, also computes a
            // default target and runs setTargetWeightData.
            getWeightRange(appSession!!.user!!.bmi.toFloat())
            userDTO = appSession!!.user!!
            // This overwrites the BMI text getWeightRange just set, so the visible label comes
            // from these bands: below 18.5, below 25 ("Normal"), below 30, and everything else
            // "Obese".
            requireView().findViewById<TextView>(R.id.tvBMI).text = if (userDTO!!.bmi.toFloat() < 18.5) {
                activity!!.resources.getString(R.string.your_bmi_is, appSession!!.user!!.bmi, "Underweight")
            } else {
                val bmi = userDTO!!.bmi.toFloat()
                if (bmi < 25) {
                    activity!!.resources.getString(R.string.your_bmi_is, appSession!!.user!!.bmi, "Normal")
                } else if (bmi < 30) {
                    activity!!.resources.getString(R.string.your_bmi_is, appSession!!.user!!.bmi, "Overweight")
                } else {
                    activity!!.resources.getString(R.string.your_bmi_is, appSession!!.user!!.bmi, "Obese")
                }
            }
            // The value sent on commit is the stored goal range, while tvIdealWeight keeps the
            // range getIdealWeight computed.
            idealWeightRange = userDTO!!.goal.idealWeightRange

            // A stored target counts only when it is not "0", "0.00" or empty. In that case
            // getIdealWeight skipped its default, so setTargetWeightData is run here instead. The
            // two branches are mutually exclusive, so it runs once.
            if (appSession!!.user!!.goal.targetWeight != "0" && appSession!!.user!!.goal.targetWeight != "0.00" && appSession!!.user!!.goal.targetWeight.isNotEmpty()) {
                targetWeight = userDTO!!.goal.targetWeight
                userDTO!!.goal.initialWeight = userDTO!!.weight
                // Current weight minus target, so the result is negative when the user wants to
                // gain.
                userDTO!!.toLossWeight =
                        (userDTO!!.weight.toDouble() - targetWeight.toDouble()).toString()
                setTargetWeightData()
            }


            // Repeats the weeks and days getDuration already set. If setTargetWeightData never
            // ran, it shows the defaults 12 and 4.
            requireView().findViewById<TextView>(R.id.tvReachGoal).text =
                    activity!!.resources.getString(R.string.you_will_reach_your_goal_before_weeks_days ,weeks , days)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Picker entries from 25.00 to 199.50 kg in 0.5 kg steps, rebuilt by setTargetWeightData.
     */
    private var scaleList = ArrayList<UtilityDTO>()
    /**
     * Picks the BMI bounds for the ideal range: 18.5–24.99 for every BMI below 30, 25–29.99 below
     * 39, and 30 up to the user's own BMI from 39 on. For example, a BMI of 42 gives
     * getIdealWeight(30, 42). A NaN BMI matches no branch, so nothing is computed.
     */
    private fun getWeightRange(bmi: Float) {
        log(this.javaClass.name, "bmi is : $bmi")
        if (bmi < 18.5) {
            requireView().findViewById<TextView>(R.id.tvBMI).text = activity!!.resources.getString(
                    R.string.your_bmi_is,
                    appSession!!.user!!.bmi,
                    "Underweight"
            )
            getIdealWeight(18.5f, 24.99f)
        } else if (bmi < 25) {
            requireView().findViewById<TextView>(R.id.tvBMI).text = activity!!.resources.getString(
                    R.string.your_bmi_is,
                    appSession!!.user!!.bmi,
                    "Healthy"
            )
            getIdealWeight(18.5f, 24.99f)
        } else if (bmi < 30) {
            requireView().findViewById<TextView>(R.id.tvBMI).text = activity!!.resources.getString(
                    R.string.your_bmi_is,
                    appSession!!.user!!.bmi,
                    "Overweight"
            )
            getIdealWeight(18.5f, 24.99f)
        } else if (bmi < 39) {
            requireView().findViewById<TextView>(R.id.tvBMI).text = activity!!.resources.getString(
                    R.string.your_bmi_is,
                    appSession!!.user!!.bmi,
                    "Obese"
            )
            getIdealWeight(25f, 29.99f)
        } else if (bmi >= 39) {
            requireView().findViewById<TextView>(R.id.tvBMI).text = activity!!.resources.getString(
                    R.string.your_bmi_is,
                    appSession!!.user!!.bmi,
                    "Extremely Obese"
            )
            getIdealWeight(30f, bmi)
        }
    }

    // Ideal weight range (kg) from two BMI bounds and the height stored as feet.inches
    private fun getIdealWeight(bmi1: Float, bmi2: Float) {
        try {
            // Height is expected as feet and inches separated by '.', with "ft", "in" and spaces
            // stripped. For example, "5ft.8in" becomes "5.8". A height without '.' throws at
            // get(1), and the catch leaves the range unset.
            val heightString = appSession!!.user!!.height
            val heightValue = heightString
                    .replace("ft", "")
                    .replace("in", "")
                    .replace(" ", "")
                    .replace("ft", "")
                    .split('.')
            val heightFeet: Double = heightValue.get(0).toDouble()
            val heightInch: Double = heightValue.get(1).toDouble() / 12
            // Feet plus inches as a fraction of a foot, converted to metres. For example, 5 ft 8
            // in gives 5.6667 × 0.3048 = 1.7272 m.
            val height = (heightFeet + (heightInch)) * 0.3048

            log(this.javaClass.name,"bmi1 is : $bmi2 bmi1 is : $bmi2 height is $height")
            // weight = BMI × height². With 1.7272 m (height² 2.9832), the bounds 18.5 and 24.99
            // give 55.19 and 74.55, so the range reads "55.19-74.55".
            val weight1 : Double = (bmi1 ) * (height * height)
            val weight2 : Double = (bmi2 ) * (height * height)
            idealWeightRange =
                    "${String.format("%.2f", weight1)}-${String.format("%.2f", weight2)}"
            requireView().findViewById<TextView>(R.id.tvIdealWeight).text =
                    activity!!.resources.getString(R.string.ideal_weight_range, idealWeightRange)

            // A default target is derived only when none is stored: the midpoint of the range,
            // rounded as below. In the example, (74.55 − 55.19) / 2 + 55.19 = 64.87, whose
            // decimals 87 fall in 50..99, giving "64.50".
            if (appSession!!.user!!.goal.targetWeight == "0" || appSession!!.user!!.goal.targetWeight == "0.00" || appSession!!.user!!.goal.targetWeight.isEmpty()) {
                targetWeight = String.format("%.2f", ((((weight2 - weight1) / 2) + weight1)))
                // Round the decimal part down to .00 or .50
                val parts = targetWeight.split(".")
                if (1 <= parts[1].toInt() && 49 >= parts[1].toInt()) targetWeight =
                        targetWeight.replace("." + parts[1], ".00")
                else if (50 <= parts[1].toInt() && 99 >= parts[1].toInt()) targetWeight =
                        targetWeight.replace("." + parts[1], ".50")

                // Same bookkeeping as initView does for a stored target: initial weight is the
                // current weight, and the amount to lose may be negative.
                userDTO!!.goal.initialWeight = userDTO!!.weight
                userDTO!!.toLossWeight =
                        (userDTO!!.weight.toDouble() - targetWeight.toDouble()).toString()
                setTargetWeightData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Current weight minus the picked target. A positive value means losing, a negative one
     * gaining, and zero blocks the commit in onClick.
     */
    private var weightDiff = 0f
    private fun setTargetWeightData() {
        try {
            var scaleValue = 25.0
            // Shows a stored target with two decimals as it is, so a stored 64.87 reads "64.87 kg"
            // even though the picker can only land on 64.50.
            requireView().findViewById<TextView>(R.id.tvTargetWeight).text =
                    if (appSession!!.user!!.goal.targetWeight != "0" && appSession!!.user!!.goal.targetWeight != "0.00" && appSession!!.user!!.goal.targetWeight.isNotEmpty()) {
                        "${
                            String.format(
                                    "%.2f",
                                    appSession!!.user!!.goal.targetWeight.toFloat()
                            )
                        } kg"
                    } else "${String.format("%.2f", targetWeight.toFloat())} kg"

            scaleList.clear()
            // 350 entries: index i holds 25 + 0.5 × i.
            while (scaleValue < 200) {
                try {
                    val dto = UtilityDTO()
                    dto.title = "${String.format("%.2f", scaleValue)}"
                    dto.isChecked = false
                    scaleList.add(dto)
                    scaleValue += 0.5
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Index of the target in scaleList, (target − 25) × 2, truncated by toInt below. For
            // example, 64.50 gives 79, and scaleList[79] is "64.50". A target off the half-kilo
            // grid, such as 64.87 (79.74), falls to index 79.
            val data = ((if (appSession!!.user!!.goal.targetWeight != "0" && appSession!!.user!!.goal.targetWeight != "0.00" && appSession!!.user!!.goal.targetWeight.isNotEmpty()) appSession!!.user!!.goal.targetWeight.toFloat() else targetWeight.toFloat()) - 25.toFloat()) * 2
            log(
                    this.javaClass.name,
                    "get data size is : " + data.toInt() + " || user target weight is " + appSession!!.user!!.goal.targetWeight
            )
            scaleAdapter = ScaleAdapter(activity!!, scaleList)
            requireView().findViewById<NumberPicker>(R.id.picker_target).maxValue = scaleList.size
            // Picker values are 1-based, index + 1, which the formatter and the change listener
            // undo with value − 1. So index 79 is shown as value 80, and maxValue equals the list
            // size, 350.
            requireView().findViewById<NumberPicker>(R.id.picker_target).value = data.toInt() + 1
            requireView().findViewById<NumberPicker>(R.id.picker_target).formatter =
                    NumberPicker.Formatter { value ->
                        scaleList[value - 1].title
                    }
            // Uses the scale entry at the computed index, not the raw target. For example, an 80
            // kg user with target 64.50 gets 15.5, a loss.
            weightDiff = Utilities.getFloat(appSession!!.user!!.weight) - Utilities.getFloat(scaleList[data.toInt()].title)
            if(weightDiff >=0){
                requireView().findViewById<TextView>(R.id.tvHowQuick).text = activity!!.resources.getString(R.string.how_quick_do_you_want_to_lose , String.format("%.2f",weightDiff))
                getDuration(-1 , weightDiff)
                // Uses the raw Float text of weightDiff, e.g. "Lose 15.5 Kgs in 31 Weeks". A
                // duration of 0 weeks reads "in 1 Week".
                weightStatus = if(weeks == "0") "Lose $weightDiff Kgs in 1 Week" else "Lose $weightDiff Kgs in $weeks Weeks"
            }else{
                requireView().findViewById<TextView>(R.id.tvHowQuick).text = activity!!.resources.getString(R.string.how_quick_do_you_want_to_gain , String.format("%.2f",weightDiff).replace("-" , ""))
                getDuration(1 , weightDiff)
                // In this branch weightDiff is negative, so unless weeks is "0" the amount is
                // negated to a positive figure, e.g. −4.5 becomes "Gain 4.5 Kgs in … Weeks".
                weightStatus = if(weeks == "0") "Gain $weightDiff Kgs in 1 Week" else if(weightDiff < 0)"Gain ${weightDiff*-1} Kgs in $weeks Weeks" else "Gain $weightDiff Kgs in $weeks Weeks"
            }
            // Every picker move replaces targetWeight with the picked title, such as "70.00",
            // which is what onClick sends. It also recomputes weightDiff, the lose or gain
            // wording, the duration and weightStatus.
            requireView().findViewById<NumberPicker>(R.id.picker_target).setOnValueChangedListener { picker, oldVal, newVal ->
                requireView().findViewById<TextView>(R.id.tvTargetWeight).text = scaleList[newVal - 1].title + " kg"
                targetWeight = "${scaleList[newVal - 1].title}"

                weightDiff = Utilities.getFloat(appSession!!.user!!.weight) - Utilities.getFloat(scaleList[newVal - 1].title)
                if(weightDiff >=0){
                    requireView().findViewById<TextView>(R.id.tvHowQuick).text = activity!!.resources.getString(R.string.how_quick_do_you_want_to_lose , String.format("%.2f",weightDiff))
                    getDuration(-1 , weightDiff)
                    weightStatus = if(weeks == "0") "Lose $weightDiff Kgs in 1 Week" else "Lose $weightDiff Kgs in $weeks Weeks"
                }else{
                    requireView().findViewById<TextView>(R.id.tvHowQuick).text = activity!!.resources.getString(R.string.how_quick_do_you_want_to_gain , String.format("%.2f",weightDiff).replace("-" , ""))
                    getDuration(1 , weightDiff)
                    weightStatus = if(weeks == "0") "Gain $weightDiff Kgs in 1 Week" else if(weightDiff < 0)"Gain ${weightDiff*-1} Kgs in $weeks Weeks" else "Gain $weightDiff Kgs in $weeks Weeks"
                }

            }
            // Changing the pace only reruns the duration and summary with the current weightDiff.
            // wayD is not updated until the button is pressed.
            requireView().findViewById<Spinner>(R.id.spWay).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                        ) {
                            if(weightDiff >=0){
                                getDuration(-1 , weightDiff)
                                weightStatus = if(weeks == "0") "Lose $weightDiff Kgs in 1 Week" else "Lose $weightDiff Kgs in $weeks Weeks"
                            }else{
                                getDuration(1 , weightDiff)
                                weightStatus = if(weeks == "0") "Gain $weightDiff Kgs in 1 Week" else if(weightDiff < 0)"Gain ${weightDiff*-1} Kgs in $weeks Weeks" else "Gain $weightDiff Kgs in $weeks Weeks"
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Estimates whole weeks and leftover days for a weight change at the pace selected in the
     * spinner, and writes them into the goal. The pace entry's value is the divisor, and
     * formula[0] cancels out of the result.
     */
    private fun getDuration(type : Int , weight : Float) {
        try {
            // Reads the spinner position directly, so the result always follows the current
            // selection even when called from the picker listener.
            val dto = appSession!!.urls!!.result!!.howQuick!![requireView().findViewById<Spinner>(R.id.spWay).selectedItemPosition]
            // The other formula values are parsed but not used here
            appSession!!.urls!!.result!!.formula!![1].value.toDouble()
            appSession!!.urls!!.result!!.formula!![3].value.toDouble()
            appSession!!.urls!!.result!!.formula!![4].value.toDouble()
            appSession!!.urls!!.result!!.formula!![2].value.toDouble()
            // Reduces to 7 × weight ÷ dto.value, the number of days for the change. For example,
            // 15.5 kg with a value of 0.5 gives 217.
            val caloriePerDay = (weight * appSession!!.urls!!.result!!.formula!![0].value.toDouble()).div((dto.value.toDouble() *  appSession!!.urls!!.result!!.formula!![0].value.toDouble()/7))
                // Integer division and remainder truncate toward zero, so a gain, where weight is
                // negative, gives the same magnitudes and only the sign is dropped. For example,
                // 217 or −217 give "31" weeks and "0" days.
                val factor = caloriePerDay.toInt()/7
            weeks = if(factor < 0) (factor*-1).toString() else factor.toString()
            val daysfactor = caloriePerDay.toInt()%7
            days = if(daysfactor < 0) (daysfactor*-1).toString() else daysfactor.toString()

            userDTO!!.goal.weeks = weeks
            userDTO!!.goal.days = days
            // howQuick is taken from wayD, which before the first button press is still the
            // default or an earlier click's id.
            userDTO!!.goal.howQuick = wayD
            requireView().findViewById<TextView>(R.id.tvReachGoal).text = activity!!.resources.getString(R.string.you_will_reach_your_goal_before_weeks_days ,weeks , days)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The button handler resolves the chosen pace, rejects a zero weight change, derives the
     * nutrition goals and sends the commit. The response arrives later through the observer set up
     * in initUpdateData.
     */
    override fun onClick(v: View) {
        try {
            mgr!!.hideSoftInputFromWindow(requireView().windowToken, 0)
            when (v) {

                requireView().findViewById<RoundTextView>(R.id.tvButton) -> {

                    // The pace id is taken at click time from the spinner's position in howQuick.
                    // calculateNutrients depends on it.
                    wayD =
                            appSession!!.urls!!.result!!.howQuick!![requireView().findViewById<Spinner>(
                                    R.id.spWay
                            ).selectedItemPosition].id.toString()

                    if (!isValid()) return
                    // A zero difference means the picked target equals the current weight, which
                    // would give zero weeks and days, so the commit is refused.
                    if(weightDiff == 0f){
                        Toast.makeText(activity, "Target weight is not possible. Please change the target weight.", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    // Snapshot taken before calculateNutrients rewrites these goal fields.
                    beforeCalBurnt = userDTO!!.goal.totalCalBurnt
                    beforeCalEat = userDTO!!.goal.totalCalEaten
                    calculateNutrients()
                    upValues.clear()
                    upValues.put("token", userDTO!!.token)
                    upValues.put("ideal_weight_range", idealWeightRange)
                    upValues.put("target_weight", targetWeight)
                    upValues.put("initial_weight", userDTO!!.goal.initialWeight)
                    upValues.put("how_quick", userDTO!!.goal.howQuick)
                    upValues.put("weeks", weeks)
                    upValues.put("days", days)
                    upValues.put("breakfast_cal", userDTO!!.goal.breakfastCal)
                    upValues.put("dinner_cal", userDTO!!.goal.dinnerCal)
                    upValues.put("lunch_cal", userDTO!!.goal.lunchCal)
                    upValues.put("morning_cal", userDTO!!.goal.morningCal)
                    upValues.put("evening_cal", userDTO!!.goal.eveningCal)
                    upValues.put("protein", userDTO!!.goal.protein)
                    upValues.put("carbs", userDTO!!.goal.carbs)
                    upValues.put("fiber", userDTO!!.goal.fiber)
                    upValues.put("fat", userDTO!!.goal.fat)
                    upValues.put("calorie_burnt", userDTO!!.goal.totalCalBurnt)
                    upValues.put("calorie_eaten", userDTO!!.goal.totalCalEaten)
                    upValues.put("total_glass_per_day", userDTO!!.goal.totalGlassPerDay)

                    // Shows the progress dialog before the request. onPostUpdateData dismisses it
                    // once the observer receives a result.
                    checkPreUpdateData("goal/commit")
                    updateDataViewModel!!.fetchData(
                            upValues,
                            appSession!!,
                            utilities!!,
                            "goal/commit",
                            null,
                            arrayOf("")
                    )
                    // Read back after calculateNutrients has rewritten these fields, so together
                    // with the snapshot they give GoalShow the old and new daily calorie goals.
                    afterCalBurnt = userDTO!!.goal.totalCalBurnt
                    afterCalEat = userDTO!!.goal.totalCalEaten
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fails only when wayD is empty. The toast reuses the set_your_target_weight string.
     */
    private fun isValid(): Boolean {
        return when {
            TextUtils.isEmpty(wayD) -> {
                Toast.makeText(
                        activity,
                        resources.getString(R.string.set_your_target_weight),
                        Toast.LENGTH_SHORT
                ).show()
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * Registers one observer on successData, tied to this fragment's lifecycle. Null results are
     * ignored, and every other result ends by dismissing the progress dialog.
     */
    override fun initUpdateData() {
        try {
            val updateDataObserver = Observer { result: LiveDataResult? ->
                if (result == null) return@Observer
                if (result.isSuccess) {
                    // Only after a successful commit do the target and goal message reach the user
                    // and the session, before GoalShow opens with the before and after calories.
                    userDTO!!.goal.targetWeight = targetWeight
                    appSession!!.goalMsg = weightStatus
                    // Replaces the arguments bundle. callBack was already read from it in
                    // onCreate, so nothing later depends on the old contents.
                    bundle = Bundle()
                    bundle!!.putString("before_cal_eat", beforeCalEat)
                    bundle!!.putString("before_cal_burn", beforeCalBurnt)
                    bundle!!.putString("after_cal_eat", afterCalEat)
                    bundle!!.putString("after_cal_burn", afterCalBurnt)
                    bundle!!.putString("goal_msg", weightStatus)
                    var intent = Intent(activity!!, GoalShow::class.java)
                    intent.putExtras(bundle!!)
                    startActivity(intent)
                    setUserDietPlan()
                } else {
                    // Uses the server's message when present, otherwise the network_error string.
                    // The errorType chooses the dialog: −1 shows that message, 3 always shows
                    // network_error, and any other type shows nothing.
                    val data: String
                    if (result.result!!.message != null && result.result!!.message.isNotEmpty()) {
                        data = result.result!!.message
                    } else {
                        data = resources.getString(R.string.network_error)
                    }
                    when (result.errorType) {
                        -1 -> {
                            dialogOK(
                                    activity!!,
                                    resources.getString(R.string.whoops),
                                    data
                            )
                        }
                        3 -> {
                            dialogOK(
                                    activity!!,
                                    resources.getString(R.string.whoops),
                                    resources.getString(R.string.network_error)
                            )
                        }
                    }
                }
                onPostUpdateData(result.requestType)
            }
            updateDataViewModel!!.successData.observe(this, updateDataObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Saves the edited user into the session so other screens see the new goals, then leaves. With
     * callBack set it hides the header and pops back inside MainActivity. Otherwise it starts
     * MainActivity with the clear-top and reorder flags and finishes the current host.
     */
    private fun setUserDietPlan() {
        try {
            appSession!!.user = userDTO
            log(
                this.javaClass.name,
                "target weight new is ${appSession!!.user!!.goal.targetWeight}"
            )
            if (callBack.isNotEmpty()) {
                (activity as MainActivity).run {
                    setHeaderVisibility(View.GONE)
                    activity!!.onBackPressed()
                }
            } else {
                val intent = Intent(activity!!, MainActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                activity!!.finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so repeated commits never
     * stack progress dialogs.
     */
    override fun checkPreUpdateData(requestType: String) {
        dialogProgress?.let {
            if (it.isShowing) it.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        dialogProgress?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    /**
     * Reapplies the header after 350 ms, and only if the fragment is still attached when the
     * result arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) return
        Handler().postDelayed(
                {
                    initHeader()
                },
                350
        )
    }

    override fun onDestroy() {
        // Tells a target fragment, if one was set with a non-zero request code, that this screen
        // finished with RESULT_OK and an empty Intent, before the normal teardown.
        if (targetFragment != null && targetRequestCode != 0)
            targetFragment!!.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    Intent()
            )

        super.onDestroy()
    }

    /**
     * Derives the daily calorie intake and burn, the per-meal split, the water glasses and the
     * macros from the user's profile, target weight and wayD, and stores them all in userDTO.goal
     * for onClick to send. Failures inside the calorie block keep the earlier calorie values, and
     * the meal split then uses those.
     */
    fun calculateNutrients() {
        try {
            // Copied first because the comparisons and the macro choice below read the goal's
            // target weight.
            userDTO!!.goal.targetWeight = targetWeight
            try {
                // Weight in pounds. For example, 70 kg gives 154.32 lb.
                val weight: Double = (Utilities.getFloat(userDTO!!.weight) * 2.20462)
                val heightString = userDTO!!.height
                val heightValue = heightString
                        .replace("ft", "")
                        .replace("in", "")
                        .replace(" ", "")
                        .split('.')
                val heightFeet = heightValue[0].toInt()
                val heightInch = heightValue[1].toInt()
                // Height in inches from the same "feet.inches" form. For example, "5.8" gives 5 ×
                // 12 + 8 = 68.
                val height = ((heightFeet * 12).toDouble() + (((heightInch)).toDouble()))
                var cal: Int
                if (userDTO!!.gender == "male") {
                    // Example for a male aged 30 with activity id 2: 66 + 961.43 + 850.9 - 204 +
                    // 550 = 2224. When losing with wayD 1, the adjustment below takes 275 off,
                    // giving 1949.
                    cal = (66 + (6.23 * weight) + (height * 12.7) - (Utilities.getInt(userDTO!!.age) * 6.8) + (userDTO!!.dailyActivity!!.id * 275)).toInt()
                    if (userDTO!!.goal.targetWeight != "0") {
                        if (Utilities.getDouble(userDTO!!.weight) > Utilities.getDouble(targetWeight)) {
                            if (wayD.isNotEmpty()) cal -= (wayD.toInt() * 275)
                        } else if (Utilities.getDouble(userDTO!!.weight) < Utilities.getDouble(
                                        targetWeight
                                )
                        ) {
                            if (wayD.isNotEmpty()) cal += (wayD.toInt() * 275)
                        }
                    }
                } else {
                    // Female formula. For example, 60 kg (132.28 lb), 64 in, age 30 and activity
                    // id 2 give 655 + 575.41 + 300.8 − 141 + 450 = 1840. Losing with wayD 1 then
                    // takes off 225, giving 1615.
                    cal = (655 + (4.35 * weight) + (height * 4.7) - (Utilities.getInt(userDTO!!.age) * 4.7) + (userDTO!!.dailyActivity!!.id * 225)).toInt()
                    if (userDTO!!.goal.targetWeight != "0" || userDTO!!.goal.targetWeight.isNotEmpty()) {
                        if (Utilities.getDouble(userDTO!!.weight) > Utilities.getDouble(userDTO!!.goal.targetWeight)) {
                            if (wayD.isNotEmpty()) cal -= (wayD.toInt() * 225)
                        } else if (Utilities.getDouble(userDTO!!.weight) < Utilities.getDouble(
                                        userDTO!!.goal.targetWeight
                                )
                        ) {
                            if (wayD.isNotEmpty()) cal += (wayD.toInt() * 225)
                        }
                    }
                }

                // Burn target is one fifth of the intake, using integer division: 1949 / 5 = 389.
                val cal_burn = cal / 5
                userDTO!!.goal.totalCalEaten = cal.toString()
                userDTO!!.goal.totalCalBurnt = cal_burn.toString()
                // Pounds divided by 2.2 rather than 2.20462, so this is slightly above the entered
                // kilograms.
                val weightKg = (weight / 2.2)
                // Water is weight × 40, 35 or 30 by age band (under 30, 30..55, older), then ÷
                // 28.3 ÷ 8, truncated. For example, 154.32 lb ÷ 2.2 = 70.15, × 35 at age 30 =
                // 2455.1, ÷ 28.3 ÷ 8 = 10.84, so 10 glasses.
                userDTO!!.goal.totalGlassPerDay =
                        ((weightKg * (if (Utilities.getInt(userDTO!!.age) < 30) 40 else if (Utilities.getInt(
                                        userDTO!!.age
                                ) in 30..55
                        ) 35 else 30)) / 28.3 / 8).toInt().toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Breakfast, lunch and dinner each get 26.7% of the intake, and the morning and
            // evening snacks each 9.94%, about 99.98% in total. For example, 1949 gives 520 per
            // meal and 193 per snack, summing to 1946.
            val brekfast = ((Utilities.getInt(userDTO!!.goal.totalCalEaten) * 26.7) / 100).toInt()
            val snakes = ((Utilities.getInt(userDTO!!.goal.totalCalEaten) * 9.94) / 100).toInt()
            userDTO!!.goal.breakfastCal = brekfast.toString()
            userDTO!!.goal.dinnerCal = brekfast.toString()
            userDTO!!.goal.lunchCal = brekfast.toString()
            userDTO!!.goal.morningCal = snakes.toString()
            userDTO!!.goal.eveningCal = snakes.toString()
            val dailyActive = userDTO!!.dailyActivity
            var proteins = 0.0
            var carbs = 0.0
            var fiber = 0.0
            var fat = 0.0
            // Macros scale with the current weight in kilograms.
            var weightCheck = userDTO!!.weight.toDouble()
            if (userDTO!!.goal.targetWeight.toDouble() == 0.0) {
                when (dailyActive!!.title) {
                    "Very Active" -> {
                        proteins = (1.95 * weightCheck)
                        carbs = (4.9 * weightCheck)
                        fiber = (0.6 * weightCheck)
                        fat = (1.3 * weightCheck)
                    }
                    "Moderately Active" -> {
                        proteins = (1.75 * weightCheck)
                        carbs = (4.4 * weightCheck)
                        fiber = (0.6 * weightCheck)
                        fat = (1.2 * weightCheck)
                    }
                    "Light Active" -> {
                        proteins = (1.58 * weightCheck)
                        carbs = (3.9 * weightCheck)
                        fiber = (0.6 * weightCheck)
                        fat = (1.05 * weightCheck)
                    }
                    "Sedentary" -> {
                        proteins = (1.35 * weightCheck)
                        carbs = (3.4 * weightCheck)
                        fiber = (0.6 * weightCheck)
                        fat = (0.9 * weightCheck)
                    }
                }
            } else {
                // Compares the session user's weight with the session user's target. Gaining or
                // equal uses the higher factors, which rise with wayD. Losing uses factors that
                // fall with wayD, e.g. 80 kg at wayD 2 gives about 116 protein, 288 carbs, 48
                // fiber and 76.8 fat. A wayD outside 1..4 leaves zeros.
                if (appSession!!.user!!.weight.toDouble() <= appSession!!.user!!.goal.targetWeight.toDouble()) {
                    when (wayD.toInt()) {
                        1 -> {
                            proteins = (2.2 * weightCheck)
                            carbs = (5.56 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (1.47 * weightCheck)
                        }
                        2 -> {
                            proteins = (2.25 * weightCheck)
                            carbs = (6.15 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (1.62 * weightCheck)
                        }
                        3 -> {
                            proteins = (2.3 * weightCheck)
                            carbs = (6.65 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (1.62 * weightCheck)
                        }
                        4 -> {
                            proteins = (2.35 * weightCheck)
                            carbs = (7.15 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (1.95 * weightCheck)
                        }
                    }
                } else {
                    when (wayD.toInt()) {
                        1 -> {
                            proteins = (1.7 * weightCheck)
                            carbs = (4.25 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (1.15 * weightCheck)
                        }
                        2 -> {
                            proteins = (1.45 * weightCheck)
                            carbs = (3.6 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (0.96 * weightCheck)
                        }
                        3 -> {
                            proteins = (1.17 * weightCheck)
                            carbs = (2.95 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (0.77 * weightCheck)
                        }
                        4 -> {
                            proteins = (0.92 * weightCheck)
                            carbs = (2.3 * weightCheck)
                            fiber = (0.6 * weightCheck)
                            fat = (0.58 * weightCheck)
                        }
                    }
                }
            }
            // Stored as Double text such as "116.0", and these strings are the values onClick
            // sends as the macro fields.
            userDTO!!.goal.protein = proteins.toString()
            userDTO!!.goal.carbs = carbs.toString()
            userDTO!!.goal.fiber = fiber.toString()
            userDTO!!.goal.fat = fat.toString()
            userDTO!!.goal.howQuick = wayD
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
