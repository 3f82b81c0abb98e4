/*
 * Shows the signed-in user's Google Fit step counts, with a 30-day bar chart coloured against
 * their daily steps goal and the count for one selected day. Setup and every account change go
 * through readGoogleFitData. If the last signed-in account lacks read permission, it asks for it
 * under request code 109. Otherwise, and again when that permission comes back in
 * onActivityResult, it runs two reads: a 30-day aggregate, fed through printData and dumpDataSet
 * into totalSteps and then setBarChart, and a one-day aggregate shown by setDataByDate. The
 * account switch signs out and relaunches sign-in, whose RC_SIGN_IN result re-enters
 * readGoogleFitData through handleSignInResult. Goal edits from DialogStepsGoalSet go through
 * UpdateDataViewModel, whose observer saves the goal and closes the screen. The dialogProgress
 * field is shared by all these paths, and each path replaces or dismisses it.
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
import android.widget.PopupMenu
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

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import kotlinx.android.synthetic.main.googe_fit_dashboard.*

class GoogleFitAnalysisSignOut : BaseFragment(), View.OnClickListener , UpdateDataView, DialogStepsGoalSet.OnDialogStepsGoalSetListener {

    private var authInProgress: Boolean = false
    // Holds at most one live progress dialog. accessGoogleFit, checkPreUpdateData and the
    // RC_SIGN_IN branch dismiss any showing dialog before they create a new one, and
    // dismissProgress and onPostUpdateData close it.
    var dialogProgress: DialogProgress? = null
    // Set true when the selected-day read succeeds or when permission code 109 returns RESULT_OK,
    // and set false when 109 is cancelled. onDestroy passes it to the target fragment as the
    // "isGetStepsData" extra.
    private var isGetStepsData: Boolean = false

    private var mApiClient: GoogleApiClient? = null
    // Counts the days already turned into totalSteps entries during the 30-day read. printData
    // resets it to 0, then adds one for each empty day and dumpDataSet adds one for each data
    // point. printData also uses it to work out the date of an empty day.
    private var position = 0
    override var updateDataViewModel: UpdateDataViewModel? = null
    // Must be year, month and day joined by "-", in that order, because accessGoogleFitDataByDate
    // splits on "-" and reads the parts by position. It is also sent as the "date" of a goal
    // update.
    private var selectedDate = ""
    // One entry per day of the 30-day window, in bucket order, oldest first. A day's index is its
    // bar's x value, and the x-axis formatter looks the label back up by that index.
    private var totalSteps= ArrayList<GoogleAnalysisDTO>()
    // Request parameters for the goal update. updateTargetStepsGoal clears and refills it on each
    // call, so no keys are left over from an earlier request.
    override val upValues: HashMap<String, String> = HashMap()

    private val REQUEST_OAUTH = 1
    private val AUTH_PENDING = "auth_state_pending"

    // Called when the goal dialog is dismissed without a value; it hides the soft keyboard 200 ms
    // later, using ivBack's window token.
    override fun onCancel() {
        Handler().postDelayed(
            {
                mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
            },
            200)
    }

    override fun onConfirm(value: String) {
        // An empty entry only shows a toast, leaving the goal and the dialog result unused. Any
        // other value must parse as an Int for the update to be sent.
        if(value.isEmpty()){
            Toast.makeText(activity, "Please enter your steps goal", Toast.LENGTH_SHORT).show()
        } else {
            Handler().postDelayed(
                {
                    mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
                },
                200)
            updateTargetStepsGoal(value.toInt())
        }
    }

    // Picks the day whose steps are shown: the "selected_date" argument when that key is present,
    // otherwise Utilities.getDateByFormat(). The !! throws if the key is present but holds null.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("selected_date"))
                selectedDate = bundle!!.getString("selected_date")!!
            else
                selectedDate = Utilities.getDateByFormat()


        } else {
            selectedDate = Utilities.getDateByFormat()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.googe_fit_dashboard, container, false)
    }

    // Order matters here. appSession, utilities and the view model must be set before
    // initUpdateData starts observing, and before initView reads appSession and starts the Fit
    // reads. mgr must be set before any dialog callback hides the keyboard.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initUpdateData()
        dialogProgress = DialogProgress(activity!!)
        mgr =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "google Fit called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false

    }

    // Hides MainActivity's header and tab bar while this screen is up, and onActivityResult
    // applies it again. The cast assumes the host activity is a MainActivity.
    private fun initHeader() {
        if (activity == null)
            return

        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
    }

    // Any exception, for example a missing session user, is caught and printed, and the remaining
    // steps in this block are skipped.
    private fun initView() {
        try {
            tv_switch.text = "Switch to another account : ${appSession!!.loginName}"
            tv_switch.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivMenu.setOnClickListener(this)
            tvButton.setOnClickListener(this)
            ll_steps_goal.setOnClickListener(this)
            tvStepGoalCount.text = appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString()
            dialogProgress = DialogProgress(activity!!)
            readGoogleFitData()
            // nextInt(9) returns 0 to 8, so the walkingTips array needs at least nine entries. A
            // draw of 4 shows tip index 4 under the heading "#5".
            val randomInteger = Random.nextInt(9)
            tvWalkingTip.text = this.resources.getStringArray(R.array.walkingTips)[randomInteger].toString()
            tvWalkingTipHeading.text = "${getString(R.string.walking_tip)} #${randomInteger + 1}"
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Needs only read access to step count deltas. With the permission already granted, both reads
    // start at once. Without it, GoogleSignIn.requestPermissions shows the consent flow and the
    // outcome arrives in onActivityResult with code 109.
    private fun readGoogleFitData() {
        try {
            val fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .build()
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity!!), fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        109,
                        GoogleSignIn.getLastSignedInAccount(activity!!),
                        fitnessOptions)
            } else {
                accessGoogleFit()
                accessGoogleFitDataByDate(selectedDate)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // tvButton and the popup's reminder item both add WalkReminder with this fragment as target
    // under request code 9091.
    override fun onClick(v: View?) {
        when (v) {
            ivMenu -> {
                openPopupMenu(ivMenu)


            }
            ivBack -> activity!!.onBackPressed()

            tvButton -> {
                fragment = WalkReminder()
                fragment!!.setTargetFragment(this, 9091)
                addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
            }

            // Turns Fit off for the current account and signs out before showing the chooser, so a
            // different account can be picked. The chosen account comes back in onActivityResult
            // under RC_SIGN_IN.
            tv_switch ->{
                val mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build()
                val googleSignInClient = GoogleSignIn.getClient(activity!!, mGoogleSignInOptions)
                val lastAccount = GoogleSignIn.getLastSignedInAccount(activity!!)
                if (lastAccount != null) {
                        Fitness.getConfigClient(activity!!, lastAccount).disableFit()
                }
                googleSignInClient.signOut()
                val signInIntent = googleSignInClient.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        }
    }

    private fun openPopupMenu(v: View) {
        try {
            val myMenu = PopupMenu(activity!!, v)
            myMenu.inflate(R.menu.google_analysis_menu)
            val layoutInflater = layoutInflater
            val view = layoutInflater.inflate(R.layout.dialog_steps_update, null)
            myMenu.setOnMenuItemClickListener {

                when (it.itemId) {
                    R.id.set_walk_reminder -> {
                        fragment = WalkReminder()
                        fragment!!.setTargetFragment(this, 9091)
                        addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
                    }
                    R.id.steps_goal_menu -> {
                        // The dialog opens with the goal currently displayed. Its confirm and
                        // cancel buttons call back into onConfirm and onCancel.
                        DialogStepsGoalSet(activity!!, tvStepGoalCount.text.toString(), this).show()
                    }
                }
                return@setOnMenuItemClickListener false
            }
            myMenu.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Updates the label and the in-memory user goal at once, then sends token, steps and date as
    // request type "steps". checkPreUpdateData shows the progress dialog before the request, and
    // the observer's onPostUpdateData closes it.
    private fun updateTargetStepsGoal(stepsGoal: Int) {
        tvStepGoalCount.text=  stepsGoal.toString()
        val user = appSession!!.user!!
        user.goal.dailyStepsCount = stepsGoal.toString()
        upValues.clear()
        upValues.put("token", appSession!!.user!!.token)
        upValues.put("steps", stepsGoal.toString())
        upValues.put("date", selectedDate)
        checkPreUpdateData("steps")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "steps")
    }

    private fun accessGoogleFit() {
        try {
            var endTime = Calendar.getInstance()
            // Lenient Calendar rolls day+1 into the next month when needed. If today is day 20,
            // end is day 21 at 00:00.
            endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0) // midnight at the start of tomorrow
            val endMilis = endTime.timeInMillis
            // Going back 30 days from tomorrow's midnight gives a window of today plus the 29 days
            // before it, which is the 30 daily buckets printData expects.
            endTime.add(Calendar.DAY_OF_MONTH, -30) //take 30 days before today
            val startMilis = endTime.timeInMillis

            // Reads Google Play services' derived "estimated_steps" stream and aggregates it into
            // one bucket per day over the window.
            val ds = DataSource.Builder()
                    .setAppPackageName("com.google.android.gms")
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED)
                    .setStreamName("estimated_steps")
                    .build()


            val readRequest = DataReadRequest.Builder()
                    .aggregate(ds, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(startMilis, endMilis, TimeUnit.MILLISECONDS)
                    .build()
            // Dismisses the old dialog before the field is overwritten, so it is not left on
            // screen with nothing able to close it.
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing()) {
                    dialogProgress!!.dismiss()
                }
            }
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
            val account = GoogleSignIn.getLastSignedInAccount(activity!!)
            Fitness.getHistoryClient(activity!!, account!!)
                    .readData(readRequest)
                    .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                        // Fills and draws the chart first, then refreshes the saved login name and
                        // the switch label from the account's email. A null email leaves loginName
                        // as it was.
                        override fun onSuccess(dataReadResponse: DataReadResponse) {
                            printData(dataReadResponse)
                            val acct = GoogleSignIn.getLastSignedInAccount(activity!!)
                            if (acct != null) {
                                acct.email?.let {
                                    appSession!!.loginName = it
                                }
                                tv_switch.text = "Switch to another account : ${acct.email}"
                                Log.i("Switchtoanother", "Switch to another" + acct.email)
                            }
                        }
                    }).addOnFailureListener(object : OnFailureListener {
                        // On failure the chart is not drawn; only the shared progress dialog is
                        // closed.
                        override fun onFailure(e: Exception) {

                            log(this@GoogleFitAnalysisSignOut.javaClass.name, "onFailure(): $e")
                            dismissProgress()

                        }
                    }).addOnCompleteListener(object : OnCompleteListener<DataReadResponse> {
                        // Runs after failure too. In that case task.result throws, and the catch
                        // only prints the error.
                        override fun onComplete(task: Task<DataReadResponse>) {
                            try {
                                log(this@GoogleFitAnalysisSignOut.javaClass.name, "onComplete() ${task.result!!.getDataSets()}")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Reads the one daily bucket for selectedDate. This read shows no dialog of its own, but a
    // failure still closes the shared one.
    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try {
            val resultList = selectedDate.split("-")

            var endTime = Calendar.getInstance()
            // Calendar months are zero-based. For parts year, 3 and 5, this sets month index 2 and
            // day 6 at 00:00, and one day back gives day 5 at 00:00, covering exactly the selected
            // day.
            endTime.set(resultList[0].toInt(), resultList[1].toInt() - 1, resultList[2].toInt() + 1, 0, 0, 0) // midnight at the end of the selected date
            val endMilis = endTime.timeInMillis
            endTime.add(Calendar.DAY_OF_MONTH, -1) // start of the selected date
            val startMilis = endTime.timeInMillis

            val ds = DataSource.Builder()
                    .setAppPackageName("com.google.android.gms")
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(DataSource.TYPE_DERIVED)
                    .setStreamName("estimated_steps")
                    .build()

            val readRequest = DataReadRequest.Builder()
                    .aggregate(ds, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(startMilis, endMilis, TimeUnit.MILLISECONDS)
                    .build()
            val account = GoogleSignIn.getLastSignedInAccount(activity!!)
            Fitness.getHistoryClient(activity!!, account!!)
                    .readData(readRequest)
                    .addOnSuccessListener(object : OnSuccessListener<DataReadResponse> {
                        override fun onSuccess(dataReadResponse: DataReadResponse) {
                            // Success is recorded before the label is set, so the value onDestroy
                            // reports reflects this read even if drawing fails.
                            isGetStepsData = true
                            setDataByDate(dataReadResponse)
                        }
                    }).addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {

                            log(this@GoogleFitAnalysisSignOut.javaClass.name, "onFailure(): $e")
                            dismissProgress()
                        }
                    }).addOnCompleteListener(object : OnCompleteListener<DataReadResponse> {
                        override fun onComplete(task: Task<DataReadResponse>) {
                            try {
                                log(this@GoogleFitAnalysisSignOut.javaClass.name, "onComplete() ${task.result!!.getDataSets()}")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissProgress() {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()

        }
    }


    // Reports to the fragment that set itself as target, if any, before this one is destroyed. A
    // targetRequestCode of 0 means no target request.
    override fun onDestroy() {
        if(targetFragment != null && targetRequestCode != 0){
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("isGetStepsData", isGetStepsData))
        }
        super.onDestroy()

    }

    // RC_SIGN_IN is checked first, whatever the resultCode, because a cancelled or failed sign-in
    // is also handled there through the ApiException path. Other request codes are told apart by
    // resultCode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Once the fragment is detached there is no activity for the UI calls below, so the
            // result is ignored.
            if (activity == null)
                return
            initHeader()

            if (requestCode == RC_SIGN_IN) {
                    Log.i("CalledOnRCN", "CalledOnRCN in RC_SIGN_IN")
                    if (dialogProgress != null) {
                        if (dialogProgress!!.isShowing) {
                            dialogProgress!!.dismiss()
                        }
                    }
                    dialogProgress = DialogProgress(activity!!)
                    dialogProgress!!.show()
                    // The progress dialog shown above stays up through handleSignInResult until a
                    // read or the next permission result closes it.
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    handleSignInResult(task)

            }
            // When the activity asks for permission to connect to the Google Fit
            // APi, a response is returned here and we can proceed as usual.
            else if (resultCode == Activity.RESULT_OK) {
                dismissProgress()
                Log.i("CalledOnRCN", "CalledOnRCN in ResultOK")
                // Only the Fit permission request triggers the reads again. Any other code with
                // RESULT_OK only closes the progress dialog.
                if (requestCode == 109) {
                    isGetStepsData = true
                    accessGoogleFit()
                    accessGoogleFitDataByDate(selectedDate)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(activity!!, "Please connect to Google fit account", Toast.LENGTH_SHORT).show()
                tv_switch.text = "Connect to google fit account"
                dismissProgress()
                // Cancelling the permission request marks step data as unavailable for onDestroy.
                // Cancelling any other request only resets the label.
                if (requestCode == 109){
                    isGetStepsData = false
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles the result of the Google sign-in attempt and reads the Google Fit data on success.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException if sign-in failed. On success, readGoogleFitData may
            // ask the new account for Fit permission, and that answer returns under code 109.
            val account = completedTask.getResult(ApiException::class.java)
            log(javaClass.name, "account : $account")
            log(javaClass.name, "email : ${account!!.email}")
            log(javaClass.name, "id : ${account!!.id}")
            log(javaClass.name, "photo : ${account!!.photoUrl}")
            readGoogleFitData()
        } catch (e: ApiException) {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing) {
                    dialogProgress!!.dismiss()
                }
            }
            // The ApiException status code indicates the detailed failure reason.
            log(javaClass.name, "signInResult:failed code=" + e!!.statusCode)
            Toast.makeText(activity!!, "Please connect to Google fit account", Toast.LENGTH_SHORT).show()
            tv_switch.text = "Connect to google fit account"
        }
    }


    // Each bucket is one day, oldest first. An empty day gets a zero entry dated now minus 30 plus
    // position days: position 1 gives 29 days ago and position 30 gives today.
    private fun printData(dataReadResult: DataReadResponse) {
        // If the DataReadRequest object specified aggregated data, dataReadResult will be returned
        // as buckets containing DataSets, instead of just DataSets.
        totalSteps.clear()
        position = 0
        if (dataReadResult.buckets.size > 0) {
            dismissProgress()
            log(javaClass.name, "Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")
            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    if (dataSet.isEmpty){
                        position++
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.DATE, -30)
                        cal.add(Calendar.DATE, position)
                        val date = Utilities.getDateByFormat(cal)
                        totalSteps.add(GoogleAnalysisDTO(date, 0))
                    } else {
                        // A non-empty day is added by dumpDataSet, which dates the entry by the
                        // data point's start time and advances position.
                        dumpDataSet(dataSet)
                    }
                    log(javaClass.name , "position : $position")
                    // At the 30th day the dialog is closed. If tvStepCount is null, meaning the
                    // synthetic view is gone, the method returns before drawing the chart.
                    if (position == 30) {
                        dismissProgress()
                        if (tvStepCount == null) {
                            return
                        }
                    }
                }
            }
            setBarChart(totalSteps)
        } else if (dataReadResult.dataSets.size > 0) {
            dismissProgress()
            log(javaClass.name, "Number of returned DataSets is: ${dataReadResult.dataSets.size}")
            for (dataSet in dataReadResult.dataSets) {
                dumpDataSet(dataSet)
            }
        }
    }

    // Each data point adds one to position and one totalSteps entry per field. The aggregated step
    // delta type has a single steps field, so that is one entry per day. An exception stops the
    // loop and is printed, so the remaining points of that set are not added.
    private fun dumpDataSet(dataSet: DataSet) {
        try {
            log(javaClass.name, "Data returned for Data type: ${dataSet.dataType.name}")
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            for (dp in dataSet.dataPoints) {
                log(javaClass.name, "Data Point:")
                log(javaClass.name, "Type: ${dp.dataType.name}")
                log(javaClass.name, "Start: ${dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS))}")
                log(javaClass.name, "End: ${dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS))}")
                position += 1

                val cal = Calendar.getInstance()
                cal.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                for (field in dp.dataType.fields) {
                    log(javaClass.name, "Field: ${field.name} Value : ${dp.getValue(field)}")
                    totalSteps.add(GoogleAnalysisDTO(Utilities.getDateByFormat(cal), dp.getValue(field).asInt()))

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The one-day read gives a single bucket. An empty set shows "0 of", otherwise
    // setDumpDataSetByDate shows the count. The label only ever holds the count followed by "of".
    private fun setDataByDate(dataReadResult: DataReadResponse) {

        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: ${dataReadResult.buckets.size}")

            for (bucket in dataReadResult.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    if (dataSet.isEmpty){
                        tvStepCount.text = "0 of"

                    } else {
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

    // If several points or fields come back, the last one written wins. Any read error falls back
    // to "0 of".
    private fun setDumpDataSetByDate(dataSet: DataSet) {
        try {
            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    tvStepCount.text = "${dp.getValue(field).asInt()} of"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            tvStepCount.text = "0 of"
        }
    }

    // Bar i takes its step value at x = i. Each bar's colour comes from the integer percentage of
    // the goal it reaches.
    private fun setBarChart(totalSteps: ArrayList<GoogleAnalysisDTO>) {
        val entries1: ArrayList<BarEntry> = ArrayList<BarEntry>()
        val color1 = ArrayList<Int>()
        for (i in totalSteps.indices){
            entries1.add(BarEntry(i.toFloat(), totalSteps[i].value.toFloat()))
            // The division is by the goal. For a goal of 8000: 5000 steps gives 62, which is low;
            // 8000 gives 100, which is colorPrimary; 9500 gives 118, which is high. Truncation
            // puts 70.9% in low. A goal of 0 makes the ratio infinite, which toInt clamps to
            // Int.MAX_VALUE (high), or NaN for zero steps, which becomes 0 (low).
            val percentage = (totalSteps[i].value / appSession!!.user!!.goal.dailyStepsCount.toFloat() * 100).toInt()
            when {
                percentage <= 70 -> color1.add(ContextCompat.getColor(activity!!, R.color.low)) // Up to 70 %
                percentage in 71..110 -> color1.add(ContextCompat.getColor(activity!!, R.color.colorPrimary)) // Between 71 to 110 %
                percentage > 110 -> color1.add(ContextCompat.getColor(activity!!, R.color.high)) // More than 110 %
                else -> color1.add(ContextCompat.getColor(activity!!, R.color.gray_line_light))
            }
        }

        val barDataSet1 = BarDataSet(entries1, "")
        barDataSet1.colors = color1
        barDataSet1.valueTextColor = ContextCompat.getColor(activity!!, R.color.white)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(barDataSet1)

        val theData = BarData(dataSets)

        theData.barWidth = 0.8f
        chart1.data = theData
        // Draws a dashed "Goal" line at the daily goal on the left axis. Existing limit lines are
        // removed first, so repeated draws do not stack lines.
        val limitLine = LimitLine(appSession!!.user!!.goal.dailyStepsCount.toFloat())
        limitLine.label = "Goal"
        limitLine.textColor = ContextCompat.getColor(activity!!, R.color.white)
        limitLine.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP

        limitLine.textSize = 14f
        limitLine.lineColor = ContextCompat.getColor(activity!!, R.color.text_color_secondary)
        limitLine.enableDashedLine(5f, 2f, 5f)
        chart1.axisLeft.removeAllLimitLines()
        chart1.axisLeft.addLimitLine(limitLine)
        chart1.axisLeft.setDrawLimitLinesBehindData(false)

        val xAxis = chart1.xAxis
        xAxis.textColor = ContextCompat.getColor(activity!!, R.color.white)
        xAxis.axisLineColor = ContextCompat.getColor(activity!!, R.color.white)
        val leftAxis = chart1.axisLeft
        leftAxis.textColor = ContextCompat.getColor(activity!!, R.color.white)
        leftAxis.axisLineColor = ContextCompat.getColor(activity!!, R.color.white)
        chart1.axisLeft.setDrawGridLines(false)
        chart1.xAxis.setDrawGridLines(false)
        val rightAxis = chart1.axisRight
        rightAxis.isEnabled = false

        val l = chart1.legend
        l.isEnabled = false

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // The chart passes a bar's x value, which is its index in totalSteps, so it is mapped back
        // to that day's date for the label.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return Utilities.formatDate1(totalSteps[value.toInt()].date).toString()
            }
        }
        // Prints each bar's value as a whole step count, without decimals.
        barDataSet1.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }
        chart1.setPinchZoom(false)
        // A horizontal zoom of 3.5 fits about 30 / 3.5, roughly 8 or 9, bars on screen.
        // moveViewToX then scrolls to the end, so the most recent days show first.
        chart1.zoom(3.5f, 0f, 0f, 0f)
        chart1.moveViewToX(totalSteps.size.toFloat())
        val description = Description()
        description.text = ""
        description.textColor = ContextCompat.getColor(activity!!, R.color.white)
        description.textSize = 0f
        chart1.description = description
        // The top of the axis is the best day plus 100 when it beats the goal, otherwise the goal
        // plus 500, so the goal line stays in view. With a goal of 8000, a best day of 9200 gives
        // 9300 and a best day of 7000 gives 8500.
        if (findLargetAmountCalEaten(totalSteps).value > appSession!!.user!!.goal.dailyStepsCount.toFloat()) {
            chart1.axisLeft.mAxisMaximum = findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
            chart1.axisLeft.mAxisRange = findLargetAmountCalEaten(totalSteps).value.toFloat() + 100
        } else {
            chart1.axisLeft.mAxisMaximum = appSession!!.user!!.goal.dailyStepsCount.toFloat() + 500
            chart1.axisLeft.mAxisRange = appSession!!.user!!.goal.dailyStepsCount.toFloat() + 500
        }

        chart1.axisLeft.mAxisMinimum = 0f

        chart1.animateY(1000)
    }

    // Returns the entry with the most steps. Collections.max needs totalSteps to be non-empty.
    private fun findLargetAmountCalEaten(totalSteps: ArrayList<GoogleAnalysisDTO>): GoogleAnalysisDTO {
        return Collections.max(totalSteps, FindMaxCalorieBurnt())

    }

    // Orders entries by step value ascending, which is what Collections.max uses to find the best
    // day.
    inner class FindMaxCalorieBurnt : java.util.Comparator<GoogleAnalysisDTO> {
        override fun compare(e1: GoogleAnalysisDTO, e2: GoogleAnalysisDTO): Int {
            return e1.value.compareTo(e2.value)
        }
    }

    // On success, the goal is taken from the label updateTargetStepsGoal already set, saved back
    // into the session, and shown with the server message. The target fragment is then notified
    // and the screen is closed. Failures show the server message for errorType -1 and a network
    // error for 3; other error types show nothing. onPostUpdateData closes the progress dialog for
    // every non-null result.
    override fun initUpdateData() {
        val updateData = Observer<LiveDataResult> { liveDataResult ->
            if (liveDataResult == null)
                return@Observer

            if (liveDataResult.isSuccess) {
                val user = appSession!!.user
                user!!.goal.dailyStepsCount = tvStepGoalCount.text.toString()
                appSession!!.user = user
                Toast.makeText(
                    activity!!,
                    liveDataResult.result.message,
                    Toast.LENGTH_LONG
                ).show()
                mgr!!.hideSoftInputFromWindow(view!!.findViewById<EditText>(R.id.etSuggestFood).windowToken, 0)
                if(targetFragment != null && targetRequestCode != 0){
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                }
                activity!!.onBackPressed()
            } else {
                val message =
                    if (liveDataResult.result.message != null && liveDataResult.result.message!!.isNotEmpty())
                        liveDataResult.result.message!!
                    else
                        resources.getString(R.string.network_error)
                when (liveDataResult.errorType) {
                    -1 ->
                        dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            message
                        )
                    3 ->
                        dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error)
                        )
                }
            }
            onPostUpdateData(liveDataResult.requestType)
        }
        // Observing with this fragment as lifecycle owner stops updates once the fragment is
        // destroyed.
        updateDataViewModel!!.successData.observe(this, updateData)
    }

    // requestType is not used. The method only swaps in a fresh progress dialog before a request.
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    // Closes the dialog opened by checkPreUpdateData. It runs once per observed result, success or
    // failure.
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
    }

}
