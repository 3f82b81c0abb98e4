/*
 * Shows one subscription plan that was passed in through the launching intent's extras. The user
 * picks a duration, the matching price is fetched, a promo code can be applied or removed, and
 * then a payment URL is requested and handed to SecurePayment. Plan pricing comes from a direct
 * Retrofit call that is wrapped in an RxJava Observable and applied by setDataPlans. Promo,
 * payment-URL and phone-check requests go through UpdateDataViewModel.fetchData, and their results
 * come back to one LiveData observer that branches on requestType. Mutable string fields hold the
 * last plan response and promo result, and later request maps read them, so a plan response should
 * land before a promo or payment request is sent.
 */
package com.normetix

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogApplyPromocode
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogProgress
import com.normetix.adapter.EnterUserDetailsAdapter
import com.normetix.dto.ApplyPromoCodeDTO
import com.normetix.dto.GetPlan
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.UserDetailDTO

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_subscribe_plan.*

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives callbacks from the promo dialog (onApplyClicked) and from the user-details adapter
 * (onCancel, onDone), along with the view-model hooks declared by UpdateDataView.
 */
class SubscribePlanActivity: AppCompatActivity(), View.OnClickListener,
    UpdateDataView, DialogApplyPromocode.DialogApplyPromocodeInterface,
    EnterUserDetailsAdapter.EnterUserDetailAdapterInterface {

    /**
     * getDataObservable returns this when it is non-null and does not wrap the given call in that
     * case.
     */
    private var dataObservable: Observable<GetPlan>? = null

    var utilities: Utilities? = null
    var appSession: AppSession? = null
    var activity: Activity? = null
    var dialogOK: Dialog? = null

    override var updateDataViewModel: UpdateDataViewModel? = null
    private var dialogProgress: DialogProgress? = null
    private var planAdapter: ArrayAdapter<String>? = null
    private var userDetailsAdapter: EnterUserDetailsAdapter? = null
    /**
     * Index of the user row whose phone number is being checked; onDone sets it, the
     * check-subscribed-mobile success branch reads it, and -1 marks no check in progress.
     */
    private var position: Int? = -1

    private var amount = ""
    /**
     * The *Promo fields keep the apply-promocode response figures; getPaymentURL sends them
     * instead of the plain ones whenever promoId is non-empty.
     */
    private var amountPromo = ""
    private var payableAmount = ""
    private var payableAmountPromo = ""
    private var planName = ""
    private var newPlanAmount = ""
    private var plan_status = ""
    private var daysAdd = ""
    private var remainingAmount = ""
    private var durationNew = ""
    private var durationText = ""
    private var planAmount = ""
    private var discAmount = ""
    private var discAmountPromo = ""
    /**
     * Payable amount from the last plan response; it is kept apart from payableAmount so that
     * removing a promo can restore the undiscounted figure.
     */
    private var planPayableAmount = ""
    /**
     * Incremented on each getPlan call; a response is applied only if its captured number still
     * equals this. For example, choosing Monthly (1) and then Yearly (2) means a late Monthly
     * reply sees 1 != 2 and is dropped.
     */
    private var planRequestSeq = 0

    /**
     * Per-duration prices from the extras; they are shown as soon as a duration is selected,
     * before the plan response replaces the payable figure.
     */
    private var quarterlyAmount = ""
    private var monthlyAmount = ""
    private var halfYearlyAmount = ""
    private var yearlyAmount = ""

    /**
     * Shared request map that each request builder clears and refills before calling fetchData;
     * getPlan builds its own local map instead.
     */
    override val upValues = HashMap<String, String>()

    private var planId = ""
    private var promoId = ""
    private var promoCode = ""
    private var duration = ""
    private var discountAmount = ""
    private var noOfUsers = "1"
    private var deviceCount = "1"

    var mStringArray = arrayOfNulls<String>(5)

    /**
     * Throws if the position is outside the list. Hiding the add-more button after a removal is
     * unconditional.
     */
    override fun onCancel(position: Int) {
        userDetailList!!.removeAt(position)
        userDetailsAdapter!!.notifyDataSetChanged()

        val fabAddMore = findViewById<FloatingActionButton>(R.id.fabAddMoreUser)
        fabAddMore.visibility = View.GONE
    }

    /**
     * The position is kept so the observer can mark that row verified when the check succeeds. A
     * null phone number becomes the string "null" through toString.
     */
    override fun onDone(position: Int) {
        this.position = position
        checkSubscribedMobile((userDetailsAdapter!!.list[position] as UserDetailDTO).phoneNumber.toString())
    }

    /**
     * Uses the current planId, which setDataPlans may already have replaced with the server's
     * plan_id.
     */
    override fun onApplyClicked(promocode: String) {
        applyPromocode(planId, promocode)
    }




    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.ivBack -> {
                finish()
            }

            R.id.tvProceed -> {
                getPaymentURL(planId, "mobile")
            }

            R.id.tvPromocode -> {
                DialogApplyPromocode(this, "Apply Proomocode", this).show()
            }

            // Same reset as CancelPromocode plus a toast; for a downgrade the payable goes back to
            // newPlanAmount, otherwise to planPayableAmount.
            R.id.tvPromocodeApplied -> {

                promoId = ""
                promoCode = ""
                discountAmount = ""
                payableAmount = if (plan_status == "downgrade") newPlanAmount else planPayableAmount
                llDiscount.visibility = View.GONE
                tvPromocode.visibility = View.VISIBLE
                tvPromocodeApplied.visibility = View.GONE
                tvPayable.text = "₹" + payableAmount
                tvPromocodeApplied.text = ""

                Toast.makeText(this@SubscribePlanActivity, "Promocode has been removed successfully", Toast.LENGTH_LONG).show()
            }
        }
    }

    val userDetailList = ArrayList<UserDetailDTO>()

    /**
     * The view model must be assigned before initUpdateData, because that method dereferences it
     * to attach the observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_plan)

        activity = this@SubscribePlanActivity
        appSession = AppSession.getInstance(this@SubscribePlanActivity)
        utilities = Utilities.getInstance(this@SubscribePlanActivity)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()

        val intent = intent
        val extras = intent.extras

        ivBack.setOnClickListener(this)
        tvProceed.setOnClickListener(this)
        tvPromocodeApplied.setOnClickListener(this)
        tvPromocode.setOnClickListener(this)

        // Missing extras throw through extras!!; a missing key gives a null string that toString
        // turns into the text "null".
        planName = extras!!.getString("plan_name").toString()
        amount = extras!!.getString("amount").toString()
        payableAmount = extras!!.getString("amount").toString()
        planId = extras!!.getString("plan_id").toString()
        deviceCount = extras!!.getString("device_count").toString()
        noOfUsers = extras!!.getString("no_of_users").toString()

        halfYearlyAmount = extras!!.getString("half_yearly_amount").toString()
        monthlyAmount = extras!!.getString("monthly_amount").toString()
        quarterlyAmount = extras!!.getString("quarterly_amount").toString()
        yearlyAmount = extras!!.getString("yearly_amount").toString()

        // These labels drive both the spinner rows and the branches below; a null list throws on
        // the adapter line.
        val durations = extras!!.getStringArrayList("duration")

        val spinner = findViewById<Spinner>(R.id.spinner)
        planAdapter = ArrayAdapter<String>(activity!!, R.layout.item_spinner_plan, durations!!)
        spinner.adapter = planAdapter
        // Android delivers onItemSelected for the initial selection too, so the first duration
        // fetches its plan without any tap. Each branch clears the promo first because the
        // discount was priced for the previous duration.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                // Weekly and Per Day show the base amount; a label that matches no branch changes
                // nothing and fetches nothing.
                if (durations[position] == "Weekly") {
                    CancelPromocode()
                    tvAmount.text = "₹" + amount
                    tvPayable.text = "₹" + amount
                    getPlan(planId, "Weekly")
                } else if (durations[position] == "Per Day") {
                    CancelPromocode()
                    getPlan(planId, "Per Day")
                    tvAmount.text = "₹" + amount
                    tvPayable.text = "₹" + amount
                } else if (durations[position] == "Monthly") {
                    CancelPromocode()
                    getPlan(planId, "Monthly")
                    tvAmount.text = "₹" + monthlyAmount
                    tvPayable.text = "₹" + monthlyAmount
                } else if (durations[position] == "Quarterly") {
                    CancelPromocode()
                    getPlan(planId, "Quarterly")
                    tvAmount.text = "₹" + quarterlyAmount
                    tvPayable.text = "₹" + quarterlyAmount
                } else if (durations[position] == "Half Yearly") {
                    CancelPromocode()
                    getPlan(planId, "Half Yearly")
                    tvAmount.text = "₹" + halfYearlyAmount
                    tvPayable.text = "₹" + halfYearlyAmount
                } else if (durations[position] == "Yearly") {
                    CancelPromocode()
                    getPlan(planId, "Yearly")
                    tvAmount.text = "₹" + yearlyAmount
                    tvPayable.text = "₹" + yearlyAmount
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Starts with the multi-user section hidden; only onCancel also touches the add-more
        // button here.
        rl_layout.visibility = View.GONE

        fabAddMoreUser.visibility = View.GONE
        rvEnterUserListDetail.visibility = View.GONE

        tvPlanName.text = planName
        tvAmount.text = "₹" + amount
        tvPayable.text = "₹" + payableAmount
    }

    /**
     * Returns false at the first row with a null or empty phone number or an unverified flag; an
     * empty list returns true. Example: rows [verified "98…", unverified "97…"] stop at index 1
     * and return false.
     */
    private fun checkLastOneIsVerified(): Boolean {

        for (i in 0 until userDetailsAdapter!!.list.size) {

            if ((userDetailsAdapter!!.list[i] as UserDetailDTO).phoneNumber == null) {
                return false
            }

            if ((userDetailsAdapter!!.list[i] as UserDetailDTO).phoneNumber!!.length <= 0) {
                return false
            }

            if (!(userDetailsAdapter!!.list[i] as UserDetailDTO).isVerified) {
                return false
            }
        }

        return true
    }

    /**
     * Clears the promo the same way as tapping the applied-code label, but without the toast. The
     * payable amount goes back to the figure from the last plan response.
     */
    private fun CancelPromocode() {
        // When called from the spinner, plan_status and the amounts still come from the previous
        // plan response until the new one arrives and overwrites them.
        promoId = ""
        promoCode = ""
        discountAmount = ""
        payableAmount = if (plan_status == "downgrade") newPlanAmount else planPayableAmount
        llDiscount.visibility = View.GONE
        tvPromocode.visibility = View.VISIBLE
        tvPromocodeApplied.visibility = View.GONE
        tvPayable.text = "₹" + payableAmount
        tvPromocodeApplied.text = ""
    }

    /**
     * Each branch of the observer keys on requestType, which is the same string that was passed to
     * checkPreUpdateData and fetchData.
     */
    override fun initUpdateData() {

        val successDataObserver = object : Observer<LiveDataResult?> {

            override fun onChanged(liveDataResult: LiveDataResult?) {

                if (liveDataResult == null) {
                    return
                }

                if (liveDataResult.isSuccess) {

                    // Opens the payment screen and finishes this one, so returning from payment
                    // does not come back here.
                    if (liveDataResult.requestType == "get-payment-url") {

                        val intent = Intent(this@SubscribePlanActivity, SecurePayment::class.java)
                        intent.putExtra("payment_url", liveDataResult.result!!.url)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(R.anim.enter, R.anim.exit)
                    } else if (liveDataResult.requestType == "check-subscribed-mobile") {

                        if (liveDataResult.isSuccess) {

                            (userDetailsAdapter!!.list[position!!] as UserDetailDTO).isVerified = true

                            userDetailsAdapter!!.notifyDataSetChanged()

                            // Resets the marker so a later result cannot flag the same row by
                            // mistake.
                            position = -1
                        } else {
                            Toast.makeText(this@SubscribePlanActivity, liveDataResult.message, Toast.LENGTH_SHORT).show()
                        }

                    } else if (liveDataResult.requestType == "apply-promocode") {

                        Toast.makeText(this@SubscribePlanActivity, "Promocode has been applied successfully", Toast.LENGTH_LONG).show()
                        // The result payload is cast to ApplyPromoCodeDTO; a different type throws
                        // ClassCastException.
                        val result = (liveDataResult.result!!.data as ApplyPromoCodeDTO).result!!
                        tvAmount.text = "₹" + result.amount

                        payableAmount = result.payableAmount.toString()
                        promoId = result.promoId.toString()
                        promoCode = result.promocode.toString()
                        discountAmount = result.discountAmount.toString()
                        // These copies are what getPaymentURL sends once a promo is active,
                        // because payableAmount alone is overwritten by CancelPromocode.
                        discAmountPromo = result.discountAmount.toString()
                        payableAmountPromo = result.payableAmount.toString()
                        amountPromo = result.amount.toString()

                        tvPayable.text = "₹" + result.payableAmount
                        llDiscount.visibility = View.VISIBLE
                        tvPromocode.visibility = View.GONE
                        tvPromocodeApplied.visibility = View.VISIBLE
                        tvPromocodeApplied.text = promoCode + " applied"
                        tvDiscount.text = "₹" + result.discountAmount

                    } else if (liveDataResult.requestType == "get-plan") {

                    }

                } else {

                    // On failure, liveDataResult.result must be non-null or this throws; an empty
                    // or null message falls back to the network-error text.
                    var message = liveDataResult.result!!.message
                    if (message == null || message.isEmpty()) {
                        message = resources.getString(R.string.network_error)
                    }

                    // Error type -1 shows the server's message and 3 shows the generic network
                    // error; any other type shows nothing but still dismisses the progress dialog
                    // below.
                    when (liveDataResult.errorType) {

                        -1 -> {
                            val title = resources.getString(R.string.whoops)
                            dialogOK(this@SubscribePlanActivity, title, message)
                        }

                        3 -> {
                            val title = resources.getString(R.string.whoops)
                            val message1 = resources.getString(R.string.network_error)
                            dialogOK(this@SubscribePlanActivity, title, message1)
                        }
                    }
                }

                // Runs for every non-null result, success or failure, so the progress dialog
                // opened by checkPreUpdateData is always closed.
                onPostUpdateData(liveDataResult.requestType)
            }
        }

        updateDataViewModel!!.successData.observe(this, successDataObserver)
    }

    /**
     * Dismisses any dialog already showing before creating a new one, so overlapping requests
     * leave only one progress dialog on screen.
     */
    override fun checkPreUpdateData(requestType: String) {

        if (dialogProgress != null) {

            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }

        dialogProgress = DialogProgress(this@SubscribePlanActivity)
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
     * Same replace-then-show pattern as the progress dialog, so repeated errors stack no dialogs.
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

    /*
     * Get Payment URL
     * */
    private fun getPaymentURL(plan_id: String, platform_from: String) {

        // Throws if there is no logged-in user, since token is read through user!!.
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["plan_id"] = plan_id
        upValues["platform_from"] = platform_from

        // A promo id that arrives as "12.0" is parsed and truncated to "12", and the field itself
        // keeps the rewritten value. A non-numeric id throws NumberFormatException.
        if (promoId.isNotEmpty()) {
            val promoId1 = promoId.toDouble()
            promoId = Integer.toString(promoId1.toInt())
        }

        // Without a promo the plain payable and discount figures are sent; with one, the promo
        // figures plus amount, promo_id and promocode are sent instead.
        if (promoId.isEmpty()) {
            upValues["new_plan_amount"] = newPlanAmount
            upValues["plan_status"] = plan_status
            upValues["days_will_add"] = daysAdd
            upValues["remaining_amount"] = remainingAmount
            upValues["payble_amount"] = payableAmount
            upValues["duration"] = durationNew
            upValues["duration_text"] = durationText
            upValues["plan_amount"] = planAmount
            upValues["discount_amount"] = discAmount
        } else {
            upValues["new_plan_amount"] = newPlanAmount
            upValues["plan_status"] = plan_status
            upValues["days_will_add"] = daysAdd
            upValues["remaining_amount"] = remainingAmount
            upValues["payble_amount"] = payableAmountPromo
            upValues["duration"] = durationNew
            upValues["duration_text"] = durationText
            upValues["plan_amount"] = planAmount
            upValues["amount"] = amountPromo
            upValues["discount_amount"] = discAmountPromo
            upValues["promo_id"] = promoId
            upValues["promocode"] = promoCode
        }

        // The token is filtered out so it does not appear in the log.
        Log.i("ValuesOnGetURL", "ValuesOnGetURL >> ${upValues.filterKeys { it != "token" }}")

        val userDetailArray = JSONArray()

        // The progress dialog opens before the request; the observer's onPostUpdateData closes it.
        checkPreUpdateData("get-payment-url")

        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "get-payment-url")
    }

    /* Check Verified Mobile
    * Number
    * */
    private fun checkSubscribedMobile(mobile: String) {

        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["phone_number"] = mobile
        // The country code is fixed, so every number is checked under that code.
        upValues["country_code"] = "91"

        checkPreUpdateData("check-subscribed-mobile")

        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "check-subscribed-mobile")
    }

    /*
     * ApplyPromocode
     * */
    private fun applyPromocode(planId: String, promocode: String) {

        Log.i("Plan_id", "Plan_id$planId")

        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["plan_id"] = planId

        upValues["promocode"] = promocode
        // The current plan figures are sent so the discount is computed against the duration now
        // shown; they are empty until a plan response has been applied.
        upValues["new_plan_amount"] = newPlanAmount
        upValues["plan_status"] = plan_status
        upValues["days_will_add"] = daysAdd
        upValues["remaining_amount"] = remainingAmount
        upValues["payble_amount"] = payableAmount
        upValues["duration"] = durationNew
        upValues["duration_text"] = durationText
        upValues["plan_amount"] = planAmount
        upValues["discount_amount"] = discAmount

        checkPreUpdateData("apply-promocode")

        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "apply-promocode")
    }

    /*
     * Get Plan Data for the selected duration
     * */
    fun getPlan(planId: String, duration: String) {

        // A local map is used here, so this request never clobbers the shared upValues of a
        // fetchData call that is in flight.
        Log.i("PlanId", "PlanId >> $planId")
        val requestSeq = ++planRequestSeq

        val upValues = HashMap<String, String>()
        upValues["plan_id"] = planId
        upValues["duration"] = duration

        val apiService = ApiClient.client.create(ApiInterface::class.java)
        val liveDataResult = LiveDataResult()

        try {

            // The try only covers building the call and subscribing; asynchronous failures arrive
            // through onError instead.
            val call = apiService.getPlan("bearer ${appSession!!.user!!.token}", upValues)
            printParas(upValues, "get-plan")

            getDataObservable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        Log.d(javaClass.name, "===================== Response On Error DataLoad =================")
                        it.printStackTrace()
                        liveDataResult.errorType = 3
                        liveDataResult.isSuccess = false
                        runOnUiThread {
                            // The error dialog is shown only for the newest request and only while
                            // the activity is alive, so a stale failure after a later selection
                            // stays silent.
                            if (requestSeq == planRequestSeq && !isFinishing && !isDestroyed) {
                                dialogOK(this@SubscribePlanActivity, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                            }
                        }
                    },
                    onNext = {
                        val json = Gson().toJson(it)
                        Log.d(javaClass.name, "===================== Response On Next DataLoad glass/add =================")
                        Log.d(javaClass.name, "Response :  $json")

                        runOnUiThread {
                            // Stale successes are dropped by the same sequence check; unlike
                            // onError, this path does not check isFinishing.
                            if (requestSeq == planRequestSeq) setDataPlans(it)
                        }
                    })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If planStatus is null, neither the views nor any stored figure change, so the previous
     * plan's values stay in use.
     */
    private fun setDataPlans(plan: GetPlan) {
        runOnUiThread {

            // A downgrade shows the new plan amount and days to add and hides promo entry; any
            // other status shows the payable amount and the remaining-amount credit.
            if (plan.planData.planStatus != null) {
                if (plan.planData.planStatus!!.contentEquals("downgrade")) {
                    llDiscAmount.visibility = View.GONE
                    llDowngrade.visibility = View.VISIBLE
                    tvAddedDays.text = plan.planData.daysWillAdd.toString() + " Days"
                    tvPayable.text = "₹" + plan.planData.newPlanAmount.toString()
                    tvPromocode.visibility = View.GONE
                } else {
                    llDowngrade.visibility = View.GONE
                    tvPromocode.visibility = View.VISIBLE
                    llDiscAmount.visibility = View.VISIBLE
                    tvPayable.text = "₹" + plan.planData.paybleAmount.toString()
                    tvDiscAmount.text = "₹" + plan.planData.remainingAmount.toString()
                }

                newPlanAmount = plan.planData.newPlanAmount.toString()
                plan_status = plan.planData.planStatus!!
                daysAdd = plan.planData.daysWillAdd.toString()
                remainingAmount = plan.planData.remainingAmount.toString()
                payableAmount = plan.planData.paybleAmount.toString()
                // payableAmount and planPayableAmount get the same value here; only
                // planPayableAmount survives a later promo, which lets CancelPromocode restore it.
                planPayableAmount = plan.planData.paybleAmount.toString()
                durationNew = plan.planData.duration
                durationText = plan.planData.duration_text
                planAmount = plan.planData.planAmount
                discAmount = plan.planData.discountAmount.toString()
                // planId is replaced by the server's value, and every later promo and payment
                // request uses it.
                planId = plan.planData.plan_id
            }
        }
    }

    /*
     * Print Parameters
     * */
    private fun printParas(values: HashMap<String, String>, types: String) {

        // Logs the request type and each parameter of the plan request; the getPlan map carries no
        // token.
        Log.d(javaClass.name, "======================= WEB REQUEST START =======================")

        var serviceUrl = "http://gym-app.example/gym/api/v1/"
        serviceUrl = serviceUrl.replace("baseurl", "")
        Log.d(javaClass.name, " ServiceUrl : $serviceUrl$types")

        for ((key, value) in values) {
            Log.d(javaClass.name, " $key : $value")
        }
        Log.d(javaClass.name, "======================= WEB REQUEST END =========================")
    }

    /*
     * Wraps the API call in an Observable that emits the response body
     * */
    private fun getDataObservable(call: Call<GetPlan>, params: Array<String> = arrayOf("")): Observable<GetPlan> {

        // Logs the outgoing request, then returns an Observable that starts the call only when
        // subscribed and emits at most one plan or one error.
        Log.d(this.javaClass.name, "ServiceUrl   :  ${call.request().url()}")
        Log.d(this.javaClass.name, "Headers      :  ${call.request().headers().names()}")
        Log.d(this.javaClass.name, "Method       :  ${call.request().method()}")

        // The Observable is built inside a block synchronized on the GetPlan class object.
        return dataObservable
            ?: synchronized(GetPlan::class) {
            Observable.create { emitter: ObservableEmitter<GetPlan> ->
                try {

                    // enqueue runs the call asynchronously, and its callbacks forward the outcome
                    // to the emitter; the shown code calls no onComplete.
                    call.enqueue(object : Callback<GetPlan> {
                        override fun onFailure(call: Call<GetPlan>, t: Throwable) {
                            Log.d(javaClass.name, "===================== On Response Failure =================")
                            t.printStackTrace()
                            // Observers receive an empty Throwable, so the original cause is only
                            // in the log.
                            emitter.onError(Throwable())
                        }

                        override fun onResponse(call: Call<GetPlan>, response: Response<GetPlan>) {
                            val data = response.body()

                            // Only a 2xx response is emitted; a successful response with a null
                            // body throws on data!! inside the callback.
                            if (response.isSuccessful) {
                                emitter.onNext(data!!)
                            } else {

                                Log.d(javaClass.name, "===================== Response =================")
                                Log.d(javaClass.name, "Response message :  ${response.message()}")
                                Log.d(javaClass.name, "Response body :  ${response.body()}")
                                Log.d(javaClass.name, "Response error :  ${response.errorBody()}")
                                Log.d(javaClass.name, "Response code :  ${response.code()}")

                                // Any non-2xx code ends the stream with an error, which getPlan
                                // turns into the network-error dialog.
                                emitter.onError(Throwable())
                                emitter.isDisposed
                            }
                        }
                    })
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
