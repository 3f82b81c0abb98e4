/*
 * Shows the plans fetched from the server and lets the user open a subscription screen for one of
 * them. The plan flagged as current appears in a separate panel, from which its subscription can
 * be cancelled. onCreate sets up two view models and starts observing their successData before
 * initView sends the first "plans" request. The get observer passes results to setData, which
 * refills the list shared with the adapter, and the update observer handles "cancelSubscription".
 * Both request paths share one progress dialog field, which is replaced when a request starts and
 * dismissed when its result arrives.
 */
package com.normetix.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normetix.BaseUrlTaskAd
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.SubscribePlanActivity
import com.normetix.adapter.PlansAdapter
import com.normetix.dto.AllPlansDTO
import com.normetix.dto.PlansDTO
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

/**
 * The activity is its own click listener for the cancel button and serves as the view for both the
 * get and the update view model.
 */
class Plans : AppCompatActivity(), GetDataView, UpdateDataView, View.OnClickListener {
    /**
     * The adapter holds this same list object, so setData clears and refills it in place rather
     * than assigning a new list, and then notifies the adapter.
     */
    private val list = ArrayList<PlansDTO>()
    private var mAdapter: PlansAdapter? = null
    private var dialogProgress: DialogProgress? = null
     /**
      * This map is reused for every update request and is cleared before each one, so keys from
      * one request never carry into the next.
      */
     override val upValues: HashMap<String, String> = HashMap()

    var utilities: Utilities? = null
     /**
      * This is the parameter map for get requests; getData and getCurrentPlan each clear it before
      * filling in their own keys.
      */
     override val values: HashMap<String, String> = HashMap()
    var dialogOK: Dialog? = null
    var appSession: AppSession? = null
    var mgr: InputMethodManager? = null
     override var getDataViewModel: GetDataViewModel? = null
     override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Holds the last fetched plan whose isCurrentPlan is "1", or null when setData finds no such
     * plan.
     */
    private var activePlan: PlansDTO? = null
    /**
     * Set only in initView, and read only by onBackPressed.
     */
    private var isFromDeepLink = false

