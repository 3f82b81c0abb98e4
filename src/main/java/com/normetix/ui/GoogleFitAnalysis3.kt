/*
 * Shows the user's step counts from Google Fit and lets them change their daily steps goal. When
 * the view is created it checks the Fit read permissions, asking for them with request code 109 if
 * missing; once granted it runs two history reads. One covers the last 30 days and fills
 * totalSteps, through printData and dumpDataSet, before setBarChart draws it; the other covers
 * only selectedDate and writes that day's count into tvStepCount. A goal change is applied at once
 * to the label and the session, sent through UpdateDataViewModel, and then either kept or rolled
 * back by the observer built in initUpdateData. isGetStepsData records whether step data was read
 * and is passed to the target fragment in onDestroy.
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
import android.widget.EditText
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
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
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
import com.normetix.dto.UserDTO
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.GoogleAnalysisDTO

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.random.Random

class GoogleFitAnalysis3 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogStepsGoalSet.OnDialogStepsGoalSetListener {
    /**
     * Called by DialogStepsGoalSet when the user dismisses the goal dialog; the goal stays
     * unchanged.
     */
    override fun onCancel() {
        // Hides the soft keyboard 200 ms later, using the back button's window token; mgr is
        // assigned in onViewCreated, so it must have run by then.
        Handler().postDelayed(Runnable {
            mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        }, 200)
    }

    /**
     * Called by DialogStepsGoalSet with the text the user entered; value must parse as an Int once
     * it is non-empty.
     */
    override fun onConfirm(value: String) {
        // An empty entry only shows a toast; no request is sent and the goal keeps its old value.
        if (value.length == 0){
            Toast.makeText(activity, "Please enter your steps goal", Toast.LENGTH_SHORT).show()
        } else {
            Handler().postDelayed(Runnable {
                mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
            },200)
            // Starts the update flow: the label and session change at once, and the server result
            // comes back later through the observer set up in initUpdateData.
            updateTargetStepsGoal(value.toInt())
        }

    }


    /**
     * Request parameters for UpdateDataViewModel.fetchData; updateTargetStepsGoal clears and
     * refills the map on every call, so values never carry over between requests.
     */
    override val upValues = HashMap<String, String>()
    override var updateDataViewModel: UpdateDataViewModel? = null
    override var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Count of days handled while parsing the 30-day response. printData resets it to 0 and raises
     * it for each empty bucket; dumpDataSet raises it for each data point. It dates the empty days
     * and marks the 30th day.
     */
    private var position = 0
    /**
     * Goal string from before the latest update; the failure branch of the update observer
     * restores it and then sets it back to null.
     */
    private var previousStepsGoal: String? = null

    var dialogProgress: DialogProgress? = null
    /**
     * One entry per charted day, in bucket order, so bar index i and the x-axis label at i both
     * read totalSteps[i].
     */
    private var totalSteps = ArrayList<GoogleAnalysisDTO>()
    /**
     * Date whose step count goes into tvStepCount; accessGoogleFitDataByDate splits it on "-" as
     * year, month and day, and it is also sent as "date" with a goal update.
     */
    private var selectedDate = ""
    /**
     * Set to true when the single-day read succeeds or permission returns RESULT_OK, and to false
     * when the permission request is cancelled; onDestroy passes the value to the target fragment.
     */
    private var isGetStepsData = false

    /**
     * Fixes selectedDate before any view work: it comes from the "selected_date" argument when one
     * is present, and from Utilities.getDateByFormat() otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            // The !! means a "selected_date" key that holds a null value throws here instead of
            // falling back.
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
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
     * The order of these steps matters: the view model must exist before initUpdateData subscribes
     * to it, appSession must be set before initView reads the user's goal, and mgr must be set
     * before any keyboard-hiding callback runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same UpdateDataViewModel instance survives configuration
        // changes while the fragment stays alive.
        updateDataViewModel = ViewModelProviders.of(this).get(
            UpdateDataViewModel::class.java
        )
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)


        // Registers the goal-update observer before any update can be sent from the menu dialog.
        initUpdateData()
        dialogProgress = DialogProgress(activity!!)
        // Stored for the delayed keyboard-hiding calls in onCancel, onConfirm and the update
        // observer.
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "google Fit called")
        initView()
        bundle = arguments

        appSession!!.isShowWelcomeScreen = false
    }


    /**
     * Hides the activity's header and tabs. It returns early when detached and assumes the host is
     * MainActivity. onActivityResult calls it again after a result comes back.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        // The cast throws ClassCastException if the fragment is hosted by another activity.
        val mainActivity = activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)

        mainActivity.setTabVisibility(View.GONE)
    }


    /**
     * Wires the click listeners, shows the current goal, starts the Fit read and picks a walking
     * tip. Any exception is only printed, and the steps after the failing one are skipped.
     */
    private fun initView() {
        Log.i("GoogleFitCalled", "initView")
        try {
            this.view!!.findViewById<TextView>(R.id.tv_switch).text =
                "Switch to another account : " + appSession!!.loginName
            this.view!!.findViewById<TextView>(R.id.tv_switch).setOnClickListener(this)
            this.view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            this.view!!.findViewById<ImageView>(R.id.ivMenu).setOnClickListener(this)
            this.view!!.findViewById<RoundTextView>(R.id.tvButton).setOnClickListener(this)
            this.view!!.findViewById<LinearLayout>(R.id.ll_steps_goal).setOnClickListener(this)

            view!!.findViewById<TextView>(R.id.tvStepGoalCount).text =
                appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString()
            dialogProgress = DialogProgress(activity!!)
            readGoogleFitData()

            // nextInt(9) yields 0 to 8, so the walkingTips array needs at least 9 entries; the
            // heading numbers from 1, so index 4 is shown as "#5".
            val randomTips = Random.nextInt(9)
            view!!.findViewById<TextView>(R.id.tvWalkingTip).text =
                resources.getStringArray(R.array.walkingTips)[randomTips].toString()
            view!!.findViewById<TextView>(R.id.tvWalkingTipHeading).text = getString(R.string.walking_tip) + " #" + (randomTips+ 1)


        } catch (input: Exception) {
            input.printStackTrace()
        }
    }

    /**
     * Entry point of the Fit reads, called from initView and after an account switch. Without
     * permission, the result of the request arrives in onActivityResult under code 109, which then
     * starts the same two reads.
     */
    private fun readGoogleFitData() {
        try {
            // Both data types are needed: the raw delta type for the source stream and the
            // aggregate type that the read requests bucket into.
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()

            // getLastSignedInAccount may return null when no account is signed in; then the
            // permission request is taken.
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity!!), fitnessOptions)) {
                Log.i("GoogleFitCalled", "readGoogleFitData If")
                this.view!!.findViewById<TextView>(R.id.tv_switch).text =
                    "Please connect to google fit account"
                // Request code 109 must match the case in onActivityResult, which starts the reads
                // on RESULT_OK.
                GoogleSignIn.requestPermissions(this, 109, GoogleSignIn.getLastSignedInAccount(activity!!), fitnessOptions)
            } else {
                Log.i("GoogleFitCalled", "readGoogleFitData Else")
                // The two reads run independently and their listeners may finish in either order;
                // one fills the chart and the other fills the selected day's count.
                accessGoogleFit()
                accessGoogleFitDataByDate(selectedDate)

            }
        } catch (input: Exception) {
            input.printStackTrace()
        }
    }

    /**
     * Identifies the clicked view by reference, comparing it with views looked up again on each
     * call.
     */
    override fun onClick(view: View) {
        if (view === this.view!!.findViewById<ImageView>(R.id.ivMenu)) {
            openPopupMenu(this.view!!.findViewById<ImageView>(R.id.ivMenu))

        } else {
            if (view === this.view!!.findViewById<ImageView>(R.id.ivBack)) {
                activity!!.onBackPressed()
            } else if (view === this.view!!.findViewById<RoundTextView>(R.id.tvButton)) {
                // Opens WalkReminder with this fragment as its target under request code 9091,
                // added to R.id.container with the tag "WalkReminder"; the popup menu's
                // walk-reminder item does the same.
                fragment = WalkReminder()
                fragment!!.setTargetFragment(this, 9091)
                addFragmentWithoutRemove(
                    R.id.container,
                    fragment!!,
                    "WalkReminder"
                )
            } else if (view === this.view!!.findViewById<TextView>(R.id.tv_switch)) {
                // Disconnect the current account from Google Fit and sign out before asking again.
                val lastSignedInAccount =
                    GoogleSignIn.getLastSignedInAccount(activity!!)
                // disableFit and signOut below return Tasks that are not awaited, so
                // readGoogleFitData runs right after they are started.
                lastSignedInAccount?.let {
                    Fitness.getConfigClient(activity!!, it).disableFit()
                }

                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .build()
                // Signs out a client built with default options, so the next permission request
                // lets the user pick an account again.
                GoogleSignIn.getClient(activity!!, gso).signOut()

                readGoogleFitData()
            }
        }
    }

    /**
     * Shows the overflow menu anchored at ivMenu. Its two items open the goal dialog or the walk
     * reminder screen.
     */
    private fun openPopupMenu(v: View) {
        try {
            Log.i("GoogleFitCalled", "openPopupMenu")
            val popupMenu = PopupMenu(activity!!, v)
            popupMenu.inflate(R.menu.google_analysis_menu)
            layoutInflater.inflate(R.layout.dialog_steps_update, null)

            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // The dialog starts with the label's current text and reports back through
                    // onConfirm or onCancel on this fragment.
                    R.id.steps_goal_menu -> {
                        DialogStepsGoalSet(activity!!, view!!.findViewById<TextView>(R.id.tvStepGoalCount).text.toString(), this)
                            .show()
                    }
                    R.id.set_walk_reminder -> {
                        fragment = WalkReminder()
                        fragment!!.setTargetFragment(this, 9091)
                        addFragmentWithoutRemove(
                            R.id.container,
                            fragment!!,
                            "WalkReminder"
                        )
                    }
                }

                // Returning false means the click is not reported as handled; the action has
                // already run either way.
                return@setOnMenuItemClickListener (false)
            }
            popupMenu.show()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Optimistic update: it saves the old goal, writes the new one into the label and session,
     * shows progress, then sends token, steps and date as request type "steps". For example,
     * changing 8000 to 10000 stores "8000" in previousStepsGoal and sends steps="10000".
     */
    private fun updateTargetStepsGoal(stepsGoal: Int) {
        previousStepsGoal = appSession!!.user!!.goal.dailyStepsCount
        view!!.findViewById<TextView>(R.id.tvStepGoalCount).text = stepsGoal.toString()

        // The session holds the new goal before the server answers; the observer's failure branch
        // puts previousStepsGoal back.
        appSession!!.user!!.goal.dailyStepsCount  = stepsGoal.toString()
        upValues.clear()
        upValues.put("token", appSession!!.user!!.token)
        upValues.put("steps", stepsGoal.toString())
        upValues.put("date", selectedDate)
        // Must run before fetchData so the progress dialog is visible while the request is in
        // flight; onPostUpdateData closes it.
        checkPreUpdateData("steps")
        updateDataViewModel!!.fetchData(
            upValues,
            appSession!!,
            utilities!!,
            "steps"
        )
    }

    /**
     * Reads 30 daily step totals ending today and hands the response to printData for the chart.
     * It replaces any open progress dialog; the failure listener closes it.
     */
    private fun accessGoogleFit() {
        try {
            // Range: the 30 days ending at the start of tomorrow.
            val cal = Calendar.getInstance()
            // Moves the calendar to local midnight at the start of tomorrow; a day past the
            // month's end rolls over into the next month.
            cal.set(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE) + 1,
                0,
                0,
                0
            )
            val endTime = cal.timeInMillis

            // If today is day D, endTime is midnight starting D+1 and startTime is midnight
            // starting D-29, giving 30 one-day buckets with today last.
            cal.add(Calendar.DATE, -30)
            val startTime = cal.timeInMillis

            // Reads the derived "estimated_steps" stream of the com.google.android.gms package
            // rather than every step source.
            val estimatedStepSource = DataSource.Builder().setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED).setStreamName("estimated_steps")
                .build()

            // bucketByTime(1, DAYS) makes the response arrive as buckets, one per day, which is
            // the shape printData expects.
            val readRequest = DataReadRequest.Builder()
                .aggregate(
                    estimatedStepSource,
                    DataType.AGGREGATE_STEP_COUNT_DELTA
                )
                .bucketByTime(1, TimeUnit.DAYS).setTimeRange(
                    startTime,
                    endTime,
                    TimeUnit.MILLISECONDS
                )
                .build()

            // Replaces any dialog that is still open so that only one progress dialog is tracked
            // in dialogProgress.
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
            }
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()

            // The !! requires a signed-in account; if there is none, the NullPointerException
            // falls to the outer catch before the read starts.
            Fitness.getHistoryClient(
                activity!!,
                GoogleSignIn.getLastSignedInAccount(activity!!)!!
            )
                .readData(readRequest)
                .addOnSuccessListener { dataReadResponse ->
                    if (activity == null || view == null) return@addOnSuccessListener
                    // The guard above prevents parsing from touching a view that no longer exists
                    // after the fragment is detached.
                    printData(dataReadResponse)

                    // Refreshes the stored login name and the switch label with the account that
                    // actually answered the read.
                    val account = GoogleSignIn.getLastSignedInAccount(activity!!)
                    if (account != null) {
                        val email = account.email
                        email?.let {
                            appSession!!.loginName = email
                        }
                        view!!.findViewById<TextView>(R.id.tv_switch).text =
                            "Switch to another account : " + account.email
                        Log.i("Switchtoanother", "Switch to another" + account.email)
                    }
                }
                .addOnFailureListener { e ->
                    log(javaClass.name, "onFailure(): $e")
                    dismissProgress()
                }
                .addOnCompleteListener {
                    try {
                        // it.result throws when the task failed, so the catch skips the toast; the
                        // toast is shown only after a successful read.
                        log(javaClass.name, "onComplete() ${it.result!!.dataSets}")
                        Toast.makeText(
                            activity!!,
                            "Google Fit successfully connect with app.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } catch (input: Exception) {
            input.printStackTrace()
        }
    }

    /**
     * Reads the step total for the one day named by selectedDate and shows it through
     * setDataByDate; on success it sets isGetStepsData and refreshes the account label.
     */
    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try {
            // Closes whatever progress dialog is currently held in dialogProgress before this read
            // starts.
            dismissProgress()
            // selectedDate is "yyyy-MM-dd"; read the single day it names.
            val arrDate = selectedDate.split("-")
            val cal = Calendar.getInstance()
            // For a date Y-M-D, the month drops by 1 because Calendar months start at 0, and the
            // day is D+1 so that endTime is the midnight after the chosen day.
            cal.set(
                arrDate[0].toInt(),
                arrDate[1].toInt() - 1,
                arrDate[2].toInt() + 1,
                0,
                0,
                0
            )
            val endTime = cal.timeInMillis

            // Stepping back one day makes startTime the chosen day's midnight, so the range spans
            // exactly one bucket.
            cal.add(Calendar.DATE, -1)
            val startTime = cal.timeInMillis

            val estimatedStepSource = DataSource.Builder().setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED).setStreamName("estimated_steps")
                .build()

            // The request matches the 30-day read except for its range, so the response holds a
            // single daily bucket.
            val readRequest = DataReadRequest.Builder()
                .aggregate(
                    estimatedStepSource,
                    DataType.AGGREGATE_STEP_COUNT_DELTA
                )
                .bucketByTime(1, TimeUnit.DAYS).setTimeRange(
                    startTime,
                    endTime,
                    TimeUnit.MILLISECONDS
                )
                .build()

            // Needs a signed-in account; a missing account throws and is caught below, leaving
            // tvStepCount unchanged.
            Fitness.getHistoryClient(
                activity!!,
                GoogleSignIn.getLastSignedInAccount(activity!!)!!
            )
                .readData(readRequest)
                .addOnSuccessListener { dataReadResponse ->
                    if (activity == null || view == null) return@addOnSuccessListener
                    // Set before parsing, so a later onDestroy reports that step data was read
                    // even if parsing this response fails.
                    isGetStepsData = true
                    setDataByDate(dataReadResponse)
                    val account = GoogleSignIn.getLastSignedInAccount(activity!!)
                    if (account != null) {
                        val email = account.email
                        email?.let {
                            appSession!!.loginName = email
                        }
                        view!!.findViewById<TextView>(R.id.tv_switch).text =
                            "Switch to another account : " + account.email
                        Log.i("Switchtoanother", "Switch to another" + account.email)
                    }
                }
                .addOnFailureListener { e ->
                    log(javaClass.name, "onFailure(): $e")
                    dismissProgress()
                }
                .addOnCompleteListener {
                    try {
                        // Logging only; on a failed task, it.result throws and the catch prints
                        // the stack trace.
                        log(javaClass.name, "onComplete() ${it.result!!.dataSets}")

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }



        } catch (io: java.lang.Exception) {
            io.printStackTrace()
        }


    }

    /**
     * Safe to call with no dialog or with one that is already closed.
     */
    private fun dismissProgress() {
        dialogProgress?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * Reports isGetStepsData to the fragment that opened this one, using RESULT_OK and its request
     * code, before the fragment is destroyed.
     */
    override fun onDestroy() {
        // A request code of 0 means no result is expected, so nothing is sent.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK, Intent().putExtra("isGetStepsData",isGetStepsData)
            )
        }
        super.onDestroy()
    }

    /**
     * Handles the Fit permission result (code 109) and any other result delivered to this
     * fragment; exceptions are only printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) {

                return
            }

            // Hides the header and tabs again after the result comes back.
            initHeader()

            // Only RESULT_OK with code 109 starts the reads; a RESULT_OK under any other code only
            // re-hides the header.
            when (resultCode) {
                Activity.RESULT_OK -> when (requestCode) {
                    // Permission granted: both reads start, and the account label is refreshed at
                    // once from the last signed-in account.
                    109 -> {
                        isGetStepsData = true
                        accessGoogleFit()
                        accessGoogleFitDataByDate(selectedDate)
                        val account = GoogleSignIn.getLastSignedInAccount(activity!!)
                        if (account != null) {
                            val email = account.email
                            email?.let {
                                appSession!!.loginName = email
                            }
                            view!!.findViewById<TextView>(R.id.tv_switch).text =
                                "Switch to another account : " + account.email
                            Log.i("Switchtoanother", "Switch to another" + account.email)
                        }

                    }
                }
                // This branch runs for a RESULT_CANCELED under any request code; the flag is
                // cleared only for 109, but the toast, the cleared login name and the label reset
                // happen for all of them.
                Activity.RESULT_CANCELED -> {
                    when (requestCode) {
                        109 -> Log.i("isGetStepsData", "isGetStepsData  On Failed").also { isGetStepsData = false }
                    }
                    Toast.makeText(
                        activity,
                        "You just disconnected from Google fit account, Please connect again",
                        Toast.LENGTH_LONG
                    ).show()
                    // Clears the stored login name so no account is shown as connected.
                    appSession!!.loginName = ""
                    view!!.findViewById<TextView>(R.id.tv_switch).text =
                        "Please connect to google fit account"
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Collects one step total per day from the 30-day response and draws the chart.
     */
    private fun printData(dataReadResult: DataReadResponse) {
        // Resets shared state so that a repeated read rebuilds the chart from scratch instead of
        // appending to the last one.
        position = 0
        totalSteps.clear()


        // If the DataReadRequest object specified aggregated data, dataReadResult will be returned
        // as buckets containing DataSets, instead of just DataSets.
        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")

            // Bucket order follows time from oldest to newest, so totalSteps gets the same order
            // and the newest day ends up as the last bar.
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    // An empty day still gets a zero entry, so every bucket has a bar. For
                    // example, if the first bucket is empty, position becomes 1 and the date is
                    // today minus 29 days, which is the first day of the range.
                    if (dataSet.isEmpty) {
                        position++
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.DATE, -30)
                        cal.add(Calendar.DATE, position)
                        // The date is worked out from the current time and position, not from the
                        // bucket's own bounds.
                        totalSteps.add(GoogleAnalysisDTO(Utilities.getDateByFormat(cal), 0))
                    } else {
                        dumpDataSet(dataSet)
                    }

                    log(javaClass.name, "position : $position")

                    // After the 30th day the progress dialog closes. If the layout has no
                    // tvStepCount, the method returns early and no chart is drawn.
                    if (position == 30) {
                        dismissProgress()
                        if (view!!.findViewById<TextView>(R.id.tvStepCount) == null) {
                            return
                        }

                    }
                }



            }
            // Draws once, after all buckets have been added; setBarChart expects totalSteps to be
            // non-empty.
            setBarChart(totalSteps)
        } else if (dataReadResult.dataSets.size > 0) {
            // Ungrouped data sets are only added to totalSteps; in this branch the chart is not
            // redrawn.
            log(javaClass.name, "Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(dataSet)
            }
        }
    }

    /**
     * Logs each data point and appends one totalSteps entry per field, dated by the point's start
     * time; position goes up once per point. Errors are only printed, so a partly parsed set keeps
     * the entries added so far.
     */
    private fun dumpDataSet(dataSet: DataSet) {

        try {
            log(javaClass.name, "Data returned for Data type: ${dataSet.dataType.name}")
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            for (dp in dataSet.dataPoints) {
                log(javaClass.name, "Data Point:")
                log(javaClass.name, "Type: ${dp.dataType.name}")
                log(
                    javaClass.name,
                    "Start: ${dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS))}"
                )
                log(
                    javaClass.name,
                    "End: ${dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS))}"
                )

                position++
                val calendar = Calendar.getInstance()
                // The point's own start time dates the entry, unlike printData's empty days, which
                // are dated from the current time.
                calendar.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)

                for (field in dp.dataType.fields) {
                    log(javaClass.name, "Field: ${field.name} Value : ${dp.getValue(field)}")
                    // asInt() reads the field as an integer, which suits the step count field of
                    // the aggregate type.
                    totalSteps.add(
                        GoogleAnalysisDTO(
                            Utilities.getDateByFormat(calendar),
                            dp.getValue(field).asInt()
                        )
                    )
                }
            }
        } catch (input: Exception) {
            input.printStackTrace()
        }
    }

    /**
     * Writes the selected day's count into tvStepCount as "N of"; an empty bucket shows "0 of".
     */
    private fun setDataByDate(dataReadResult: DataReadResponse) {


        // If the DataReadRequest object specified aggregated data, dataReadResult will be returned
        // as buckets containing DataSets, instead of just DataSets.
        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")

            // The request covers one day, so normally a single bucket with one data set arrives
            // here.
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    if (dataSet.isEmpty) {
                        view!!.findViewById<TextView>(R.id.tvStepCount).text = "0 of"
                    } else {
                        // A non-empty set replaces the label text with its value.
                        setDumpDataSetByDate(dataSet)
                    }
                }
            }
        } else if (dataReadResult.dataSets.size > 0) {
            log(javaClass.name, "Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(dataSet)
            }
        }
    }

    /**
     * Each point and field overwrites the label, so the last value read is the one shown; a
     * parsing error falls back to "0 of".
     */
    private fun setDumpDataSetByDate(dataSet: DataSet) {

        try {
            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    view!!.findViewById<TextView>(R.id.tvStepCount).text =
                        "" + dp.getValue(field).asInt() + " of"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            view!!.findViewById<TextView>(R.id.tvStepCount).text = "0 of"
        }

    }

    /**
     * Builds one bar per totalSteps entry, colored by share of the daily goal, with a dashed goal
     * line and a y-axis scaled to the larger of the goal and the best day. The list must be
     * non-empty, since Collections.max throws on an empty list.
     */
    private fun setBarChart(totalSteps: ArrayList<GoogleAnalysisDTO>) {
        val valueSet1 = ArrayList<BarEntry>()

        val colors = ArrayList<Int>()
        // Bar x positions are the list indices 0 to size-1, which is what the x-axis formatter
        // uses to look up each date.
        for (i in totalSteps.indices) {
            valueSet1.add(BarEntry(i.toFloat(), totalSteps[i].value.toFloat()))

            // Bar color by percentage of the daily goal reached.
            val per = (totalSteps[i].value / appSession!!.user!!.goal.dailyStepsCount.toFloat() * 100).toInt()
            // With a goal of 10000: 7000 steps gives 70 and the low color, 7500 gives 75 and
            // colorPrimary, and 11100 gives 111 and the high color. A goal of "0" makes the share
            // Infinity, which becomes Int.MAX_VALUE and the high color, or NaN when the day is
            // also 0, which becomes 0 and the low color.
            if (per <= 70) {
                colors.add(ContextCompat.getColor(activity!!, R.color.low))
            } else if (per in 71..110) {
                colors.add(ContextCompat.getColor(activity!!, R.color.colorPrimary))
            } else if (per > 110) {
                colors.add(ContextCompat.getColor(activity!!, R.color.high))
            } else {
                colors.add(ContextCompat.getColor(activity!!, R.color.gray_line_light))
            }
        }
        // The empty label goes with the legend, which is disabled below.
        val barDataSet1 = BarDataSet(valueSet1, "")
        barDataSet1.setColors(colors)
        barDataSet1.valueTextColor = ContextCompat.getColor(activity!!, R.color.white)

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(barDataSet1)

        val data = BarData(dataSets)

        // With a bar width of 0.8, each bar fills 80% of its one-unit x slot.
        data.barWidth = 0.8f
        view!!.findViewById<BarChart>(R.id.chart1).data = data

        // The goal line sits at the daily goal value on the left axis and is labeled "Goal".
        val recomandedCals = appSession!!.user!!.goal.dailyStepsCount.toFloat()

        val ll1: LimitLine
        ll1 = LimitLine(recomandedCals)
        ll1.label = "Goal"
        ll1.textColor = ContextCompat.getColor(activity!!, R.color.white)
        ll1.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        ll1.textSize = 14f
        ll1.lineColor = ContextCompat.getColor(activity!!, R.color.text_color_secondary)
        ll1.enableDashedLine(5f, 2f, 5f)


        // Old limit lines are removed first so that repeated draws do not stack goal lines.
        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.removeAllLimitLines()
        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.addLimitLine(ll1)
        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.setDrawLimitLinesBehindData(false)

        view!!.findViewById<BarChart>(R.id.chart1).xAxis.textColor =
            ContextCompat.getColor(activity!!, R.color.white)
        view!!.findViewById<BarChart>(R.id.chart1).xAxis.axisLineColor =
            ContextCompat.getColor(activity!!, R.color.white)
        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.textColor =
            ContextCompat.getColor(activity!!, R.color.white)
        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.axisLineColor =
            ContextCompat.getColor(activity!!, R.color.white)

        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.setDrawGridLines(false)
        view!!.findViewById<BarChart>(R.id.chart1).xAxis.setDrawGridLines(false)
        view!!.findViewById<BarChart>(R.id.chart1).axisRight.isEnabled = false
        view!!.findViewById<BarChart>(R.id.chart1).legend.isEnabled = false

        view!!.findViewById<BarChart>(R.id.chart1).xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Maps a bar index back to its date and formats it with Utilities.formatDate1.
        view!!.findViewById<BarChart>(R.id.chart1).xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return Utilities.formatDate1(totalSteps[value.toInt()].date).toString()
            }
        })
        // Values above the bars are shown as whole step counts.
        barDataSet1.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }

        view!!.findViewById<BarChart>(R.id.chart1)!!.setPinchZoom(false)
        // A 3.5x horizontal zoom shows about a third of the bars at once; for 30 days that is
        // roughly 8 or 9 bars.
        view!!.findViewById<BarChart>(R.id.chart1)!!.zoom(3.5f, 00f, 0f, 0f)
        // Scrolls to the right end so the newest day is visible first.
        view!!.findViewById<BarChart>(R.id.chart1)!!.moveViewToX(totalSteps.size.toFloat())

        val description = Description()
        description.text = ""
        description.textColor = ContextCompat.getColor(activity!!, R.color.white)
        description.textSize = 0f
        view!!.findViewById<BarChart>(R.id.chart1).description = description

        // The axis top leaves room above the highest bar or above the goal line. With a goal of
        // 10000, a best day of 12000 gives 12100; a best day of 9000 gives 10500.
        val maxValue = findLargetAmountCalEaten(totalSteps).value
        // The strict comparison means a best day equal to the goal takes the goal + 500 branch.
        if (maxValue > appSession!!.user!!.goal.dailyStepsCount.toFloat()) {
            view!!.findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum =
                findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
            view!!.findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange =
                findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
        } else {
            view!!.findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMaximum =
                appSession!!.user!!.goal.dailyStepsCount.toFloat() + 500
            view!!.findViewById<BarChart>(R.id.chart1).axisLeft.mAxisRange =
                appSession!!.user!!.goal.dailyStepsCount.toFloat() + 500
        }
        // Pins the y-axis at zero so bars for low days are not cut off.
        view!!.findViewById<BarChart>(R.id.chart1).axisLeft.mAxisMinimum = 0f

        view!!.findViewById<BarChart>(R.id.chart1).animateY(1000)
    }

    /**
     * Orders entries by their step value in ascending order, so Collections.max returns an entry
     * with the largest value.
     */
    inner class FindMaxCalorieBurnt : Comparator<GoogleAnalysisDTO> {
        override fun compare(e1: GoogleAnalysisDTO, e2: GoogleAnalysisDTO): Int {
            return java.lang.Float.compare(e1.value.toFloat(), e2.value.toFloat())
        }
    }

    /**
     * Returns the entry with the largest step value; on an empty list Collections.max throws
     * NoSuchElementException.
     */
    private fun findLargetAmountCalEaten(totalSteps: ArrayList<GoogleAnalysisDTO>): GoogleAnalysisDTO {
        return Collections.max(totalSteps, FindMaxCalorieBurnt())
    }

    /**
     * Subscribes to the results of goal updates for as long as the fragment's lifecycle is active.
     * A null result is ignored; every other result ends by closing the progress dialog through
     * onPostUpdateData.
     */
    override fun initUpdateData() {
        val updateDataObserver = Observer<LiveDataResult?> { result ->
            if (result == null) {
                return@Observer
            } else {
                // Success keeps the new goal: it copies the label text, which
                // updateTargetStepsGoal set, back into the session user, notifies the target
                // fragment and leaves the screen.
                if (result.isSuccess ) {
                    val user1: UserDTO = appSession!!.user!!
                    val goal = user1.goal
                    // The label, not upValues, is the source of the committed goal here, so the
                    // two must still agree when the result arrives.
                    goal.dailyStepsCount = view!!.findViewById<TextView>(R.id.tvStepGoalCount).text.toString()
                    appSession!!.user = user1
                    Toast.makeText(activity!!, result.result.message, Toast.LENGTH_LONG).show()
                    mgr!!.hideSoftInputFromWindow(view!!.findViewById<EditText>(R.id.etSuggestFood).windowToken, 0)
                    // The result Intent carries no extras, unlike the one sent from onDestroy.
                    if (targetFragment != null && targetRequestCode != 0) {
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK, Intent()
                        )
                    }
                    // Leaves the screen; onDestroy will later report isGetStepsData to the same
                    // target fragment.
                    activity!!.onBackPressed()
                } else {
                    // Rollback: the session and label return to the goal saved before the request,
                    // shown without decimals, and the saved value is cleared.
                    previousStepsGoal?.let {
                        appSession!!.user!!.goal.dailyStepsCount = it
                        view!!.findViewById<TextView>(R.id.tvStepGoalCount).text = it.toDouble().toInt().toString()
                    }
                    previousStepsGoal = null
                    // Uses the server message when it is non-empty, and the generic network error
                    // text otherwise.
                    val msg: String = if (result.result.message != null && result.result.message.length > 0) {
                        result.result.message
                    } else {
                        resources.getString(R.string.network_error)
                    }

                    // Only error types -1 and 3 show a dialog; any other type fails without a
                    // message.
                    when(result.errorType){
                        -1 -> {
                            dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                msg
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

                // Runs for both outcomes, so the progress dialog opened by checkPreUpdateData is
                // always closed.
                onPostUpdateData(result.requestType)
            }
        }

        // Observing with the fragment as owner means the observer lives with the fragment rather
        // than with its view.
        updateDataViewModel!!.successData.observe(
            this,
            updateDataObserver
        )
    }

    /**
     * Opens a fresh progress dialog for the update request, first closing any that is still
     * showing.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    /**
     * Closes the progress dialog once an update result has been handled; the request type is not
     * used here.
     */
    override fun onPostUpdateData(requestType: String) {

        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
    }
}
