/*
 * Shows a step-count dashboard built on the Google Fit history API. It draws a bar chart of daily
 * steps for the last 30 days, shows the step count for one selected date against the user's goal,
 * and shows a random walking tip. Once the view exists, readGoogleFitData checks for Fit read
 * permission: without it the request comes back through onActivityResult, and with it
 * accessGoogleFit fills totalSteps and the chart while accessGoogleFitDataByDate fills the
 * single-day count. The goal is kept in appSession and is changed through DialogStepsGoalSet, sent
 * through UpdateDataViewModel, and confirmed in the observer set up by initUpdateData.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogStepsGoalSet
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.GoogleAnalysisDTO

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.random.Random

/**
 * Acts as its own click listener, as the update-data view for the goal request, and as the
 * listener for the steps-goal dialog. The asynchronous Fit and view-model callbacks all write to
 * the same fields and views, so they must run while the view is attached.
 */
class GoogleFitAnalysis2 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogStepsGoalSet.OnDialogStepsGoalSetListener {

    /**
     * Request parameters for the goal update, refilled from scratch on each update in
     * updateTargetStepsGoal.
     */
    override val upValues = HashMap<String, String>()
    override var updateDataViewModel: UpdateDataViewModel? = null
    var dialogProgress: DialogProgress? = null
    /**
     * Date whose single-day count is shown. accessGoogleFitDataByDate splits it on "-" into year,
     * month and day, so it must keep that three-part form. It is also sent as the "date" parameter
     * of the goal update.
     */
    private var selectedDate = ""
    /**
     * Counts the empty buckets and data points already handled by printData and dumpDataSet.
     * printData dismisses the progress dialog when it reaches 30. accessGoogleFit resets it to 0
     * before each 30-day read.
     */
    private var position: Int = 0 //index of the day within the last 30 days.

    /**
     * One entry per day (date, steps) in the order the Fit callbacks add them; setBarChart uses
     * each index as the bar's x value and for its label.
     */
    private var totalSteps  =
        ArrayList<GoogleAnalysisDTO>()
    /**
     * Reported to the target fragment in onDestroy. It becomes true once a single-day read
     * succeeds or the permission request with code 109 returns OK, and false when that request is
     * cancelled.
     */
    private var isGetStepsData: Boolean = false

    /**
     * Uses the "selected_date" argument when given; otherwise the date comes from
     * Utilities.getDateByFormat().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null && bundle!!.containsKey("selected_date")) {
            // The !! makes a null string stored under the key throw here rather than later.
            selectedDate = bundle!!.getString("selected_date")!!
        } else {
            selectedDate = Utilities.getDateByFormat()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.googe_fit_dashboard, container, false)
    }

    /**
     * The order matters: the view model must exist before initUpdateData observes it, and
     * appSession and utilities must be set before initView reads the user's goal and starts the
     * Fit read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities =
            Utilities.getInstance(activity!!)
        initUpdateData()
        dialogProgress = DialogProgress(activity!!)
        // Kept in mgr so onConfirm, onCancel and the update observer can hide the soft keyboard.
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "google Fit called")
        initView()
        bundle = arguments

        appSession!!.isShowWelcomeScreen = false
    }
    /**
     * Hides the host's header and tab bar; the cast throws ClassCastException if the host is not
     * MainActivity. onActivityResult calls it again, after the activity null check.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
    }

    /**
     * Any exception along the way, such as a missing goal in the session, is caught, and the rest
     * of the setup is skipped; this includes the Fit read when the failure comes before
     * readGoogleFitData.
     */
    private fun initView() {
        Log.i("GoogleFitCalled", "initView")
        try {
            requireView().findViewById<TextView>(R.id.tv_switch).text =
                "Switch to another account : " + appSession!!.loginName
            requireView().findViewById<TextView>(R.id.tv_switch).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.tvButton).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_steps_goal).setOnClickListener(this)

            // The goal is stored as a string and parsed through Double before truncating to Int,
            // so a stored "8000.0" shows as "8000"; a string that does not parse lands in the
            // catch below.
            requireView().findViewById<TextView>(R.id.tvStepGoalCount).text = Integer.valueOf(
                appSession!!.user!!.goal!!.dailyStepsCount!!.toDouble().toInt()
            ).toString()
            dialogProgress = DialogProgress(activity!!)
            readGoogleFitData()
            // Random.nextInt(9) yields 0..8, so walkingTips needs at least nine entries; the
            // heading shows the same tip as 1..9.
            val rand = Random.nextInt(9)

