/*
 * Lets the user step a body weight up or down by half a kilogram, starting from the session user's
 * stored weight. On Done it inserts a weight log into the local database on an I/O thread. Once
 * that insert emits, it copies the weight into the session user, sends the log to the server
 * through AddFoodToServer, and navigates back. Separately, it observes the UpdateDataViewModel
 * results to show error dialogs and to close the progress dialog opened by checkPreUpdateData.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWeight
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.UUID

class WeightAdd : BaseFragment(), View.OnClickListener, UpdateDataView {

    private var dbHelper: BaseDB? = null
    private var dialogProgress: DialogProgress? = null
    /**
     * Working weight in kilograms, shown in tvWeight and saved on Done; it starts at 0.0 until
     * initView reads the session value.
     */
    var tempWeight = 0.0
    override var updateDataViewModel: UpdateDataViewModel? = null

    override val upValues: HashMap<String, String> = HashMap()

    fun getDbHelper(): BaseDB? {
        return dbHelper
    }

    fun setDbHelper(dbHelper: BaseDB?) {
        this.dbHelper = dbHelper
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.bundle = arguments
        // Must be assigned before initUpdateData, which dereferences updateDataViewModel with !!
        // to observe its LiveData.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()
        // The insert observable in onClick fetches this again if it is still null.
        this.dbHelper = BaseDB.getInstance(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.weigth_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initView, which reads the session user through appSession!!.
        this.appSession = AppSession.getInstance(activity!!)
        this.utilities = Utilities.getInstance(activity!!)
        initHeader()

        initView()
    }

    private fun initHeader() {
        if (activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }

    private fun initView() {
        // Listeners are set before the early return below, so the buttons work even when no weight
        // is stored; tempWeight then steps up from 0.0.
        requireView().findViewById<RoundTextView>(R.id.tvDone).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddWeight).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSubtractWeight).setOnClickListener(this)


        if (appSession!!.user!!.weight.length == 0) return
        tempWeight = appSession!!.user!!.weight.toDouble()

        getData()
        setData()
    }

    private fun getData() {

    }

    private fun setData() {
        // The Double is formatted as is, so 72.0 shows as "72.0 Kgs".
        requireView().findViewById<TextView>(R.id.tvWeight).text = "$tempWeight Kgs"

    }

    override fun onClick(v: View?) {
        // The clicked view is matched by identity against views looked up again in the current
        // layout.
        if (v === requireView().findViewById<ImageView>(R.id.ivAddWeight)) {
            tempWeight += 0.5
            setData()
        } else if (v === requireView().findViewById<ImageView>(R.id.ivSubtractWeight)) {
            // Subtraction happens only above 0.5, so a positive weight never reaches zero: 1.0
            // becomes 0.5, and 0.5 stays 0.5.
            if (tempWeight > 0.5) tempWeight -= 0.5
            setData()
        } else if (v === requireView().findViewById<RoundTextView>(R.id.tvDone)) {
            val dbUserWeight = DBUserWeight()
            dbUserWeight.userId = appSession!!.user!!.id.toString()
            dbUserWeight.weight = tempWeight
            // The same random UUID is stored locally and later sent as "uid", which ties the local
            // row to the server record.
            val uuid = UUID.randomUUID().toString()
            dbUserWeight.uuid = uuid
            dbUserWeight.content = "Weight Log Added"
            dbUserWeight.date = Utilities.getDateByFormat()
            dbUserWeight.time = Utilities.getTimeByFormat()

            // Emits the single Long returned by addWeightLog. The work runs on the I/O scheduler
            // and is observed on the main thread, so the UI calls in onNext are made there.
            val observable = Observable.create<Long> { emitter ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                emitter.onNext(dbHelper!!.userWeightDAO().addWeightLog(dbUserWeight))
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // If the insert fails, the error is only printed and the screen stays open with
            // tempWeight unchanged.
            observable.subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    var user = appSession!!.user
                    user!!.weight = tempWeight.toString()
                    appSession!!.user = user

                    // Send the weight log to the server
                    val params = HashMap<String, String>()
                    params["token"] = appSession!!.user!!.token
                    params["weight"] = dbUserWeight.weight.toString()
                    params["uid"] = dbUserWeight.uuid
                    params["date"] = dbUserWeight.date!!
                    AddFoodToServer(activity!!).updateRecordToServer(params, "weightlog")

                    activity!!.onBackPressed()
                }
            )
        }
    }


    override fun initUpdateData() {
        val responseObserver = object : Observer<LiveDataResult> {
            override fun onChanged(liveDataResult: LiveDataResult?) {
                // A failed result with no message falls back to network_error. Error type -1 shows
                // that message, type 3 always shows network_error, and any other type shows no
                // dialog.
                if (liveDataResult == null) return
                if (!liveDataResult.isSuccess) {
                    var msg: String? = liveDataResult.result.message
                    if (msg == null || msg.length <= 0) {
                        msg = resources.getString(R.string.network_error)
                    }
                    when (liveDataResult.errorType) {
                        -1 -> {
                            dialogOK(activity!!, resources.getString(R.string.whoops), msg!!)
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
                // Runs for every non-null result, successful or not, so the progress dialog is
                // always dismissed.
                onPostUpdateData(liveDataResult.requestType)
            }
        }
        updateDataViewModel!!.successData.observe(this, responseObserver)
    }

    /**
     * Any progress dialog still showing is dismissed before it is replaced, so only one is ever
     * referenced.
     */
    override fun checkPreUpdateData(requestType: String) {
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
        // A request code of 0 counts as no pending request, so no result is delivered to the
        // target.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }

    /**
     * Rebuilds the header and view when a result arrives. Because initView reads the session
     * weight again, any unsaved steps are discarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) return
        initHeader()
        initView()
    }
}