    /**
     * index2 selects the plan from list and index is only logged. The prices, durations and limits
     * of that plan are passed as extras, with request code 10001.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, index: Int, index2: Int) {
            Log.e(this@Plans.javaClass.name, "Position of plan ${list[index2].duration}  $index")
            startActivityForResult(
                Intent(this@Plans, SubscribePlanActivity::class.java)
                    .putExtra("plan_id", list[index2].workoutId.toString())
                    .putExtra("plan_name", list[index2].name)
                    .putExtra("amount", list[index2].amount)
                    .putExtra("half_yearly_amount", list[index2].halfyearlyamount)
                    .putExtra("monthly_amount", list[index2].monthlyamount)
                    .putExtra("quarterly_amount", list[index2].quarterlyamount)
                    .putExtra("yearly_amount", list[index2].yearlyamount)
                    .putStringArrayListExtra("duration", list[index2].duration)
                    .putExtra("device_count", list[index2].device_count)
                    .putExtra("no_of_users", list[index2].no_of_users),
                10001
            )
            overridePendingTransition(R.anim.enter, R.anim.exit)

        }
    }

    override fun onClick(v: View?) {
        // A null view throws at this line, and any id other than tvCancel is ignored.
        when (v!!.id) {

            R.id.tvCancel -> {

                DialogConfirm(this,
                    "Are you sure, You want to cancel subscription?",
                    object : DialogConfirm.OnDialogConfirmListener {
                        override fun onYes() {
                            // This depends on setData having set activePlan, and its planId is
                            // sent as subscription_id.
                            cancelSubscription(activePlan!!.planId)
                        }

                        override fun onNo() {

                        }

                    }, resources.getString(R.string.yes)).show()
            }
        }
    }

    override fun initUpdateData() {
        // Null results are skipped. Every other result ends in onPostUpdateData, whether it
        // succeeded or failed, so the progress dialog always closes.
        updateDataViewModel!!.successData.observe(this, { successData ->
            if (successData == null) {
                return@observe
            }
            if (successData.isSuccess) {
                if (successData.requestType == "cancelSubscription") {
                    val llActivePlans = findViewById<LinearLayout>(R.id.ll_activePlans)
                    llActivePlans.visibility = View.GONE

                    // This refresh is the same one that onResume schedules.
                    BaseUrlTaskAd(AppSession.getInstance(this), false).getData()

                    // The plan list is refetched one second later, and it comes back through the
                    // get observer and setData.
                    Handler().postDelayed({
                        getData()
                    }, 1000)
                }
            } else {
                val msg: String
                // A null or empty server message falls back to the network error string.
                if (successData.result.message != null && successData.result.message.isNotEmpty()) {
                    msg = successData.result.message
                } else {
                    msg = resources.getString(R.string.network_error)
                }
                // 3 shows the generic network error, -1 the message from the result
                when (successData.errorType) {
                    3 -> dialogOK(
                        this@Plans,
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                    -1 -> dialogOK(
                        this@Plans,
                        resources.getString(R.string.whoops),
                        msg
                    )
                    else -> {
                    }
                }
            }
            onPostUpdateData(successData.requestType)
        })
    }

    /**
     * Any dialog that is still showing is dismissed before a new one is created, so overlapping
     * requests leave only one dialog visible. The requestType is not used.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(this)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Any arguments are ignored, and the request is always "plans" with just the token. Exceptions
     * such as a missing user are caught and printed.
     */
    override fun getData(vararg data: String) {
        try {
            checkPreGetData("plans")
            values.clear()
            values["token"] = appSession!!.user!!.token
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "plans")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initGetData() {
        try {
            getDataViewModel!!.successData.observe(this, { successData ->
                if (successData == null) {
                    return@observe
                }
                // The progress dialog is dismissed before branching, so it closes on both success
                // and failure.
                onPosGetData(successData.requestType)
                if (successData.isSuccess) {

                    if (successData.requestType == "plans") {
                        // An empty result skips setData, which leaves the previous list,
                        // activePlan and panel as they were.
                        val plans = (successData.result.data as AllPlansDTO).result!!

                        if (plans.isNotEmpty()) {
                            setData(plans)
                        }
                    } else if (successData.requestType == "logout-other") {

                    }


                } else {
                    val msg: String
                    if (successData.result.message != null && successData.result.message.isNotEmpty()) {
                        msg = successData.result.message
                    } else {
                        msg = resources.getString(R.string.network_error)
                    }

                    // errorType 3 shows the generic network error, -1 shows msg, and every other
                    // value shows nothing.
                    when (successData.errorType) {
                        3 -> dialogOK(
                            this@Plans,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error)
                        )
                        -1 -> dialogOK(
                            this@Plans,
                            resources.getString(R.string.whoops),
                            msg
                        )
                        else -> {

                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These view callbacks are no-ops, so all feedback comes from the observers and dialogOK.
     */
    override fun showProgress() {

    }

    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

    override fun checkPreGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(this)
        dialogProgress!!.show()
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Keeps at most one error dialog on screen by dismissing the previous one before showing the
     * new one.
     */
    fun dialogOK(context: Context, title: String, message: String) {
        if (dialogOK != null) {
            if (dialogOK!!.isShowing) {
                dialogOK!!.dismiss()
            }
        }
        dialogOK = DialogOK(context, title, message)
        dialogOK!!.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        appSession = AppSession.getInstance(this@Plans)
        utilities = Utilities.getInstance(this@Plans)
        // Both view models are scoped to this activity, so their observers below attach to the
        // same instances each time.
        getDataViewModel =
            ViewModelProviders.of(this@Plans).get(GetDataViewModel::class.java)
        updateDataViewModel =
            ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        // Observed before initView's first fetch: a result that comes back before successData is
        // read is dropped.
        initGetData()
        initUpdateData()
        initView()
    }

    private fun initView() {
        try {
            // Only the presence of the key matters, not its value. The menu opens this screen with
            // no extras at all.
            if (intent.extras?.containsKey("isFromDeepLink") == true) {
                isFromDeepLink = true
            }
            val tvCancel: RoundTextView = findViewById(R.id.tvCancel)
            tvCancel.setOnClickListener(this)
            // The getData call at the end of this method replaces this instance with a new
            // DialogProgress in checkPreGetData.
            dialogProgress = DialogProgress.getInstance(this)
            val recyclerView: RecyclerView = findViewById(R.id.rvPlans)
            recyclerView.layoutManager =
                LinearLayoutManager(this@Plans, LinearLayoutManager.VERTICAL, false)
            // initView runs again after every activity result, and each run builds a new adapter
            // over the same list and sends a new fetch.
            mAdapter = PlansAdapter(this@Plans, list)
            mAdapter!!.setOnClickCallback(onClickBF)
            val rvPlan: RecyclerView = findViewById(R.id.rvPlans)
            rvPlan.adapter = mAdapter

            getData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends the token and device_id as "logout-other" through the update view model. The update
     * observer has no branch for this type, so it only shows errors and closes the dialog.
     */
    private fun logoutFromOther() {
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["device_id"] = appSession!!.user!!.deviceId
        checkPreUpdateData("logout-other")
        updateDataViewModel!!.fetchData(
            upValues,
            appSession!!,
            utilities!!,
            "logout-other"
        )
    }

    /**
     * Sends "get-current-plan" with the token and device_id. The get observer has no branch for
     * this type, so a successful result only dismisses the progress dialog.
     */
    private fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            values.clear()
            values["token"] = appSession!!.user!!.token
            values["device_id"] = appSession!!.user!!.deviceId
            getDataViewModel!!.fetchData(
                values,
                appSession!!,
                utilities!!,
                "get-current-plan"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For example, plans [A with "0", B with "1"] give list [A, B] and activePlan B, call
     * logoutFromOther once and show B in the panel. If two plans have "1", the later one wins and
     * logoutFromOther runs twice.
     */
    private fun setData(it: List<PlansDTO>) {
        try {
            list.clear()
            Log.e(
                javaClass.name,
                "Plans are ${it.size}"
            )
            // This is reset first so that a refresh with no current plan hides the panel.
            activePlan = null
            it.forEach { plansDTO ->
                list.add(plansDTO)
                Log.e(
                    javaClass.name,
                    "Current Plans are ${plansDTO.isCurrentPlan}"
                )
                // The flag is compared as the string "1", so a value of "true" or 1 with padding
                // does not count.
                if (plansDTO.isCurrentPlan == "1") {
                    activePlan = plansDTO
                    logoutFromOther()
                }

            }
            if (activePlan != null) {
                val llActivePlans = findViewById<LinearLayout>(R.id.ll_activePlans)
                llActivePlans.visibility = View.VISIBLE

                val tvPlanName: TextView = findViewById(R.id.tvPlanName)
                tvPlanName.text = activePlan!!.name

                val tvPlanAmount: TextView = findViewById(R.id.tvPlanAmount)
                // The amount is shown as received, with a rupee sign in front.
                tvPlanAmount.text = "₹" + activePlan!!.amount

                val tvPlanPurchased: TextView = findViewById(R.id.tvPlanPurchased)
                tvPlanPurchased.text = activePlan!!.startDate

                val tvPlanExpire: TextView = findViewById(R.id.tvPlanExpire)
                tvPlanExpire.text = activePlan!!.endDate
            } else {
                val llActivePlans = findViewById<LinearLayout>(R.id.ll_activePlans)
                llActivePlans.visibility = View.GONE
            }
            // A full notify is used because the contents of the list were replaced, not changed
            // one item at a time.
            mAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ignores requestCode and resultCode, so any return, including a cancelled subscription
     * screen, reloads the plans through initView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the token, device_id and the given id as subscription_id. A success is handled in
     * initUpdateData by hiding the panel and refetching.
     */
    private fun cancelSubscription(id: String) {
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["subscription_id"] = id
        upValues["device_id"] = appSession!!.user!!.deviceId
        checkPreUpdateData("cancelSubscription")
        updateDataViewModel!!.fetchData(
            upValues,
            appSession!!,
            utilities!!,
            "cancelSubscription"
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs one second after each resume, including the first one after onCreate.
        Handler().postDelayed({
            BaseUrlTaskAd(AppSession.getInstance(this@Plans), false).getData()
        }, 1000)
    }

    override fun onBackPressed() {
        // When the screen was opened from a deep link, Back goes to MainActivity instead of the
        // previous screen.
        if (isFromDeepLink) {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
            // clears the activities above it, instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK)
                .or(Intent.FLAG_ACTIVITY_SINGLE_TOP).or(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            finish()
        } else
            super.onBackPressed()
    }
}
