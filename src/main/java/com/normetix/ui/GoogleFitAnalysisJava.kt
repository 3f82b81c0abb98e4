/*
 * Shows a user's Google Fit step history: a 30-day bar chart plus the step count for one selected
 * day against a daily goal. After the view is created, readGoogleFitData either asks for Fit read
 * permission or starts two history reads. The 30-day read fills totalSteps through printData and
 * dumpDataSet and ends in setchart1; the single-day read ends in setDataByDate, which writes
 * tvStepCount. Account switching goes through onActivityResult and handleSignInResult, which start
 * both reads again. Goal edits go from the steps-goal dialog to updateTargetStepsGoal, and the
 * observer set up in initUpdateData handles the server reply.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogStepsGoalSet
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.GoogleAnalysisDTO

import kotlinx.android.synthetic.main.googe_fit_dashboard.view.*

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
 * Fragment that holds the chart state, acts as the click listener for its own header views and
 * receives both the steps-goal dialog callbacks and the update-data view model results.
 */
class GoogleFitAnalysisJava : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogStepsGoalSet.OnDialogStepsGoalSetListener {
    /**
     * Hides the soft keyboard 200 ms after the dialog is dismissed; mgr must already be set by
     * onViewCreated.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(
                requireView().ivBack.windowToken,
                0
            )
        }, 200)
    }

    /**
     * An empty value only shows a toast, and the goal stays as it was.
     */
    override fun onConfirm(value: String) {
        if (value.isEmpty()) {
            Toast.makeText(activity, "Please enter your steps goal", Toast.LENGTH_SHORT).show()
        } else {
            Handler().postDelayed({
                mgr!!.hideSoftInputFromWindow(
                    requireView().ivBack.windowToken,
                    0
                )
            }, 200)
            // Any non-empty text goes straight to toInt, which throws NumberFormatException for
            // text that is not an integer.
            updateTargetStepsGoal(value.toInt())
        }
    }

    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Daily step entries in the order they arrive from the 30-day read; setchart1 trims this same
     * list in place, and the chart's x-axis labels index into it.
     */
    private var totalSteps = ArrayList<GoogleAnalysisDTO>()
    /**
     * Running day counter shared by printData and dumpDataSet; printData uses it to date empty
     * buckets and resets it once it reaches 30.
     */
    private var position: Int = 0
    private var authInProgress: Boolean = false
    private var mApiClient: GoogleApiClient? = null
    private val REQUEST_OAUTH = 1
    private val AUTH_PENDING = "auth_state_pending"
    var dialogProgress: DialogProgress? = null
    private var selectedDate = ""
    /**
     * Set once any step read succeeds or Fit access is granted, and sent back to the target
     * fragment in onDestroy.
     */
    private var isGetStepsData = false
    /**
     * Request parameters for the goal update; updateTargetStepsGoal clears and refills it before
     * each request.
     */
    override val upValues: HashMap<String, String> = HashMap()