            requireView().findViewById<TextView>(R.id.tvWalkingTip).text =
                resources.getStringArray(R.array.walkingTips)[rand].toString()
            requireView().findViewById<TextView>(R.id.tvWalkingTipHeading).text =
                "${getString(R.string.walking_tip)} #${rand + 1}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks only for read access to step-count deltas. Without it, the request started here returns
     * to onActivityResult under code 109, and that method then runs the same two reads as the else
     * branch.
     */
    private fun readGoogleFitData() {
        try {
            val fitnessOptions: FitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()

            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(activity!!),
                    fitnessOptions
                )
            ) {
                Log.i("GoogleFitCalled", "readGoogleFitData If")
                GoogleSignIn.requestPermissions(
                    this,
                    109,
                    GoogleSignIn.getLastSignedInAccount(activity!!),
                    fitnessOptions
                )
            } else {
                Log.i("GoogleFitCalled", "readGoogleFitData Else")
                // The 30-day chart read and the single-day read run together; their callbacks
                // finish in any order and touch separate views.
                accessGoogleFit()

                accessGoogleFitDataByDate(selectedDate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The when compares v against each view found again by id, so each branch runs only for the
     * exact view instance that was tapped.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.ivMenu) ->
                openPopupMenu(requireView().findViewById<ImageView>(R.id.ivMenu))
            requireView().findViewById<ImageView>(R.id.ivBack) -> activity!!.onBackPressed()
            requireView().findViewById<RoundTextView>(R.id.tvButton) -> {
                // Opened with the target request code 9091 so that WalkReminder can report back to
                // this fragment through onActivityResult.
                fragment = WalkReminder()
                fragment!!.setTargetFragment(this, 9091)
                addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
            }
            requireView().findViewById<TextView>(R.id.tv_switch) -> {
                // Switching accounts disables Fit for the current account and then signs out, or
                // only signs out when no account is signed in. readGoogleFitData runs once the
                // chain completes, whether or not its steps succeeded.
                val account = GoogleSignIn.getLastSignedInAccount(activity!!)
                val signInOptions =
                    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                val client = GoogleSignIn.getClient(activity!!, signInOptions)
                if (account != null)
                    Fitness.getConfigClient(activity!!, account).disableFit()
                        .continueWithTask { client.signOut() }
                        .addOnCompleteListener { readGoogleFitData() }
                else
                    client.signOut().addOnCompleteListener { readGoogleFitData() }
            }

        }
    }

    /**
     * The menu listener returns false in every case, so the menu does not report a click as
     * consumed. customView is inflated but not attached to the menu.
     */
    private fun openPopupMenu(view: View) {
        try {
            Log.i("GoogleFitCalled", "openPopupMenu")
            val popupMenu = PopupMenu(this.activity!!, view)
            popupMenu.inflate(R.menu.google_analysis_menu)
            val layoutInflater: LayoutInflater = layoutInflater
            val customView = layoutInflater.inflate(R.layout.dialog_steps_update, null)
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.set_walk_reminder -> {
                        fragment = WalkReminder()
                        fragment!!.setTargetFragment(this, 9091)
                        addFragmentWithoutRemove(
                            R.id.container,
                            fragment!!,
                            "WalkReminder"
                        )
                    }
                    R.id.steps_goal_menu -> {
                        // The dialog is given the goal currently shown on screen, and onConfirm or
                        // onCancel is called back on this fragment.
                        DialogStepsGoalSet(
                            activity!!,
                            requireView().findViewById<TextView>(R.id.tvStepGoalCount).text.toString(),
                            this
                        ).show()
                    }
                }

                return@setOnMenuItemClickListener false
            }
            popupMenu.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-empty value must parse as Int, because toInt throws NumberFormatException otherwise.
     * The keyboard is hidden after a 200 ms delay and its window token is read from ivBack. The !!
     * on view throws if the view is gone by then.
     */
    override fun onConfirm(value: String) {
        if (value.isEmpty()) {
            Toast.makeText(activity, "Please enter your steps goal", Toast.LENGTH_SHORT).show()
        } else {
            Handler().postDelayed({
                mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
            }, 200)
            updateTargetStepsGoal(value.toInt())
        }
    }

    /**
     * Hides the keyboard with the same 200 ms delay as onConfirm, with no goal change.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        }, 200)
    }

    /**
     * The new goal is written to the screen and the session before the server confirms it, and the
     * observer in initUpdateData writes the same screen value back on success. checkPreUpdateData
     * shows progress before fetchData starts the request, and the reply reaches that observer.
     */
    private fun updateTargetStepsGoal(stepsGoal: Int) {
        requireView().findViewById<TextView>(R.id.tvStepGoalCount).text = stepsGoal.toString()
        appSession!!.user!!.goal!!.dailyStepsCount = stepsGoal.toString()
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token!!
        upValues["steps"] = stepsGoal.toString()
        upValues["date"] = selectedDate
        checkPreUpdateData("steps")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "steps")
    }

    /**
     * Reads 30 one-day step buckets ending at the next midnight. If today is day D, the range runs
     * from D-29 at 00:00 to D+1 at 00:00. Results go to printData, which fills totalSteps and
     * draws the chart.
     */
    private fun accessGoogleFit() {
        try {
            // Clears the previous results so a repeated read, for example after onActivityResult,
            // does not add the days twice.
            totalSteps.clear()
            position = 0
            val calendar = Calendar.getInstance()

            // Calendar is lenient, so DAY_OF_MONTH + 1 on the last day of a month rolls over to
            // the first of the next month.
            calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) + 1,
                0,
                0,
                0
            )
            val endTime = calendar.timeInMillis
            calendar.add(Calendar.DAY_OF_MONTH, -30)
            val startTime = calendar.timeInMillis

            // Aggregates the derived "estimated_steps" stream that belongs to the
            // com.google.android.gms package.
            val dataSource = DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()

            val request = DataReadRequest.Builder()
                .aggregate(dataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()


            // Replaces any dialog still showing, so only one progress dialog is held in
            // dialogProgress at a time.
            if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }

            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()

            // The !! throws NullPointerException when no account is signed in; the outer catch
            // absorbs it, and no read is started.
            Fitness.getHistoryClient(
                activity!!,
                GoogleSignIn.getLastSignedInAccount(activity!!)!!
            )
                .readData(request)
                .addOnSuccessListener { dataReadResult -> printData(dataReadResult) }
                .addOnFailureListener { e ->
                    log(javaClass.name, "onFailure(): $e")
                    // On failure, printData never runs, so the progress dialog is closed here
                    // instead.
                    dismissProgress()
                }
                .addOnCompleteListener {
                    // The complete listener also runs after a failure; reading it.result then
                    // throws, and that catch absorbs it along with the success toast.
                    try {
                        log(
                            javaClass.name,
                            "onComplete() " + (it.result as DataReadResponse).dataSets
                        )
                        Toast.makeText(
                            activity!!,
                            "Google Fit successfully connect with app.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads one day-sized bucket for the given date and shows its count in tvStepCount. Any dialog
     * still showing is closed at the start, including one that accessGoogleFit opened just before.
     */
    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try {
            dismissProgress()
            // A date with fewer than three "-" parts throws here, and the outer catch ends the
            // method with no read.
            val (year, month, day) = selectedDate.split("-")
            val calendar = Calendar.getInstance()
            // Month is zero-based in Calendar, so "03" becomes index 2. The end is the next
            // midnight through day + 1, and the start is one day earlier.
            calendar.set(
                Integer.parseInt(year),
                Integer.parseInt(month) - 1,
                Integer.parseInt(day) + 1,
                0,
                0,
                0
            )
            val endTime = calendar.timeInMillis
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            val startTime = calendar.timeInMillis

            val dataSource = DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()


            val request = DataReadRequest.Builder()
                .aggregate(dataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            Fitness.getHistoryClient(
                activity!!,
                GoogleSignIn.getLastSignedInAccount(activity!!)!!
            )
                .readData(request)
                .addOnSuccessListener { dataReadResult ->
                    isGetStepsData = true
                    setDataByDate(dataReadResult)
                }
                .addOnFailureListener { e ->
                    log(javaClass.name, "onFailure(): $e")
                    dismissProgress()
                }
                .addOnCompleteListener {
                    try {
                        log(
                            javaClass.name,
                            "onComplete() " + (it.result as DataReadResponse).dataSets
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Safe to call when no dialog exists or it is already closed.
     */
    private fun dismissProgress() {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    /**
     * Before the fragment goes away, tells the fragment that opened it, if any, whether step data
     * was obtained; the flag is sent as the "isGetStepsData" extra with RESULT_OK.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {

            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                Intent().putExtra("isGetStepsData", isGetStepsData)
            )
        }
        super.onDestroy()
    }

    /**
     * Handles the result of the permission request started in readGoogleFitData (request code 109)
     * and any other results delivered to this fragment. Returns early once the fragment is
     * detached, because activity!! would throw below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }
        initHeader()
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 109) {
                // On a granted request, both reads run the same way as in readGoogleFitData's else
                // branch. The signed-in account's email then becomes the login name shown on the
                // switch label.
                isGetStepsData = true
                accessGoogleFit()
                accessGoogleFitDataByDate(selectedDate)
                GoogleSignIn.getLastSignedInAccount(activity!!)?.let {
                    if (it.email != null) {
                        appSession!!.loginName = it.email!!
                    }
                    requireView().findViewById<TextView>(R.id.tv_switch).text =
                        "Switch to another account : ${it.email}"
                    Log.i("Switchtoanother", "Switch to another" + it.email)
                }
            }

        } else if (resultCode ==Activity.RESULT_CANCELED) {
            if (requestCode == 109) {
                Log.i("isGetStepsData", "isGetStepsData  On Failed")
                isGetStepsData = false
            }
            Toast.makeText(
                activity,
                "You just disconnect from current account,Please connect again",
                Toast.LENGTH_LONG
            ).show()
            appSession!!.loginName = ""
            requireView().findViewById<TextView>(R.id.tv_switch).text =
                "Switch to another account"
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    }

    /**
     * Turns the 30-bucket response into totalSteps. An empty day adds a 0-step entry dated today
     * minus 30 plus position, so the first empty bucket is dated today minus 29. Days with data go
     * through dumpDataSet, which dates them from the data point itself.
     */
    private fun printData(dataReadResult: DataReadResponse) {

        // When the response has no buckets but has top-level data sets, those points are appended
        // without drawing the chart.
        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: " + dataReadResult.buckets.size)
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {

                    if (dataSet.isEmpty) {
                        position++
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DAY_OF_MONTH, -30)
                        calendar.add(Calendar.DAY_OF_MONTH, position)
                        totalSteps.add(
                            GoogleAnalysisDTO(
                                Utilities.getDateByFormat(calendar),
                                0
                            )
                        )
                    } else {
                        dumpDataSet(dataSet)
                    }

                    log(javaClass.name, "position : $position")
                    // Once 30 days are counted, the progress dialog is closed; the view check
                    // returns early without drawing the chart if tvStepCount cannot be found.
                    if (position == 30) {
                        dismissProgress()
                        if (requireView().findViewById<TextView>(R.id.tvStepCount) == null) {
                            return
                        }
                    }
                }
            }
            // Drawn only after every bucket has been processed, so the chart gets the full set of
            // days in one pass.
            setBarChart(totalSteps)
        } else if (dataReadResult.dataSets.size > 0) {
            log(javaClass.name, "Number of returned DataSets is: " + dataReadResult.dataSets.size)
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(dataSet)
            }

        }
    }

    /**
     * Appends one totalSteps entry per field of each data point, dated from the point's start
     * time, and advances position once per point. The other fields are only logged.
     */
    private fun dumpDataSet(dataSet: DataSet) {
        try {

            log(javaClass.name, "Data returned for Data type: " + dataSet.dataType.name)
            // This formatter is used only for the start and end log lines; the stored date comes
            // from Utilities.getDateByFormat.
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            for (dp in dataSet.dataPoints) {
                log(javaClass.name, "Data Point:")
                log(javaClass.name, "Type: " + dp.dataType.name)
                log(
                    javaClass.name,
                    "Start: " + df.format(dp.getStartTime(TimeUnit.MILLISECONDS))
                )
                log(javaClass.name, "End: " + df.format(dp.getEndTime(TimeUnit.MILLISECONDS)))
                position++
                val afterDate = Calendar.getInstance()
                afterDate.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                for (field in dp.dataType.fields) {
                    log(
                        javaClass.name,
                        "Field: " + field.name + " Value : " + dp.getValue(field)
                    )
                    totalSteps.add(
                        GoogleAnalysisDTO(
                            Utilities.getDateByFormat(afterDate),
                            dp.getValue(field).asInt()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the selected day's count to tvStepCount as "N of", with the goal shown in a separate
     * view. An empty bucket shows "0 of". Top-level data sets without buckets go to dumpDataSet,
     * which appends to totalSteps and leaves tvStepCount unchanged.
     */
    private fun setDataByDate(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: " + dataReadResult.buckets.size)
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    if (dataSet.isEmpty) {
                        requireView().findViewById<TextView>(R.id.tvStepCount).text = "0 of"
                    } else
                        setDumpDataSetByDate(dataSet)
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {
            log(javaClass.name, "Number of returned DataSets is: " + dataReadResult.dataSets.size)
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(dataSet)
            }


       }
    }

    /**
     * Each field value overwrites the text, so the last field of the last point is the one shown.
     * If reading a value fails, the count falls back to "0 of".
     */
    private fun setDumpDataSetByDate(dataSet: DataSet) {
        try {

            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    requireView().findViewById<TextView>(R.id.tvStepCount).text =
                        "${dp.getValue(field).asInt().toString()} of"

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<TextView>(R.id.tvStepCount).text =
                "0 of"
        }
    }

    /**
     * Builds one bar per totalSteps entry at x = index, sets a dashed "Goal" limit line at the
     * daily goal, and sets the y range. The list must be non-empty, because Collections.max below
     * throws NoSuchElementException on an empty list.
     */
    private fun setBarChart(totalSteps: ArrayList<GoogleAnalysisDTO>) {
        val barentries = mutableListOf<BarEntry>()
        val colorList = mutableListOf<Int>()
        for(index in 0 until totalSteps.size ){
            barentries.add(BarEntry(index.toFloat(), totalSteps[index].value.toFloat()))
            val i = totalSteps[index].value.toFloat()
            // Progress as a whole percentage of the goal. With a goal of 10000, 6500 steps gives
            // 65 (low), 9000 gives 90 (colorPrimary), and 12000 gives 120 (high). A goal of 0
            // makes the float ratio infinite, clamped to Int.MAX_VALUE, or NaN for 0 steps, which
            // becomes 0.
            val eatenPercent =
                ((i / appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat()) * 100).toInt()
            when {
                eatenPercent <= 70 -> {
                    colorList.add(ContextCompat.getColor(activity!!, R.color.low))
                }
                eatenPercent in 71..110 -> {
                    colorList.add(ContextCompat.getColor(activity!!, R.color.colorPrimary))
                }
                eatenPercent > 110 -> {
                    colorList.add(ContextCompat.getColor(activity!!, R.color.high))
                }
                else -> {
                    colorList.add(ContextCompat.getColor(activity!!, R.color.gray_line_light))
                }
            }
        }
        val barDataSet = BarDataSet(barentries, "")
        // Colours are applied by bar index, so colorList must stay in step with barentries, one
        // entry each.
        barDataSet.colors = colorList
        barDataSet.valueTextColor = ContextCompat.getColor(activity!!, R.color.white)

        val dataset = mutableListOf<IBarDataSet>()
        dataset.add(barDataSet)

        val data = BarData(dataset)
        data.barWidth = 0.8f

        requireView().findViewById<BarChart>(R.id.chart1).data = data
        val yvalue = appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat()

        val ll = LimitLine(yvalue)
        ll.label = "Goal"
        ll.textColor = ContextCompat.getColor(activity!!, R.color.white)
        ll.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        ll.textSize = 14f
        ll.lineColor = ContextCompat.getColor(activity!!, R.color.text_color_secondary)

        ll.enableDashedLine(5f, 2f, 5f)
        val leftAxis: YAxis = requireView().findViewById<BarChart>(R.id.chart1).getAxisLeft()
        leftAxis.addLimitLine(ll)
        leftAxis.setDrawLimitLinesBehindData(false)


        requireView().findViewById<BarChart>(R.id.chart1).xAxis.textColor =
            ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.axisLineColor =
            ContextCompat.getColor(activity!!, R.color.white)

        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.textColor =
            ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.axisLineColor =
            ContextCompat.getColor(activity!!, R.color.white)
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.chart1).xAxis.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.chart1).axisRight.isEnabled = false

        requireView().findViewById<BarChart>(R.id.chart1).legend.isEnabled = false

        requireView().findViewById<BarChart>(R.id.chart1).xAxis?.position =
            XAxis.XAxisPosition.BOTTOM
        // Labels each x index with the date of the matching entry. It reads the list passed to
        // setBarChart, so that list must not change while the chart may still redraw.
        requireView().findViewById<BarChart>(R.id.chart1).xAxis?.valueFormatter =
            object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return Utilities.formatDate1(totalSteps[value.toInt()].date).toString()
                }
            }

        barDataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }

        requireView().findViewById<BarChart>(R.id.chart1).setPinchZoom(false)
        // Zooms the x axis by 3.5 so that only part of the 30 days is visible at once. moveViewToX
        // below then scrolls to the most recent bar.
        requireView().findViewById<BarChart>(R.id.chart1).zoom(3.5f, 0f, 0f, 0f)

        val number = totalSteps.size.toFloat()
        requireView().findViewById<BarChart>(R.id.chart1).moveViewToX(number)
        val description = Description()
        description.text = ""
        description.textColor = ContextCompat.getColor(activity!!, R.color.white)
        description.textSize = 0f
        requireView().findViewById<BarChart>(R.id.chart1).description = description

        // The axis bounds are written to the fields directly, without the custom-range setters
        if (findLargetAmountCalEaten(totalSteps).value.toFloat() > appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat()) {
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum =
                findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange =
                findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
        } else {
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum =
                appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat() + 500
            requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange =
                appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat() + 500
        }
        // Zero as the floor keeps every bar measured from the baseline. animateY redraws the chart
        // with the new bounds.
        requireView().findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMinimum =0f
        requireView().findViewById<BarChart>(R.id.chart1).animateY(1000)
    }



    /**
     * Returns the entry with the most steps; when several entries tie, Collections.max returns the
     * first of them.
     */
    private fun findLargetAmountCalEaten(totalSteps: ArrayList<GoogleAnalysisDTO>): GoogleAnalysisDTO {
        return Collections.max(totalSteps, FindMaxCalorieBurnt())
    }

    /**
     * Orders entries by step value compared as Float, so equal values compare as 0.
     */
    inner class FindMaxCalorieBurnt : Comparator<GoogleAnalysisDTO> {

        override fun compare(e1: GoogleAnalysisDTO, e2: GoogleAnalysisDTO): Int {
            return e1.value.toFloat().compareTo(e2.value.toFloat())
        }

    }


    /**
     * Observes the result of the goal update started in updateTargetStepsGoal. On success it saves
     * the on-screen goal to the session, notifies the target fragment with RESULT_OK and an empty
     * Intent, and leaves through onBackPressed. On failure it shows a dialog only for error types
     * -1 and 3. In both cases onPostUpdateData then closes the progress dialog.
     */
    override fun initUpdateData() {
        val upData = Observer<LiveDataResult> {
            if (it == null)
                return@Observer

            if (it.isSuccess) {
                val user = appSession!!.user!!
                user.goal!!.dailyStepsCount =
                    requireView().findViewById<TextView>(R.id.tvStepGoalCount).text.toString()
                appSession!!.user = user
                Toast.makeText(activity!!, it.result.message, Toast.LENGTH_LONG).show()
                // Hides the keyboard using the window token of etSuggestFood, which must exist in
                // this layout, or findViewById returns null and .windowToken throws.
                mgr!!.hideSoftInputFromWindow(
                    requireView().findViewById<View>(R.id.etSuggestFood).windowToken,
                    0
                )
                if (targetFragment != null && targetRequestCode != 0) {

                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        Intent()
                    )
                }

                activity!!.onBackPressed()
            } else {
                // The server message is preferred; network_error is used when the message is null
                // or empty.
                val errorMsg =
                    if (it.result.message != null && it.result.message.isNotEmpty()) it.result.message else resources.getString(
                        R.string.network_error
                    )

                when (it.errorType) {
                    -1 -> {
                        dialogOK(activity!!, resources.getString(R.string.whoops), errorMsg)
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
            onPostUpdateData(it.requestType)
        }
        // The safe call means no observer is registered if successData is null, and goal updates
        // then close no progress dialog.
        updateDataViewModel!!.successData?.observe(this, upData)
    }

    /**
     * Replaces any progress dialog already showing with a new one before the update request
     * starts.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    /**
     * Runs at the end of every observed update result, whether it succeeded or failed.
     */
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }
}
