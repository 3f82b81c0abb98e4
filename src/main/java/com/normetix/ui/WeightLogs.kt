/*
 * Shows the user's current weight and weight goal, and lets them log a new weight or set, or
 * reset, a goal. The goal text is built once from the session user's weight, target and weeks,
 * cached in the session as goalMsg, then split back into words for display. Resetting recalculates
 * daily calorie, water, meal and macro targets into the user's goal, sends them to "goal/commit"
 * through the UpdateDataViewModel, and redraws the view when the observer reports success. Child
 * screens are opened with this fragment as their target. onActivityResult then refreshes this view
 * and the fragment tagged "WeightDashboard".
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.IllegalFormatConversionException
import java.util.Locale

class WeightLogs : BaseFragment(), View.OnClickListener,
    UpdateDataView {
    private var userDTO = UserDTO()
    private var dialogProgress: DialogProgress? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Request parameters for the update call; onYes clears the map before filling it, so keys from
     * an earlier request never carry over.
     */
    override val upValues = HashMap<String, String>()
    var dbHelper: BaseDB? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it is kept across
        // configuration changes and shared with the observer set up in initUpdateData.
        updateDataViewModel = ViewModelProviders.of(this).get(
            UpdateDataViewModel::class.java
        )
        dbHelper = BaseDB.getInstance(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.weight_log,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Session and utilities must be assigned before initView, because initView and setData
        // dereference appSession with !!.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initUpdateData()
        initHeader()
        initView()
    }

    private fun initHeader() {
        // This returns early when the fragment is detached. The cast below throws
        // ClassCastException if the host is not a MainActivity.
        if (activity == null) {
            return
        }
        val mainActivity = activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")
    }

    private fun initView() {
        requireView()!!.findViewById<TextView>(R.id.tvSetWeightGoal).setOnClickListener(this)
        requireView()!!.findViewById<ImageView>(R.id.ivAddWeight).setOnClickListener(this)
        // The user is re-read from the session on every initView, so a later goal reset works from
        // the latest stored user.
        userDTO = appSession!!.user!!
        getData()
        setData()
    }

    private fun setData() {
        // A target of "0", "0.00" or an empty string counts as no goal. Any other text, even
        // "0.0", counts as a goal.
        val isGoalNotSet = appSession!!.user!!.goal.targetWeight == "0" ||
                appSession!!.user!!.goal.targetWeight == "0.00" ||
                appSession!!.user!!.goal.targetWeight!!.length == 0
        if (isGoalNotSet) {
            requireView()!!.findViewById<RelativeLayout>(R.id.rl_reset_goal).visibility = View.GONE
            requireView()!!.findViewById<TextView>(R.id.tvGoalDetail).text = ""
        }
        else {
            // goalMsg is computed only while it is empty, so an existing cached message is reused
            // as it stands. Example: weight "80", target "74.5", weeks "12" gives goalWeight 5.5
            // and "Lose 5.5 Kgs in 12 Weeks"; target "85" gives -5.0, which is shown as "Gain 5.0
            // Kgs in 12 Weeks".
            if (appSession!!.goalMsg!!.length == 0) {
                val goalWeight: Float = Utilities.getFloat(appSession!!.user!!.weight) - Utilities.getFloat(
                    appSession!!.user!!.goal.targetWeight
                )
                if (goalWeight >= 0)
                    appSession!!.goalMsg = "Lose " + goalWeight + " Kgs in " + appSession!!.user!!.goal.weeks + " Weeks"
                else if (goalWeight < 0)
                    appSession!!.goalMsg = "Gain " + goalWeight * -1 + " Kgs in " + appSession!!.user!!.goal.weeks + " Weeks"
                else
                    appSession!!.goalMsg = "Gain " + goalWeight + " Kgs in " + appSession!!.user!!.goal.weeks + " Weeks"
            }
            requireView()!!.findViewById<RelativeLayout>(R.id.rl_reset_goal).visibility = View.VISIBLE

            try {
                // Splitting on spaces puts the amount at index 1 and the weeks at index 4. For
                // "Lose 5.3333 Kgs in 12 Weeks" this shows "Lose 5.33 Kgs in 12 Weeks". Only
                // IllegalFormatConversionException is caught, so a non-numeric second word throws
                // NumberFormatException out of setData.
                val arr = appSession!!.goalMsg!!.split(" ").toTypedArray()
                requireView()!!.findViewById<TextView>(R.id.tvGoalDetail).text =
                    arr[0] + " ${roundTwoDecimals(arr[1].toDouble())} Kgs in " + arr[4] + " Weeks"
            } catch (e: IllegalFormatConversionException) {
                e.printStackTrace()
            }
        }
        requireView()!!.findViewById<TextView>(R.id.tvWeight).text =
            appSession!!.user!!.weight.toString() + " Kgs"

        // The label uses the same three checks as isGoalNotSet, inverted, so it reads "Reset Goal"
        // exactly when the goal details row is visible.
        requireView()!!.findViewById<TextView>(R.id.tvSetWeightGoal)!!.text =
            if (appSession!!.user!!.goal.targetWeight != "0" && appSession!!.user!!.goal.targetWeight != "0.00" && appSession!!.user!!.goal.targetWeight!!.length != 0)
                "Reset Goal"
            else
                getString(R.string.set_your_weight_goal)
    }

    private fun getData() {
    }

    fun roundTwoDecimals(d: Double): Double {
        val twoDForm = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return twoDForm.format(d).toDouble()
    }

    override fun onClick(v: View) {
        when {
            // Clicked views are matched by identity against the views in the inflated layout.
            v == requireView()!!.findViewById<ImageView>(R.id.ivAddWeight) -> {
                bundle = Bundle()
                fragment = WeightAdd()
                fragment!!.arguments = bundle
                // Request code 9090 registers this fragment as the child's target.
                // onActivityResult here does not check the code; it always refreshes.
                fragment!!.setTargetFragment(this, 9090)
                addFragmentWithoutRemove(
                    R.id.container,
                    fragment!!,
                    "WeightAdd"
                )
            }
            v == requireView()!!.findViewById<TextView>(R.id.tvSetWeightGoal) -> {
                val isGoalSet = appSession!!.user!!.goal.targetWeight != "0" &&
                        appSession!!.user!!.goal.targetWeight != "0.00" &&
                        appSession!!.user!!.goal.targetWeight!!.length != 0
                // When a goal exists, a confirmation dialog appears first; otherwise CommitMyGoal
                // is opened directly.
                if (isGoalSet)
                    DialogConfirm(activity!!, "Are you sure, you want to reset your goal?", object:
                        DialogConfirm.OnDialogConfirmListener {
                        override fun onYes() {

                            // This must run before upValues is filled, because it rewrites
                            // userDTO.goal. Its calorie, water, meal and macro values are what get
                            // sent, and idealWeightRange is already "" by then. The goal object
                            // stores "0" for weeks and days, while empty strings are sent for
                            // them.
                            calculateCaloriesTakenBurnt()
                            upValues.clear()
                            upValues["token"] = userDTO.token.toString()
                            upValues["ideal_weight_range"] = userDTO.goal.idealWeightRange!!
                            upValues["target_weight"] = "0"
                            upValues["initial_weight"] = userDTO.goal.initialWeight.toString()
                            upValues["how_quick"] = ""
                            upValues["weeks"] = ""
                            upValues["days"] = ""
                            upValues["breakfast_cal"] = userDTO.goal.breakfastCal.toString()
                            upValues["dinner_cal"] = userDTO.goal.dinnerCal.toString()
                            upValues["lunch_cal"] = userDTO.goal.lunchCal.toString()
                            upValues["morning_cal"] = userDTO.goal.morningCal.toString()
                            upValues["evening_cal"] = userDTO.goal.eveningCal.toString()
                            upValues["protein"] = userDTO.goal.protein.toString()
                            upValues["carbs"] = userDTO.goal.carbs.toString()
                            upValues["fiber"] = userDTO.goal.fiber.toString()
                            upValues["fat"] = userDTO.goal.fat.toString()
                            upValues["calorie_burnt"] = userDTO.goal.totalCalBurnt.toString()
                            upValues["calorie_eaten"] = userDTO.goal.totalCalEaten.toString()
                            upValues["total_glass_per_day"] = userDTO.goal.totalGlassPerDay.toString()
                            // The progress dialog is shown before the request starts; the observer
                            // dismisses it through onPostUpdateData once a result arrives.
                            checkPreUpdateData("goal/commit")
                            updateDataViewModel!!.fetchData(
                                upValues,
                                appSession!!,
                                utilities!!,
                                "goal/commit",
                                null,
                                arrayOf("")
                            )
                        }

                        override fun onNo() {

                        }

                    }, resources.getString(R.string.yes)).show()

                else {
                    bundle = Bundle()
                    bundle!!.putString("type", "fromWeightLog")
                    fragment = CommitMyGoal()
                    fragment!!.arguments = bundle
                    fragment!!.setTargetFragment(this, 9090)
                    addFragmentWithoutRemove(
                        R.id.container,
                        fragment!!,
                        "CommitMyGoal"
                    )
                }
            }
        }

    }

    override fun initUpdateData() {
        try {
            // On success, the locally rebuilt userDTO is stored as the session user and the view
            // is redrawn. On failure, errorType -1 shows the server message, or network_error when
            // that message is empty. Type 3 always shows network_error, and other types show no
            // dialog.
            val mObserver: Observer<LiveDataResult?> = object : Observer<LiveDataResult?> {
                override fun onChanged(result: LiveDataResult?) {
                    if (result == null) {
                        return
                    }
                    if (result.isSuccess) {
                        appSession!!.user = userDTO
                        initView()
                    } else {
                        val errorMsg: String = if (result.result.message != null && result.result.message.length > 0)
                            result.result.message
                        else
                            resources
                                .getString(R.string.network_error)
                        when (result.errorType) {
                            -1 -> dialogOK(
                                activity!!,
                                resources
                                    .getString(R.string.whoops), errorMsg
                            )
                            3 -> dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                    }
                    // This runs for every non-null result, so the progress dialog closes on both
                    // success and failure.
                    onPostUpdateData(result.requestType)
                }
            }
            // Attach the observer
            updateDataViewModel!!.successData.observe(this, mObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun checkPreUpdateData(requestType: String) {
        // Any dialog still showing is dismissed before a new one is created, so two progress
        // dialogs never stack.
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        try {
            // When this fragment was opened for a result with a non-zero request code, it reports
            // RESULT_OK with an empty Intent to its target as it is destroyed. Exceptions are only
            // logged, so super.onDestroy always runs.
            if (targetFragment != null && 0 != targetRequestCode) {
                targetFragment!!
                    .onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) {
                return
            }
            initHeader()
            initView()
            // The dashboard lookup comes after the header and view refresh. If no fragment has the
            // tag "WeightDashboard", casting null throws, and the catch logs it without undoing
            // that refresh.
            val fm = fragmentManager
            (fm!!.findFragmentByTag("WeightDashboard") as WeightDashboard).resetData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the goal in place as "no target" and derives fresh daily targets from weight,
     * height, age, gender and activity. The outer and inner handlers only log errors, so a failure
     * part-way leaves the fields set before it already changed.
     */
    private fun calculateCaloriesTakenBurnt() {
        try {

            val goals = userDTO.goal
            try {
                // These resets run before the height is parsed, so they stay in place even if
                // parsing fails below.
                goals.targetWeight = "0"
                goals.weeks = "0"
                goals.days = "0"
                goals.initialWeight = userDTO.weight
                goals.howQuick = ""
                goals.idealWeightRange = ""
                val lbsWeight = Utilities.getFloat(userDTO.weight) * 2.20462
                // Height is read as "feet.inches" text: "5.8" gives 5 ft 8 in, or 68 inches, and
                // "5.10" gives 70. A height without a '.' throws on index 1, and every target
                // after this point is left unchanged.
                val feet = userDTO.height!!.split(".").toTypedArray()[0].toInt()
                val inches = userDTO.height!!.split(".").toTypedArray()[1].toInt()
                var totalInches = (feet * 12).toDouble()
                if (inches != 0) totalInches += inches.toDouble()
                val cal: Int
                // Daily calories from the BMR formula plus the activity factor
                if (userDTO.gender == "male") {
                    // An empty activity value gives 0 calories, which zeroes every meal target.
                    // Example: male, 80 kg, 5.8, age 30, activity 1.2 gives 66 + 1098.8 + 863.6 -
                    // 204 + 330, which is 2154.
                    cal = if (userDTO.dailyActivity!!.value.length <= 0) 0 else
                        (66 + 6.23 * lbsWeight + totalInches * 12.7 - Utilities.getInt(userDTO.age) * 6.8 +
                                275 * userDTO.dailyActivity!!.value.toDouble()).toInt()
                } else {
                    // Example: female, 60 kg (132.28 lbs), height 5.4 (64 in), age 25, activity
                    // 1.2 gives 655 + 575.4 + 300.8 - 117.5 + 270, which is 1683.
                    cal = if (userDTO.dailyActivity!!.value.length <= 0) 0 else
                        (655 + 4.35 * lbsWeight + totalInches * 4.7 - Utilities.getInt(userDTO.age) * 4.7 +
                                225 * userDTO.dailyActivity!!.value.toDouble()).toInt()
                }
                // Integer division, so 2154 gives 430.
                val burnt = cal / 5
                goals.totalCalEaten = cal.toString()
                goals.totalCalBurnt = burnt.toString()
                val kgWeight = lbsWeight / 2.2
                var cups = 0.0
                // Ages above 30 use 40, an age of exactly 30 uses 35, and younger ages use 30.
                cups = if (Utilities.getInt(userDTO.age) > 30) 40.0 else if (30
                    <= Utilities.getInt(userDTO.age)  && 55 >= Utilities.getInt(userDTO.age)
                ) 35.0 else 30.0
                // Example: 80 kg (80.17 after the conversion back), age 25: 80.17 × 30 = 2405,
                // divided by 28.3 is 84.98, divided by 8 is 10.62, which is stored as "10".
                val quantity = kgWeight * cups
                val totalGlass = quantity / 28.3
                val cupWefight = totalGlass / 8
                goals.totalGlassPerDay = cupWefight.toInt().toString()
                // For 2154 calories, breakfast is 575.1 and each of the two snacks is 214.1.
                // Truncated, that gives 575 each for breakfast, lunch and dinner and 214 each for
                // morning and evening, 2153 in total.
                val breakfast = 26.7 * cal / 100
                val morning = cal * 9.94 / 100
                goals.breakfastCal = breakfast.toInt().toString()
                goals.dinnerCal = breakfast.toInt().toString()
                goals.lunchCal = breakfast.toInt().toString()
                goals.morningCal = morning.toInt().toString()
                goals.eveningCal = morning.toInt().toString()
                var protein = 0.0
                var fat = 0.0
                var fiber = 0.0
                var carb = 0.0
                if (userDTO.dailyActivity!!.value.length > 0) {
                    userDTO.dailyActivity!!.value.toDouble()
                }
                // Macro targets use the stored weight value as it stands, not lbsWeight. An
                // activity title that matches none of the four cases leaves all four at 0.0.
                val lb: Double = userDTO.weight!!.toDouble()
                when (userDTO.dailyActivity!!.title) {
                    "Very Active" -> {
                        protein = 1.95 * lb
                        fat = 4.9 * lb
                        fiber = 1.3 * lb
                        carb = lb * 0.6
                    }
                    "Moderately Active" -> {
                        protein = 1.75 * lb
                        fat = 4.4 * lb
                        fiber = 1.2 * lb
                        carb = lb * 0.6
                    }
                    "Light Active" -> {
                        protein = 1.58 * lb
                        fat = 3.9 * lb
                        fiber = 1.05 * lb
                        carb = lb * 0.6
                    }
                    "Sedentary" -> {
                        // Example: Sedentary at weight 80 gives roughly 108 protein, 272 fat, 72
                        // fiber and 48 carbs.
                        protein = 1.35 * lb
                        fat = 3.4 * lb
                        fiber = 0.9 * lb
                        carb = lb * 0.6
                    }
                }
                goals.protein = protein.toString()
                goals.fat = fat.toString()
                goals.fiber = fiber.toString()
                goals.carbs = carb.toString()
                // goals is the same object read from userDTO.goal, so this assignment does not
                // change the reference; every change above was already made on it.
                userDTO.goal = goals
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