    /**
     * Works out the day whose step total is shown; accessGoogleFitDataByDate later splits it on
     * '-' as year, month and day, so it must have that form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("selected_date")) {
                // The !! throws if the key is present but maps to null.
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.googe_fit_dashboard, container, false)
    }

    /**
     * Order matters here: the view model must exist before initUpdateData observes it, and
     * appSession, utilities and mgr must be set before initView and the dialog callbacks use them
     * with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDataViewModel = ViewModelProviders.of(this)
            .get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        initUpdateData()
        dialogProgress = DialogProgress(requireActivity())
        mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "google Fit called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    /**
     * Hides the host activity's header and tabs; it casts to MainActivity, so this fragment is
     * only hosted there. onActivityResult calls it again after returning from other screens.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val mActivity = activity as MainActivity
        mActivity.setHeaderVisibility(View.GONE)
        mActivity.setTabVisibility(View.GONE)
    }

    /**
     * Any failure in this block, such as a missing goal in the session, is caught and printed, so
     * the listeners after the failing line are never attached.
     */
    private fun initView() {
        try {
            requireView().findViewById<TextView>(R.id.tv_switch).text =
                "Switch to another account : " + appSession!!.loginName
            requireView().tv_switch.setOnClickListener(this)
            requireView().ivBack.setOnClickListener(this)
            requireView().ivMenu.setOnClickListener(this)
            requireView().tvButton.setOnClickListener(this)
            requireView().ll_steps_goal.setOnClickListener(this)
            // The goal is stored as text; converting through Double lets a value like "8000.0"
            // show as 8000.
            requireView().tvStepGoalCount.text =
                appSession!!.user!!.goal!!.dailyStepsCount!!.toDouble().toInt().toString()
            dialogProgress = DialogProgress(requireActivity())
            readGoogleFitData()
            // nextInt(9) gives 0 to 8, so walkingTips needs at least 9 entries; the heading
            // numbers tips 1 to 9.
            val rand = Random.nextInt(9)
            requireView().tvWalkingTip.text = resources.getStringArray(R.array.walkingTips)[rand].toString()
            requireView().tvWalkingTipHeading.text = getString(R.string.walking_tip) + " #" + (rand + 1).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks that the last signed-in account may read step-count deltas. If it may not, it asks
     * for that permission with request code 109, and the answer arrives in onActivityResult. If it
     * may, it starts both reads right away.
     */
    private fun readGoogleFitData() {
        try {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(requireActivity()),
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this,
                    109,
                    GoogleSignIn.getLastSignedInAccount(requireActivity()),
                    fitnessOptions
                )
            } else {
                accessGoogleFit()
                accessGoogleFitDataByDate(selectedDate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * The Walk Reminder screen is opened with request code 9091 both from tvButton and from the
     * popup menu. Switching accounts signs out first so that the account chooser is shown rather
     * than a silent sign-in.
     */
    override fun onClick(v: View?) {
        if (v === requireView().ivMenu) {
            openPopupMenu(requireView().ivMenu)
        } else if (v === requireView().ivBack) {
            requireActivity().onBackPressed()
        } else if (v == requireView().tvButton){
            fragment = WalkReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!,  "WalkReminder")
        } else if (v == requireView().tv_switch) {
            gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
            mGoogleSignInClient =
                GoogleSignIn.getClient(requireActivity(), gso!!)
            mGoogleSignInClient!!.signOut()
            val signInIntent = mGoogleSignInClient!!
                .signInIntent
            // The result comes back to onActivityResult under RC_SIGN_IN and is passed on to
            // handleSignInResult.
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    /**
     * Offers two actions: editing the goal, which opens DialogStepsGoalSet seeded with the current
     * goal text and calls back onConfirm or onCancel, and opening the Walk Reminder screen.
     */
    private fun openPopupMenu(v: View) {
        try {
            val popup = PopupMenu(requireActivity(), v)
            popup.inflate(R.menu.google_analysis_menu)
            val inflater = layoutInflater
            inflater.inflate(R.layout.dialog_steps_update, null)
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.steps_goal_menu -> {
                            DialogStepsGoalSet(
                                requireActivity(),
                                requireView().tvStepGoalCount.text.toString(),
                                this@GoogleFitAnalysisJava
                            ).show()
                        }
                        R.id.set_walk_reminder -> {
                            fragment = WalkReminder()
                            fragment!!.setTargetFragment(this@GoogleFitAnalysisJava, 9091)
                            addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
                        }
                    }
                    return false
                }
            })
            popup.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the label and the cached session goal first, then sends token, steps and the
     * selected date. checkPreUpdateData shows the progress dialog before fetchData, and the
     * observer from initUpdateData dismisses it.
     */
    private fun updateTargetStepsGoal(goal: Int) {
        requireView().tvStepGoalCount.text = goal.toString()
        appSession!!.user!!.goal!!.dailyStepsCount = goal.toString()
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["steps"] = goal.toString()
        upValues["date"] = selectedDate
        checkPreUpdateData("steps")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "steps")
    }

    /**
     * Reads 30 one-day step buckets that end at the coming midnight. Example: run at any hour of
     * day N, endTime is 00:00 of day N+1 and startTime is 00:00 of day N-29, so the last bucket is
     * today. The result goes to printData.
     */
    private fun accessGoogleFit() {
        try {
            val cal = Calendar.getInstance()
            // Setting the day to day of month + 1 relies on Calendar's default lenient mode to
            // roll over into the next month or year. Milliseconds are not reset here, only hour,
            // minute and second.
            cal.set(
                cal[Calendar.YEAR],
                cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH] + 1,
                0,
                0,
                0
            )
            val endTime = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, -30)
            val startTime = cal.timeInMillis
            // Aggregates the platform's derived estimated_steps stream into
            // AGGREGATE_STEP_COUNT_DELTA, one bucket per day.
            val dataSource = DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()
            val readRequest = DataReadRequest.Builder()
                .aggregate(dataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()
            // Replaces any progress dialog that is showing with a new one; printData or the
            // failure listener dismisses it.
            if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
            dialogProgress = DialogProgress(requireActivity())
            dialogProgress!!.show()
            Fitness.getHistoryClient(
                requireActivity(),
                GoogleSignIn.getLastSignedInAccount(requireActivity())!!
            )
                .readData(readRequest)
                .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                    // After charting, uses the signed-in account's email as the login name. If the
                    // account has no email, it clears the name, signs out and launches the sign-in
                    // chooser again.
                    override fun onSuccess(data: DataReadResponse) {
                        printData(data)
                        val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(requireActivity())
                        if (googleSignInAccount != null) {
                            if (googleSignInAccount!!.email != null) {
                                val emailAddress = googleSignInAccount!!.email
                                if (emailAddress != null) {
                                    appSession!!.loginName = emailAddress
                                }
                                requireView().tv_switch.text =
                                    "Switch to another account : " + googleSignInAccount!!.email
                            } else {
                                Toast.makeText(
                                    requireActivity(),
                                    "Connected with Google,Please connect to Google fit with same account",
                                    Toast.LENGTH_LONG
                                ).show()
                                appSession!!.loginName = ""
                                requireView().tv_switch.text = "Connected with Google,Please connect to Google fit with same account"
                                gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .build()
                                mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso!!)
                                mGoogleSignInClient!!.signOut()
                                val signInIntent = mGoogleSignInClient!!
                                    .signInIntent
                                startActivityForResult(signInIntent, RC_SIGN_IN)
                            }
                        }
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(it: Exception) {
                        log(this@GoogleFitAnalysisJava.javaClass.name, "onFailure(): $it")
                        dismissProgress()
                    }
                })
                .addOnCompleteListener(object : OnCompleteListener<DataReadResponse> {
                    // Task.getResult throws when the task failed, so this logging is wrapped in
                    // try/catch.
                    override fun onComplete(it: Task<DataReadResponse>) {
                        try {
                            log(this@GoogleFitAnalysisJava.javaClass.name, "onComplete() ${it.result!!.dataSets}")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the steps for the selected day only. For a string "Y-M-D", the month becomes M-1
     * because Calendar months are zero-based, endTime is 00:00 of day D+1 and startTime is 00:00
     * of day D, giving a single daily bucket.
     */
    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try {
            Log.i("Called Method", "Called Method in AccessGoogleFit by Date")
            val tempCal = selectedDate.split("-")
            val cal = Calendar.getInstance()
            cal[tempCal[0].toInt(), tempCal[1].toInt() - 1, tempCal[2].toInt() + 1, 0, 0] = 0
            val endTime = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, -1)
            val startTime = cal.timeInMillis
            val dataSource = DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()
            val readRequest = DataReadRequest.Builder()
                .aggregate(dataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()
            Fitness.getHistoryClient(
                requireActivity(),
                GoogleSignIn.getLastSignedInAccount(requireActivity())!!
            )
                .readData(readRequest)
                .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                    // Shows the day's total through setDataByDate; this path does not touch the
                    // progress dialog.
                    override fun onSuccess(data: DataReadResponse) {
                        isGetStepsData = true
                        setDataByDate(data)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(it: Exception) {
                        log(this@GoogleFitAnalysisJava.javaClass.name, "onFailure(): $it")
                        dismissProgress()
                    }
                })
                .addOnCompleteListener(object : OnCompleteListener<DataReadResponse> {
                    override fun onComplete(it: Task<DataReadResponse>) {
                        try {
                            log(this@GoogleFitAnalysisJava.javaClass.name, "onComplete() ${it.result!!.dataSets}")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Safe to call when no dialog exists or it is already hidden.
     */
    private fun dismissProgress() {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Tells the target fragment, if one was set with a non-zero request code, whether step data
     * was obtained. It uses RESULT_OK even when isGetStepsData is false.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK,
                Intent().putExtra("isGetStepsData", isGetStepsData))
        }
        super.onDestroy()
    }

    /**
     * Sign-in results are handled whatever their resultCode. For other request codes, only code
     * 109 with RESULT_OK starts the reads, and any cancelled request resets the account label.
     * Exceptions are caught and printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) {
                return
            }
            initHeader()
            if (requestCode == RC_SIGN_IN) {
                if (dialogProgress != null && dialogProgress!!.isShowing) {
                    dialogProgress!!.dismiss()
                }
                // A progress dialog is shown while the sign-in result is processed;
                // handleSignInResult dismisses it on both success and ApiException.
                dialogProgress = DialogProgress(requireActivity())
                dialogProgress!!.show()
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            } else if (resultCode == Activity.RESULT_OK) {
                dismissProgress()
                if (requestCode == 109) {
                    Log.i("Called Method", "Called Method in Ok")
                    isGetStepsData = true
                    accessGoogleFit()
                    accessGoogleFitDataByDate(selectedDate)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                dismissProgress()
                Toast.makeText(
                    requireActivity(),
                    "Please connect to Google fit account",
                    Toast.LENGTH_SHORT
                ).show()
                requireView().tv_switch.text = "Connect to google fit account"
                // A refused Fit permission marks step data as not obtained, and onDestroy reports
                // that value.
                if (requestCode == 109) {
                    isGetStepsData = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getResult(ApiException::class.java) rethrows a failed sign-in as ApiException, which goes to
     * the catch. On success, the email becomes the login name and label.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val emailAddress = account!!.email
            if (emailAddress != null) {
                appSession!!.loginName = emailAddress
            }
            requireView().tv_switch.text = "Switch to another account : " + account.email
            if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
            // readGoogleFitData checks the new account's Fit permission and may start the reads
            // itself or request permission under code 109; the three lines after it set the flag
            // and start both reads directly in either case.
            readGoogleFitData()
            isGetStepsData = true
            accessGoogleFit()
            accessGoogleFitDataByDate(selectedDate)
        } catch (e: ApiException) {
            if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
            Log.i("Called Method", "Called Method in ApiException")
            log(javaClass.name, "signInResult:failed code=" + e.statusCode)
            Toast.makeText(activity, "Please try again", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Turns the daily buckets into totalSteps entries and then draws the chart. An empty data set
     * still adds an entry with 0 steps, so each day keeps a bar. Without buckets, it only logs the
     * flat data sets through dumpDataSet.
     */
    private fun printData(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            // position reaching 30 means a full month has been counted, so the counter starts
            // again for this read.
            if (position == 30) {
                position = 0
            }
            dismissProgress()
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    if (dataSet.isEmpty) {
                        // The empty bucket is dated today minus 30 plus position. Example: when
                        // position becomes 1, the date is 29 days ago, matching the oldest bucket
                        // of accessGoogleFit; position 30 gives today.
                        position++
                        val cal1 = Calendar.getInstance()
                        cal1.add(Calendar.DAY_OF_MONTH, -30)
                        cal1.add(Calendar.DAY_OF_MONTH, position)
                        val date = Utilities.getDateByFormat(cal1)
                        totalSteps.add(GoogleAnalysisDTO(date, 0))
                    } else {
                        dumpDataSet(dataSet)
                    }
                    // Stops before charting when the inflated view has no tvStepCount.
                    if (position == 30) {
                        dismissProgress()
                        if (requireView().tvStepCount == null) {
                            return
                        }
                    }
                }
            }
            // setchart1 receives the field itself, so its trimming changes totalSteps for later
            // reads.
            setchart1(totalSteps)
        } else if (dataReadResult.dataSets.size > 0) {
            dismissProgress()
            log(javaClass.name, "Number of returned DataSets is: " + dataReadResult.dataSets.size)
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(dataSet)
            }
        }
    }

    /**
     * Logs each data point and adds one totalSteps entry per field, dated by the point's start
     * time. It also advances the shared position counter once per point.
     */
    private fun dumpDataSet(dataSet: DataSet) {
        try {
            log(javaClass.name, "Data returned for Data type: " + dataSet.dataType.name)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            for (dp in dataSet.dataPoints) {
                log(javaClass.name, "Data Point:")
                log(javaClass.name, "Type: " + dp.dataType.name)
                log(javaClass.name, "Start: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)))
                log(javaClass.name, "End: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)))
                position++
                val cal1 = Calendar.getInstance()
                cal1.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                // A step-count delta point carries one field, so this normally adds one entry per
                // point.
                for (field in dp.dataType.fields) {
                    log(javaClass.name, "Field: " + field.name + " Value : " + dp.getValue(field))
                    totalSteps.add(GoogleAnalysisDTO(Utilities.getDateByFormat(cal1),
                        dp.getValue(field).asInt()))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the selected day's total as "N of" into tvStepCount, with "0 of" for an empty bucket.
     * The flat data set branch adds to totalSteps through dumpDataSet without updating the label.
     */
    private fun setDataByDate(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: " +
                        dataReadResult.buckets.size)
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    if (dataSet.isEmpty) {
                        requireView().tvStepCount.text = "0 of"
                    } else {
                        setDumpDataSetByDate(dataSet)
                    }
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
     * If a point has several fields, the last one wins. Any failure while reading values resets
     * the label to "0 of".
     */
    private fun setDumpDataSetByDate(dataSet: DataSet) {
        try {
            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    requireView().tvStepCount.text = (dp.getValue(field).asInt()).toString() + " of"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().tvStepCount.text = "0 of"
        }
    }

    /**
     * Draws one bar per entry, coloured by the percentage of the daily goal, and adds a dashed
     * "Goal" limit line. The goal comes from the session as text and is parsed with toFloat.
     */
    private fun setchart1(totalSteps: ArrayList<GoogleAnalysisDTO>) {
        val yVals1 = ArrayList<BarEntry>()
        val rotationInfo = ArrayList<Int>()
        // Removes the first 30 entries, the oldest, when there are more than 30. Example: after a
        // second 30-day read, 60 entries become the latest 30.
        if (totalSteps.size > 30) {
            totalSteps.subList(0, 30).clear()
        }
        for (i in totalSteps.indices) {
            yVals1.add(BarEntry(i.toFloat(), totalSteps[i].value.toFloat()))
            // Integer percent of goal. With a goal of 10000: 6000 steps gives 60, coloured low;
            // 7500 gives 75, coloured colorPrimary; 12000 gives 120, coloured high.
            val per = ((totalSteps[i].value.toFloat() /
                        appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat()) * 100).toInt()
            if (per <= 70) {
                rotationInfo.add(ContextCompat.getColor(requireActivity(), R.color.low))
            } else if ((71..110).contains(per)) {
                rotationInfo.add(ContextCompat.getColor(requireActivity(),
                    R.color.colorPrimary))
            } else if (per > 110) {
                rotationInfo.add(ContextCompat.getColor(requireActivity(),
                    R.color.high))
            } else {
                rotationInfo.add(ContextCompat.getColor(requireActivity(),
                    R.color.gray_line_light))
            }
        }
        // setColors applies the colours to bars by index, so rotationInfo must stay aligned with
        // yVals1.
        val set1 = BarDataSet(yVals1, "")
        set1.setColors(rotationInfo)
        set1.valueTextColor = ContextCompat.getColor(requireActivity(), R.color.white)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)
        data.barWidth = 0.8f
        // resetChart undoes any earlier zoom and disables touch before the new data is set.
        resetChart()
        requireView().chart1.data = data
        requireView().chart1.notifyDataSetChanged()

        val llXAxis = LimitLine(appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat())
        llXAxis.label = "Goal"
        llXAxis.textColor = ContextCompat.getColor(requireActivity(), R.color.white)
        llXAxis.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        llXAxis.textSize = 14f
        llXAxis.lineColor =
            ContextCompat.getColor(requireActivity(), R.color.text_color_secondary)
        llXAxis.enableDashedLine(5f, 2f, 5f)
        requireView().chart1.axisLeft.addLimitLine(llXAxis)
        requireView().chart1.axisLeft.setDrawLimitLinesBehindData(false)

        requireView().chart1.xAxis.textColor =
            ContextCompat.getColor(requireActivity(), R.color.white)
        requireView().chart1.xAxis.axisLineColor =
            ContextCompat.getColor(requireActivity(), R.color.white)

        requireView().chart1.axisLeft.textColor =
            ContextCompat.getColor(requireActivity(), R.color.white)
        requireView().chart1.axisLeft.axisLineColor =
            ContextCompat.getColor(requireActivity(), R.color.white)
        requireView().chart1.axisLeft.setDrawGridLines(false)
        requireView().chart1.xAxis.setDrawGridLines(false)
        requireView().chart1.axisRight.isEnabled = false

        requireView().chart1.legend.isEnabled = false
        requireView().chart1.xAxis.position = XAxis.XAxisPosition.BOTTOM

        try {
            // Maps a bar's x index back to its entry's date. An index outside totalSteps throws
            // when the label is drawn, not here, so this catch does not cover it.
            requireView().chart1.xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = value.toInt()
                    Log.i("ValueingetForma", "ValueingetForma $index")
                    return Utilities.formatDate1(totalSteps[index].date).toString()
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
        try {
            set1.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString() + ""
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
        // The 3.5 horizontal zoom shows only part of the month, and moveViewToX scrolls to the
        // newest end of the data.
        requireView().chart1.zoom(0f, 0f, 0f, 0f)
        requireView().chart1.zoom(3.5f, 0f, 0f, 0f)
        requireView().chart1.moveViewToX(totalSteps.size.toFloat())

        val description = Description()
        description.text = ""
        description.textColor = ContextCompat.getColor(requireActivity(), R.color.white)
        description.textSize = 0f
        requireView().chart1.description = description
        // Collections.max throws on an empty list, so this needs at least one entry. The y-axis
        // top is the largest day plus 100 when it beats the goal, otherwise goal plus 500.
        // Example: goal 10000 with a best day of 12000 gives 12100; a best day of 9000 gives
        // 10500.
        if (findLargetAmountCalEaten(totalSteps).value > appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat()) {
            requireView().chart1.axisLeft.mAxisMaximum =
                findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
            requireView().chart1.axisLeft.mAxisRange = findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
        } else {
            requireView().chart1.axisLeft.mAxisMaximum =
                appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat() + 500
            requireView().chart1.axisLeft.mAxisRange =
                appSession!!.user!!.goal!!.dailyStepsCount!!.toFloat() + 500
        }
        requireView().chart1.axisLeft.mAxisMinimum = 0f
        requireView().chart1.animateY(1000)
    }

    /**
     * Orders entries by their step value only and ignores the date.
     */
    inner class FindMaxCalorieBurnt : Comparator<GoogleAnalysisDTO> {
        override fun compare(e1: GoogleAnalysisDTO, e2: GoogleAnalysisDTO): Int {
            val cal1 = e1.value
            val cal2 = e2.value
            return cal1.compareTo(cal2)
        }
    }

    /**
     * Returns the entry with the highest step value; when values tie, Collections.max returns the
     * first of them.
     */
    private fun findLargetAmountCalEaten(totalSteps: ArrayList<GoogleAnalysisDTO>): GoogleAnalysisDTO {
        return Collections.max(totalSteps, FindMaxCalorieBurnt())
    }

    /**
     * fitScreen resets zoom and scroll so that the zoom calls in setchart1 start from the unzoomed
     * view.
     */
    private fun resetChart() {
        requireView().chart1.fitScreen()
        requireView().chart1.setTouchEnabled(false)
        requireView().chart1.setPinchZoom(false)
        requireView().chart1.invalidate()
    }

    /**
     * Observes the goal-update result for as long as this fragment's lifecycle lasts. Every
     * non-null result ends in onPostUpdateData, which dismisses the progress dialog.
     */
    override fun initUpdateData() {
        val updateDataObserver = Observer<LiveDataResult> { result ->
            if (result == null) {
                return@Observer
            }
            if (result.isSuccess) {
                val user = appSession!!.user!!
                // Saves the goal from the on-screen label, which updateTargetStepsGoal set before
                // the request, back into the session user.
                user.goal!!.dailyStepsCount = requireView().tvStepGoalCount.text.toString()
                appSession!!.user = user
                Toast.makeText(requireActivity(), result.result.message, Toast.LENGTH_LONG).show()
                // Uses etSuggestFood's window token to hide the keyboard; findViewById returns
                // null if the layout has no such view, and reading windowToken on it then throws.
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSuggestFood).windowToken, 0)
                // Signals the target fragment and then leaves this screen, so a successful goal
                // change always closes it.
                if (targetFragment != null && targetRequestCode != 0) {
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                }
                requireActivity().onBackPressed()
            } else {
                // Uses the server message when present and falls back to the network error text.
                val message = if (result.result.message!=null && result.result.message.isNotEmpty()) {
                    result.result.message
                } else {
                    resources.getString(R.string.network_error)
                }
                // Only error types -1 and 3 show a dialog; any other type closes the progress
                // dialog without showing anything.
                when (result.errorType) {
                    -1 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), message)
                    3 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }
            onPostUpdateData(result.requestType)
        }
        updateDataViewModel!!.successData.observe(this, updateDataObserver)
    }

    /**
     * Replaces any visible progress dialog with a new one for the coming request.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress!=null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }
}
