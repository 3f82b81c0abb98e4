/*
 * Shows a Google Fit step dashboard for one selected day. It first checks read access to
 * step-count deltas and asks for it when missing. Two history reads follow: a 30-day read whose
 * daily buckets pile up in totalSteps and fill the bar chart, and a one-day read that fills the
 * step counter text. Goal edits from the popup dialog are written into the session user straight
 * away and sent through UpdateDataViewModel; the observer then keeps or rolls back the goal.
 * Sign-in and permission results come back through onActivityResult, and onDestroy reports
 * isGetStepsData to the target fragment.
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
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.GoogleAnalysisDTO

import kotlinx.android.synthetic.main.googe_fit_dashboard.*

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
 * Acts as its own click listener, as the view for the goal-update request, and as the listener for
 * the goal dialog, so every user action and async result is routed back into this one fragment.
 */
class GoogleFitAnalysis : BaseFragment(), View.OnClickListener, UpdateDataView, DialogStepsGoalSet.OnDialogStepsGoalSetListener {
    /**
     * Hides the keyboard 200 ms later instead of at once, using the back button's window token;
     * the delayed runnable runs on the handler of the current thread.
     */
    override fun onCancel() {
     Handler().postDelayed({
         mgr!!.hideSoftInputFromWindow(ivBack.windowToken,0);
     }, 200);

    }

    /**
     * An empty entry only shows a toast and leaves the goal unchanged. Any other value is parsed
     * with toInt and saved, so "8000" becomes a goal of 8000.
     */
    override fun onConfirm(value: String) {
       if(value.length==0){
           Toast.makeText(activity, "Please enter your steps goal",Toast.LENGTH_SHORT).show();
       }else{
           Handler().postDelayed({
               mgr!!.hideSoftInputFromWindow(ivBack?.windowToken,0);
           }, 200);
           updateTargetStepsGoal(value.toInt())
       }
    }

    private var authInProgress = false
    var dialogProgress: DialogProgress? = null
    /**
     * Set to true when a permission grant, a sign-in or the selected-date read succeeds, and to
     * false when the permission request is cancelled; onDestroy hands it to the target fragment.
     */
    private var isGetStepsData = false
    /**
     * Holds the goal as it was before an optimistic edit. The observer restores it on failure and
     * then clears it.
     */
    private var previousStepsGoal: String? = null
    private var mApiClient: GoogleApiClient? = null
    /**
     * Running count of day entries added by printData and dumpDataSet; printData resets it to 0
     * once it has reached 30.
     */
    private var position: Int = 0
    /**
     * One entry per day, appended by each 30-day read; setchart1 cuts it down to the newest 30.
     */
    private var totalSteps: ArrayList<GoogleAnalysisDTO> = ArrayList()
    /**
     * Read as year-month-day separated by "-": accessGoogleFitDataByDate splits on "-" and parses
     * the parts in that order.
     */
    private var selectedDate: String = ""
    private val REQUEST_OAUTH = 1
    private val AUTH_PENDING = "auth_state_pending"

