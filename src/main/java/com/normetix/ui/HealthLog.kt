/*
 * Shows the user's health log entries in a vertical list and lets each one be edited in a dialog.
 * When the view is created, the header and tabs are hidden, two view models are obtained, and
 * their result observers are registered; then the list is filled from the JSON cached in the app
 * session and a fresh "health/question" request is sent. A successful response replaces the list,
 * and the new list is written back to the cache. Saving an edit in the dialog updates the row,
 * rewrites the cache and posts the value to "add-health-log". Both request paths share one
 * progress dialog, which is shown before each request and dismissed when its observer fires.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.normetix.BaseFragment
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogHealthLogsAddEdit
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.HealthLogAdapter
import com.normetix.dto.HealthDatum
import com.normetix.dto.HealthLogs
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import kotlinx.android.synthetic.main.health_log.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * This class is used to display the health logs.
 */
class HealthLog : BaseFragment(), View.OnClickListener, HealthLogAdapter.HealthLogClickListener,
    GetDataView, UpdateDataView {

    /**
     * Request parameters for "add-health-log". The same map is reused and cleared before every
     * update.
     */
    override val upValues = HashMap<String, String>()
    /**
     * This same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place. Assigning a new list would leave the adapter showing stale rows.
     */
    private var healthLogList = ArrayList<HealthDatum>()
    /**
     * Parameters for the "health/question" fetch. The map is cleared before each call, so the
     * request is sent with no parameters.
     */
    override val values = hashMapOf<String,String>()

    override var updateDataViewModel: UpdateDataViewModel? = null
    override var getDataViewModel: GetDataViewModel? = null
    private var mAdapter: HealthLogAdapter? = null
    /**
     * The one progress dialog shared by both request paths. Each pre-request method replaces it,
     * and each observer dismisses it.
     */
    private var dialogProgress: DialogProgress?=null

    /**
     * This observer is used to listen to the data update.
     * @note The [updateDataViewModel] is used to update the data.
     */
    override fun initUpdateData() {
        // Dismisses the progress dialog before inspecting the result, so it closes whether the
        // update succeeded or failed.
        val observer = Observer<LiveDataResult> { liveDataResult ->
            if (liveDataResult == null) return@Observer
            onPostUpdateData(liveDataResult.requestType)
            if (liveDataResult.isSuccess) {
                Toast.makeText(
                    activity!!,
                    liveDataResult.result.message, Toast.LENGTH_LONG
                ).show()
            } else {
                // Prefers the server's message and falls back to the network error string when the
                // message is null or empty.
                val message =
                    if (liveDataResult.result.message?.isNotEmpty() == true) liveDataResult.result.message
                    else resources.getString(R.string.network_error)

                // Error type -1 shows the message chosen above, and 3 always shows the network
                // error string. Any other error type closes the progress dialog without showing
                // anything.
                when (liveDataResult.errorType) {
                    -1 -> {
                        dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            message!!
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
        }

        // Observing with the fragment as lifecycle owner means results are delivered only while
        // the fragment is active.
        updateDataViewModel!!.successData
            .observe(this, observer)
    }


    override fun checkPreUpdateData(requestType: String) {
        try {
            // Dismisses any dialog that is still showing before a new one replaces the reference.
            // Otherwise the old dialog could stay on screen with nothing left to close it.
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing)
                    dialogProgress!!.dismiss()
            }
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onPostUpdateData(requestType: String) {
        try {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing)
                    dialogProgress!!.dismiss()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun initGetData() {
        try {
            val observer = Observer<LiveDataResult> { liveDataResult ->
                if (liveDataResult == null) return@Observer
                // Dismisses the progress dialog first, so it closes on success and on failure
                // alike.
                onPosGetData(liveDataResult.requestType)
                if (liveDataResult.isSuccess) {
                    val healthLogs: HealthLogs = liveDataResult.result.data as HealthLogs
                    val list = healthLogs.data
                    // An empty list from the server leaves the list loaded from the cache on
                    // screen instead of clearing it.
                    if (list!!.isNotEmpty())
                        setData(list)
                } else {
                    // Same fallback as the update observer: the server message if it is non-empty,
                    // otherwise the network error string.
                    val message =
                        if (liveDataResult.result.message?.isNotEmpty() == true) liveDataResult.result.message
                        else resources.getString(R.string.network_error)

                    when (liveDataResult.errorType) {
                        3 -> {
                            dialogOK(
                                activity!!, resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )

                        }

                        -1 -> {
                            dialogOK(
                                activity!!, resources.getString(R.string.whoops),
                                message!!
                            )
                        }
                    }
                }
            }

            getDataViewModel!!.successData
                .observe(this, observer)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun checkPreGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
    }

    /**
     * This method is used to set the data to the adapter.
     * @param it is the list of health logs.
     */
    private fun setData(it: List<HealthDatum>) {
        try {
            // Copies the incoming list before clearing healthLogList. The copy keeps the data
            // intact even if the caller passed that same list.
            val list = ArrayList<HealthDatum>()
            for (data in it) {
                list.add(data)
            }
            healthLogList.clear()
            log(javaClass.name, "video categories are ${it.size}")
            healthLogList.addAll(list)
            // After the in-place refill, refreshes the adapter and then writes the new list to the
            // session cache. The next call to getDefaultData starts from this data.
            mAdapter!!.notifyDataSetChanged()
            updateData()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showProgress() {
    }

    override fun showError(title: String, message: String, image: Int, action: String) {
    }

    override fun showMessage(title: String, message: String, image: Int) {
    }


    /**
     * This method is called when the user clicks on the item in the list.
     * This method is used to open the health log edit dialog.
     * @param position is the position of the item in the list.
     */
    override fun onPositiveClick(position: Int) {
        // An empty answer is shown as "0.0". For example, an empty logAns gives "0.0" and an "Add"
        // button, while "72" keeps its value and gives an "Update" button.
        val txt = if (healthLogList[position].logAns.isEmpty()) "0.0" else healthLogList[position].logAns
        val editText: CharSequence = txt
        val abc = SpannableStringBuilder(editText)
        // onYes uses the position the dialog hands back, edits that row in place, refreshes the
        // list and cache, and then sends the new value to the server.
        val dialog = DialogHealthLogsAddEdit(activity!!, position, object : DialogHealthLogsAddEdit.OnDialogConfirmListener {
            override fun onYes(value: String, unit: String, position: Int) {
                val data = healthLogList[position]
                data.logAns = value
                data.logUnit = unit
                mAdapter!!.notifyDataSetChanged()
                updateData()
                updateHealthLog(data.id.toString(), data.logUnit, data.logAns)
            }

            override fun onNo() {}

        })
        dialog.setUnit(healthLogList[position].logUnit)
        dialog.setTitle(healthLogList[position].logTitle)
        dialog.setNegativeButtonText(getString(R.string.cancel))
        // txt is never empty after the fallback above, so in practice "Add" is chosen only when
        // the value is "0.0".
        if (editText.isEmpty() || txt == "0.0")
            dialog.setPositiveButtonText(getString(R.string.add))
        else
            dialog.setPositiveButtonText(getString(R.string.update))
        dialog.setLogAns(abc)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the session and utility fields that getDefaultData, getData and updateHealthLog
        // later dereference with !!.
        appSession=AppSession.getInstance(activity!!)
        utilities=Utilities.getInstance(activity!!)
        bundle=this.arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.health_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        // The view models must exist before the two init calls register observers on them and
        // before initView triggers getData.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        initUpdateData()
        initGetData()
        initView()
        bundle = this.arguments
        // Opening this screen clears the welcome-screen flag in the session.
        appSession!!.isShowWelcomeScreen = false
    }

    private fun initHeader() {
        if (activity == null)
            return
        // The cast requires the host activity to be MainActivity. This screen runs full-page, with
        // the header and tabs hidden and the drawer locked closed.
        val activity = (activity as MainActivity)
        activity.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader("")
        activity.lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun initView() {
        try {
            // ivBack comes from the synthetic view binding of the health_log layout. It exists
            // only after onCreateView has inflated that layout.
            ivBack!!.setOnClickListener(this)
            setAdapter()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * This method is used to set the adapter to the recycler view.
     */
    fun setAdapter() {
        try {
            // Loads the cached list and starts the network fetch before the adapter is built. The
            // fetch result is delivered later through the observer, by which time mAdapter has
            // been assigned.
            getDefaultData()
            getData()
            val linearLayoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
            rvList!!.layoutManager = linearLayoutManager
            mAdapter = HealthLogAdapter(activity!!, healthLogList, this)
            rvList!!.adapter = mAdapter

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        try {
            // Back is the only click handled here. It delegates to the activity's normal back
            // navigation.
            if (v == ivBack) {
                activity!!.onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This method is used to update the health logs.
     * This method is used make a JSON object and save it to the app session.
     */
    private fun updateData() {
        // Serialises every row into a {"result":[{id,name,unit,value},...]} string, for example
        // {"result":[{"id":5,"name":"Weight","unit":"kg","value":"72"}]}. The whole list is
        // written each time, replacing the previous cache.
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        for (i in healthLogList.indices) {
            val modal = JSONObject()
            modal.put("id", healthLogList[i].id)
            modal.put("name", healthLogList[i].logTitle)
            modal.put("unit", healthLogList[i].logUnit)
            modal.put("value", healthLogList[i].logAns)
            jsonArray.put(modal)
        }
        jsonObject.put("result", jsonArray)
        appSession!!.healthLog = jsonObject.toString()
    }

    /**
     * This method is used to get the default health logs.
     * It uses the app session to get the health logs.
     */
    private fun getDefaultData() {
        val string=appSession!!.healthLog
        // The list is cleared even when nothing is cached, so an empty cache string leaves an
        // empty list until the fetch returns.
        healthLogList.clear()
        if (string.isNotEmpty()) {
            val str = string
            val data = Gson().fromJson(str, HealthLogs::class.java)
            healthLogList.addAll(data.data!!)
        }
    }

    /**
     * This method is used to get the health logs.
     */
    override fun getData(vararg data: String) {
        try {
            // Shows the progress dialog before the request. The get observer's call to
            // onPosGetData closes it.
            checkPreGetData("health/question")
            values.clear()
            // The session user's token is passed as a separate argument, and the parameter map is
            // empty.
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!,
                "health/question", appSession!!.user!!.token)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    /**
     * This method is called when the user returns with the specific result code.
     * @param data is the data returned by the called activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null)
            return
        // Re-runs the header setup and the whole view setup. That reloads the cache, sends a new
        // fetch and attaches a new adapter.
        initHeader()
        initView()
    }

    /**
     * This method is executed when the fragment is destroyed.
     * It restores the header and notifies the target fragment.
     */
    override fun onDestroy() {
        try {
            (activity as MainActivity).lockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            // Notifies the target fragment with RESULT_OK and an empty Intent, but only when a
            // target was set with a non-zero request code.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
            super.onDestroy()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * This method is used to update the health logs.
     * requires a question id, unit, and value.
     */
    private fun updateHealthLog(s: String, unit: String, value: String) {
        // Sends the question id, unit, value and the user's token as request values. The progress
        // dialog is shown first and is closed by the update observer.
        upValues.clear()
        upValues["question_id"] = s
        upValues["unit"] = unit
        upValues["value"] = value
        upValues["token"] = appSession!!.user!!.token
        checkPreUpdateData("add-health-log")
        updateDataViewModel!!.fetchData(
            upValues,
            appSession!!,
            utilities!!,
            "add-health-log",
            null,
            arrayOf("email")
        )
    }
}