    /**
     * Created in onViewCreated, before initUpdateData subscribes to its successData.
     */
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Request parameters, cleared and rebuilt on every goal update.
     */
    override val upValues = HashMap<String, String>()
    /**
     * Uses the "selected_date" argument when present, otherwise falls back to
     * Utilities.getDateByFormat().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments

        if (bundle != null) {
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.googe_fit_dashboard, container, false)
    }


    /**
     * Order matters here. The view model must exist before initUpdateData observes it. mgr and
     * dialogProgress must be set before anything that hides the keyboard or shows progress.
     * initView runs last because it starts the Fit reads, which use all of these.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initUpdateData()
        dialogProgress = DialogProgress(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "google Fit called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    /**
     * Hides the host activity's header and tabs. It is called again from onActivityResult so they
     * stay hidden after returning from sign-in or permission screens.
     */
    private fun initHeader() {
        if (activity == null) return
        val mainActivity = activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)

    }

    /**
     * The stored goal string is parsed as Double and then Int, so "8000.0" shows as 8000.
     * Random.nextInt(9) gives 0..8: it picks one of the first nine walking tips and numbers the
     * heading 1..9. An exception at any step skips the rest of the block.
     */
    private fun initView() {
        try{
            tv_switch.text ="Switch to another account : " +appSession!!.loginName
            tv_switch.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivMenu.setOnClickListener(this)
            tvButton.setOnClickListener(this)
            ll_steps_goal.setOnClickListener(this)
            tvStepGoalCount.setText(appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString())
            dialogProgress = DialogProgress(activity!!)
            readGoogleFitData()
            val random = Random.nextInt(9)
            tvWalkingTip.setText(resources.getStringArray(R.array.walkingTips).get(random).toString())
            tvWalkingTipHeading.setText(getString(R.string.walking_tip) + " #"+(random+1))
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * When the last signed-in account lacks the step read scope, permission is requested with code
     * 109 and the reads wait for onActivityResult. Otherwise both reads start at once: the 30-day
     * chart read and the selected-day read.
     */
    private fun readGoogleFitData() {
        try{
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity!!), fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                    this,
                    109,
                    GoogleSignIn.getLastSignedInAccount(activity!!),
                    fitnessOptions
                )
            } else {
                accessGoogleFit()
                accessGoogleFitDataByDate(selectedDate)
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }


    /**
     * The walk reminder button and the menu item open the same WalkReminder screen with request
     * code 9091.
     */
    public override fun onClick(view: View?) {
        when (view) {
            ivMenu -> {
                openPopupMenu(ivMenu)
            }
            ivBack -> {
                activity!!.onBackPressed()
            }
            tvButton->{
                fragment = WalkReminder()
                fragment!!.setTargetFragment(this@GoogleFitAnalysis, 9091)
                addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
            }
            tv_switch->{
                // Signs out before starting the sign-in intent so the account chooser appears
                // again. The result comes back in onActivityResult under RC_SIGN_IN.
                gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()
                mGoogleSignInClient = GoogleSignIn.getClient(activity as Activity,gso!!)
                mGoogleSignInClient!!.signOut();
                val signInIntent = mGoogleSignInClient!!.getSignInIntent()
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
            else -> {

            }
        }
    }
    /**
     * The goal dialog gets the goal now on screen as its starting value and this fragment as
     * listener, so its result arrives in onConfirm or onCancel.
     */
    private fun openPopupMenu(view: View) {
        try{
            val popup = PopupMenu(activity!!, view)
            popup.inflate(R.menu.google_analysis_menu)
            val layoutInflater = layoutInflater
            layoutInflater!!.inflate(R.layout.dialog_steps_update, null)
            popup.setOnMenuItemClickListener{item->
                when(item.itemId){
                    R.id.set_walk_reminder->{
                        fragment = WalkReminder()
                        fragment!!.setTargetFragment(this@GoogleFitAnalysis, 9091)
                        addFragmentWithoutRemove(R.id.container, fragment!!, "WalkReminder")
                    }
                    R.id.steps_goal_menu->{
                       DialogStepsGoalSet(activity!!,tvStepGoalCount.text.toString(),this).show()
                    }
                }

                false
            }
            popup.show()

        }catch (ex:Exception){
            ex.printStackTrace()
        }


    }

    /**
     * Optimistic update: the new goal is shown and stored in the session user before the server
     * answers, and the old value is kept in previousStepsGoal for rollback. The request carries
     * token, steps and the selected date under type "steps"; checkPreUpdateData shows progress
     * first, and the observer in initUpdateData handles the reply.
     */
    private fun updateTargetStepsGoal(progressValue: Int) {
        tvStepGoalCount.text = progressValue.toString()
        previousStepsGoal = appSession!!.user!!.goal.dailyStepsCount
        appSession!!.user!!.goal.dailyStepsCount = progressValue.toString()
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["steps"] = progressValue.toString()
        upValues["date"] = selectedDate
        checkPreUpdateData("steps")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "steps")
    }

    private fun accessGoogleFit() {
        try{
            // Range ends at midnight tomorrow and spans the last 30 days
            val end = Calendar.getInstance()
            // Calendar is lenient, so day + 1 rolls past month ends. At 15:20 on day 10, end
            // becomes 00:00 on day 11, and start, 30 days back, is 00:00 on the morning of day 10
            // minus 29.
            end.set(
                end.get(Calendar.YEAR),
                end.get(Calendar.MONTH),
                end.get(Calendar.DATE) + 1,
                0,
                0,
                0
            )
            val endTime = end.timeInMillis
            end.add(Calendar.DATE, -30)
            val startTime = end.timeInMillis

            // Reads the derived "estimated_steps" step-delta stream from the Google Play services
            // package; aggregating it into one-day buckets gives one total per day.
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
            // Any dialog still showing is closed before the field is replaced, so no earlier
            // dialog stays on screen without a reference.
            if(dialogProgress!=null){
                if(dialogProgress!!.isShowing){
                    dialogProgress!!.dismiss();
                }
            }
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
            Fitness.getHistoryClient(activity as Activity, GoogleSignIn.getLastSignedInAccount(activity!!)!!)
                .readData(readRequest)
                .addOnSuccessListener(object:OnSuccessListener<DataReadResponse>{
                    // printData builds the chart first. If the account has an email, it becomes
                    // the login name and the switch label. If not, the user is told to connect the
                    // same account, the login name is cleared, and a fresh sign-in is started
                    // after signing out.
                    override fun onSuccess(dataReadResponse: DataReadResponse?) {
                        printData(dataReadResponse!!)
                        val account = GoogleSignIn.getLastSignedInAccount(activity!!)
                        if (account != null) {
                            if(account.email!=null){
                                account.email?.let{
                                    appSession!!.loginName = it
                                }
                                tv_switch.text = "Switch to another account : " + account.email

                            }else{
                                Toast.makeText(activity,"Connected with Google,Please connect to Google fit with same account",Toast.LENGTH_LONG).show()
                                appSession!!.loginName = ""
                                tv_switch.text = "Connected with Google,Please connect to Google fit with same account"
                                gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestEmail()
                                    .build()
                                mGoogleSignInClient = GoogleSignIn.getClient(activity as Activity,gso!!)
                                mGoogleSignInClient!!.signOut();
                                val signInIntent = mGoogleSignInClient!!.getSignInIntent()
                                startActivityForResult(signInIntent, RC_SIGN_IN)
                            }
                        }
                    }

                })
                .addOnFailureListener { e: Exception ->
                    log(javaClass.name, "onFailure(): $e")
                    dismissProgress()
                }
                .addOnCompleteListener { task ->
                    try {
                        // task.result throws when the task failed; the catch turns that into a
                        // stack trace.
                        log(javaClass.name, "onComplete() ${task.result!!.dataSets}")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Builds the window for a single selected day. Parsing "Y-M-D" subtracts 1 from the month
     * because Calendar months start at 0. The end is midnight at the start of day D + 1, and the
     * start is one day earlier, so the single daily bucket covers exactly day D.
     */
    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try{
            Log.i("Called Method", "Called Method in AccessGoogleFit by Date")
            val datesList = selectedDate.split("-")
            val start = Calendar.getInstance()
            start.set(datesList.get(0).toInt(), datesList.get(1).toInt() - 1, datesList.get(2).toInt() + 1, 0, 0, 0)
            val endTime = start.timeInMillis
            start.add(Calendar.DATE, -1)
            val startTime = start.timeInMillis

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

            Fitness.getHistoryClient(activity as Activity, GoogleSignIn.getLastSignedInAccount(activity!!)!!)
                .readData(readRequest)
                .addOnSuccessListener(object:OnSuccessListener<DataReadResponse>{
                    override fun onSuccess(dataReadResponse: DataReadResponse?) {
                        // Only this read sets the flag on success; the 30-day read leaves it as it
                        // is.
                        isGetStepsData = true
                        setDataByDate(dataReadResponse!!)

                    }

                })
                .addOnFailureListener { e: Exception ->
                    log(javaClass.name, "onFailure(): $e")
                    dismissProgress()
                }
                .addOnCompleteListener { task ->
                    try {
                        log(javaClass.name, "onComplete() ${task.result!!.dataSets}")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
        }catch(ex:Exception){
            ex.printStackTrace()
        }
    }

    private fun dismissProgress() {
        if(dialogProgress!=null){
            if(dialogProgress!!.isShowing){
                dialogProgress!!.dismiss();
            }
        }
    }

    /**
     * Before destruction, the target fragment gets RESULT_OK plus an "isGetStepsData" extra
     * telling whether step data was obtained.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("isGetStepsData", isGetStepsData))
        }
        super.onDestroy()
    }

    /**
     * Does nothing once detached. Sign-in results show progress and go to handleSignInResult. For
     * the permission request 109, OK sets the flag and runs both reads again, while CANCELED
     * clears the flag. Cancelling any request shows a toast and a connect label. Result codes
     * other than OK and CANCELED are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try{
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) return
            initHeader()
            if (requestCode == RC_SIGN_IN) {
                if(dialogProgress!=null){
                    if(dialogProgress!!.isShowing){
                        dialogProgress!!.dismiss();
                    }
                }
                dialogProgress = DialogProgress(activity!!)
                dialogProgress!!.show()
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            } else {
                when(resultCode){
                    Activity.RESULT_OK->{
                        dismissProgress()
                        if (requestCode == 109) {
                            Log.i("Called Method", "Called Method in Ok")
                            isGetStepsData = true
                            accessGoogleFit()
                            accessGoogleFitDataByDate(selectedDate)
                        }
                    }
                    Activity.RESULT_CANCELED->{
                        dismissProgress()
                        Toast.makeText(activity!!,"Please connect to Google fit account",Toast.LENGTH_SHORT).show()
                        tv_switch.text = "Connect to google fit account"
                        if (requestCode == 109) {
                            isGetStepsData = false
                        }
                    }
                }



            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; that case closes progress and asks the
     * user to try again. On success the email is stored and shown. readGoogleFitData then either
     * requests permission or starts both reads, and both reads are also started directly
     * afterwards.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)!!
            account.email?.let{
                appSession!!.loginName = it
            }
            tv_switch.text = "Switch to another account : " + account.email
            if(dialogProgress!=null){
                if(dialogProgress!!.isShowing){
                    dialogProgress!!.dismiss();
                }
            }
            readGoogleFitData()
            isGetStepsData = true
            accessGoogleFit()
            accessGoogleFitDataByDate(selectedDate)
        } catch (e: ApiException) {
            if(dialogProgress!=null){
                if(dialogProgress!!.isShowing){
                    dialogProgress!!.dismiss();
                }
            }
            Log.i("Called Method", "Called Method in ApiException")
            log(javaClass.name, "signInResult:failed code=" + e.statusCode)
            Toast.makeText(activity, "Please try again", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * In bucketed responses, an empty day adds a zero-step entry dated 30 days ago plus position.
     * For example, position 1 gives a date 29 days before today. Non-empty days go through
     * dumpDataSet. Once position reaches 30, the method returns without drawing the chart if
     * tvStepCount is gone. A response without buckets only appends its data sets to totalSteps and
     * draws nothing.
     */
    private fun printData(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            // Resets the counter left at 30 by an earlier read, so dates for empty days are
            // counted from the start of the range again.
            if (position == 30) position = 0
            dismissProgress()
            for (bucket in dataReadResult.buckets) {
                for (dataSet in bucket.dataSets) {
                    if (dataSet.isEmpty) {
                        // Empty day: record zero steps for the matching date in the 30-day range
                        position++
                        val c = Calendar.getInstance()
                        c.add(Calendar.DATE, -30)
                        c.add(Calendar.DATE, position)
                        totalSteps.add(GoogleAnalysisDTO(Utilities.getDateByFormat(c), 0))
                    } else {
                        dumpDataSet(dataSet)
                    }
                    if (position == 30) {
                        dismissProgress()
                        if(tvStepCount==null)
                            return;
                    }
                }
            }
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
     * Each data point adds one to position and one entry per field of its type. The entry is dated
     * from the point's start time and holds the field value as an int. For the step aggregate,
     * that is one entry per day. A field that cannot be read as an int throws, and the catch skips
     * the rest of the set.
     */
    private fun dumpDataSet(dataSet: DataSet) {
        try{
            log(javaClass.name, "Data returned for Data type: " + dataSet.dataType.name)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            for (dp in dataSet.dataPoints) {
                log(javaClass.name, "Data Point:")
                log(javaClass.name, "Type: " + dp.dataType.name)
                log(javaClass.name, "Start: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)))
                log(javaClass.name, "End: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)))
                position++
                val c = Calendar.getInstance()
                c.timeInMillis = dp.getStartTime(TimeUnit.MILLISECONDS)
                for (field in dp.dataType.fields) {
                    log(javaClass.name, "Field: " + field.name + " Value : " + dp.getValue(field))
                    totalSteps.add(GoogleAnalysisDTO(Utilities.getDateByFormat(c), dp.getValue(field).asInt()))
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }

    /**
     * Writes "N of" into the step counter; a later non-empty data point overwrites an earlier one.
     * An empty set shows "0 of". A response without buckets goes to dumpDataSet instead, so it
     * adds to totalSteps and leaves the text untouched.
     */
    private fun setDataByDate(dataReadResult: DataReadResponse) {
        if (dataReadResult.buckets.size > 0) {
            log(javaClass.name, "Number of returned buckets of DataSets is: " + dataReadResult.buckets.size)
            for (bucket in dataReadResult.buckets) {
                for (dataSet in bucket.dataSets) {
                    if (dataSet.isEmpty)
                        tvStepCount.text = "0 of"
                    else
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
     * Every field value overwrites the text, so the last one read stays on screen; any exception
     * falls back to "0 of".
     */
    private fun setDumpDataSetByDate(dataSet: DataSet) {
        try {

            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    tvStepCount.text = dp.getValue(field).asInt().toString() + " of"
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            tvStepCount.text = "0 of"
        }
    }

    /**
     * Uses the list index as the x value, one bar per day.
     */
    private fun setchart1(totalSteps: ArrayList<GoogleAnalysisDTO>) {
        val yVals1 = java.util.ArrayList<BarEntry>()
        val numberArray = java.util.ArrayList<Int>()
        // Drops the oldest entries at the front so the newest 30 remain. For example, 45 entries
        // lose the first 15.
        if (totalSteps.size > 30)
            totalSteps.subList(0, totalSteps.size - 30).clear()
        for(i in 0 until totalSteps.size){
            yVals1.add(BarEntry(i.toFloat(), totalSteps[i].value.toFloat()))

            // Bar colour depends on the percentage of the daily goal reached
            val value =(totalSteps[i].value.toFloat() /appSession!!.user!!.goal.dailyStepsCount.toFloat()) * 100
            if (value.toInt() <= 70) {
                numberArray.add(ContextCompat.getColor(activity!!, R.color.low))
            }
            else if(71<=value.toInt() && 110>=value.toInt()) {
                numberArray.add(ContextCompat.getColor(activity!!, R.color.colorPrimary))
            }
            else if(value.toInt()>110) {
                numberArray.add(ContextCompat.getColor(activity!!, R.color.high))
            }
            else {
                numberArray.add(ContextCompat.getColor(activity!!, R.color.gray_line_light))
            }
        }


        val set1 = BarDataSet(yVals1, "")
        set1.colors = numberArray
        set1.valueTextColor = ContextCompat.getColor(activity!!, R.color.white)
        val dataSets = java.util.ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        // Bars take 0.8 of the one-unit spacing between x values, which leaves a gap between days.
        data.barWidth = 0.8f

        resetChart()
        chart1.data = data
        chart1.notifyDataSetChanged()
        // Dashed "Goal" line at the daily goal; earlier limit lines are removed first so only one
        // is drawn.
        val ll1 = LimitLine(appSession!!.user!!.goal.dailyStepsCount.toFloat())
        ll1.label = "Goal"
        ll1.textColor= ContextCompat.getColor(activity!!, R.color.white)
        ll1.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        ll1.textSize = 14f
        ll1.lineColor= ContextCompat.getColor(activity!!, R.color.text_color_secondary)
        ll1.enableDashedLine(5f,2f,5f)
        chart1.axisLeft.removeAllLimitLines()
        chart1.axisLeft.addLimitLine(ll1)
        chart1.axisLeft.setDrawLimitLinesBehindData(false);

        chart1.xAxis.textColor=ContextCompat.getColor(activity!!,R.color.white)
        chart1.xAxis.axisLineColor=(ContextCompat.getColor(activity!!,R.color.white))
        chart1.axisLeft.textColor=ContextCompat.getColor(activity!!,R.color.white)
        chart1.axisLeft.axisLineColor=(ContextCompat.getColor(activity!!,R.color.white))
        chart1.axisLeft.setDrawGridLines(false)
        chart1.xAxis.setDrawGridLines(false)
        chart1.axisRight.isEnabled = false;
        chart1.legend.isEnabled = false
        chart1.xAxis.position= XAxis.XAxisPosition.BOTTOM

        try {
            chart1.xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Maps the bar index back to that day's date from totalSteps for the x-axis
                    // label.
                    return Utilities.formatDate1(totalSteps[value.toInt()].date).toString()
                }
            }
        }catch (e:IndexOutOfBoundsException){
            e.printStackTrace()
        }

        try {
            set1.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Shows bar values as whole step counts.
                    return value.toInt().toString()
                }
            }
        }catch (e:IndexOutOfBoundsException){
            e.printStackTrace()
        }

        chart1.zoom(0.0f,0.0f,0.0f,0.0f)
        // Horizontal zoom of 3.5 means only part of the 30 bars fits on screen at once.
        chart1.zoom(3.5f,0.0f,0.0f,0.0f)
        // Scrolls to the last index so the newest days are in view.
        chart1.moveViewToX(totalSteps.size.toFloat())
        val description = Description()
        description.text=""
        description.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        description.textSize=0f
        chart1.description=description
        // The top of the axis is whichever is higher: the best day plus 100, or the goal plus 500.
        // With a goal of 8000, a best day of 9500 gives 9600, and a best day of 6000 gives 8500.
        // Either way the goal line stays inside the chart.
        if(findLargetAmountCalEaten(totalSteps).value>appSession!!.user!!.goal.dailyStepsCount.toFloat()){
            chart1.axisLeft.mAxisMaximum=findLargetAmountCalEaten(totalSteps).value+100f

            chart1.axisLeft.mAxisRange=findLargetAmountCalEaten(totalSteps).value+100f
        }else{
            chart1.axisLeft.mAxisMaximum=appSession!!.user!!.goal.dailyStepsCount.toFloat()+500f

            chart1.axisLeft.mAxisRange=appSession!!.user!!.goal.dailyStepsCount.toFloat()+500f
        }
        chart1.axisLeft.mAxisMinimum=0f


        chart1.animateY(1000)
    }
    /**
     * Orders entries by step count as floats, so Collections.max returns the entry with the most
     * steps.
     */
    inner class FindMaxCalorieBurnt : Comparator<GoogleAnalysisDTO> {
        override fun compare(e1: GoogleAnalysisDTO, e2: GoogleAnalysisDTO): Int {
            return e1.value.toFloat().compareTo(e2.value.toFloat())
        }
    }
    private fun findLargetAmountCalEaten(totalSteps: java.util.ArrayList<GoogleAnalysisDTO>):GoogleAnalysisDTO {

        return  Collections.max(totalSteps,
            FindMaxCalorieBurnt()
        )
    }
    /**
     * fitScreen clears any earlier zoom before setchart1 applies its own, and touch and pinch are
     * turned off so the set viewport stays put.
     */
    private fun resetChart() {
        chart1.fitScreen()
        chart1.setTouchEnabled(false)
        chart1.setPinchZoom(false)
        chart1.invalidate()
    }
    /**
     * A null result returns before progress is closed. On success, the goal shown on screen is
     * written into the session user, the target fragment gets RESULT_OK, and the screen pops back.
     * On failure, the saved previous goal is restored and the error message falls back to the
     * network error string. Error type 3 always shows the network dialog, -1 shows the chosen
     * message, and other types show no dialog. onPostUpdateData then closes the progress dialog.
     */
    override fun initUpdateData() {
        val updateData = Observer<LiveDataResult?> {
            if (it == null) {
                return@Observer
            }
            if (it.isSuccess) {
                val user: UserDTO = appSession!!.user!!
                val goal: UserDTO.Goal = user.goal
                goal.dailyStepsCount = tvStepGoalCount.text.toString()
                appSession!!.user = user
                Toast.makeText(activity, it.result.message, Toast.LENGTH_LONG).show()
                mgr!!.hideSoftInputFromWindow(etSuggestFood.windowToken, 0)

                if (targetFragment != null && targetRequestCode != 0) {
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                }
                activity!!.onBackPressed()
            } else {
                previousStepsGoal?.let {
                    appSession!!.user!!.goal.dailyStepsCount = it
                    tvStepGoalCount.text = it.toDouble().toInt().toString()
                }
                previousStepsGoal = null
                var message: String? = ""
                if (it.result.message != null && it.result.message.length > 0) {
                    message = it.result.message
                } else {
                    message = getResources().getString(R.string.network_error)
                }
                when (it.errorType) {
                    3 -> {
                        dialogOK(activity!!, getResources().getString(R.string.whoops), getResources().getString(R.string.network_error))
                    }
                    -1 -> {
                        dialogOK(activity!!, getResources().getString(R.string.whoops), message!!)
                    }
                }
            }
            onPostUpdateData(it.requestType)
        }
        // Bound to this fragment's lifecycle, so results are delivered only while it is active.
        updateDataViewModel!!.successData.observe(this, updateData)
    }

    /**
     * Closes any current progress dialog and shows a new one before the update request starts.
     */
    override fun checkPreUpdateData(requestType: String) {

        if(dialogProgress!=null){
            if(dialogProgress!!.isShowing){
                dialogProgress!!.dismiss();
            }
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    /**
     * Closes the progress dialog for every non-null update result, success or failure.
     */
    override fun onPostUpdateData(requestType: String) {

        if(dialogProgress!=null){
            if(dialogProgress!!.isShowing){
                dialogProgress!!.dismiss();
            }
        }
    }

}
