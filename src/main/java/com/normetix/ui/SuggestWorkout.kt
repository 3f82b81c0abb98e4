/*
 * Shows a form where the user enters a workout name, prefilled from the launch intent's
 * "workoutName" extra, and a description, then posts them with the session token to
 * "workout/suggestion" through UpdateDataViewModel. onCreate sets up the view model, session
 * helpers and input manager before initUpdateData and initView, so the observer exists before any
 * click can start a request. A submit click fills upValues, shows a progress dialog and calls
 * fetchData. The observer then shows a toast and closes the screen on success, or shows an error
 * dialog on failure, and dismisses the progress dialog for every non-null result.
 */
package com.normetix.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogProgress
import com.normetix.R
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import kotlinx.android.synthetic.main.suggest_workout.*

/**
 * User can suggest a workout.
 */

class SuggestWorkout : AppCompatActivity(), View.OnClickListener,
    UpdateDataView {
    // Request parameters, cleared and refilled with token, name and description on each submit.
    override val upValues = HashMap<String, String>()
    override var updateDataViewModel: UpdateDataViewModel? = null

    var appSession: AppSession? = null
    var utilities: Utilities? = null
    var bundle: Bundle? = null
    var dialogOK: Dialog? = null
    var dialogProgress: DialogProgress? = null
    var mgr: InputMethodManager? = null

    override fun initUpdateData() {
        val updateDataObserver = Observer<LiveDataResult> { result ->
            if (result == null)
                return@Observer

            if (result.isSuccess) {
                Toast.makeText(this, result.result.message, Toast.LENGTH_LONG).show()
                // Hides the keyboard before finishing.
                mgr!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSuggestFood).windowToken, 0)
                finish()
            } else {
                // Prefers a non-empty server message and falls back to the network_error string.
                var msg1 = ""
                if (result.result.message != null && result.result.message!!.isNotEmpty())
                    msg1 = result.result.message!!
                else
                    msg1 = resources.getString(R.string.network_error)
                // Error type 3 shows the generic network error, -1 shows the server message; others show nothing
                when (result.errorType) {
                    // Both error dialogs are built on SetReminder.activity rather than this
                    // activity.
                    3 -> dialogOK(
                        SetReminder.activity!!, resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                    -1 -> dialogOK(SetReminder.activity!!, resources.getString(R.string.whoops), msg1)
                }
            }
            // Runs on both success and failure, so the progress dialog from checkPreUpdateData is
            // closed either way.
            onPostUpdateData(result.requestType)
        }
        // The observer is tied to this activity's lifecycle.
        updateDataViewModel!!.successData.observe(this, updateDataObserver)
    }

    // Any progress dialog still showing is dismissed before a new one replaces the reference, so
    // only the newest stays reachable.
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(SetReminder.activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.suggest_workout)
        bundle = intent.extras
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(this)
        utilities = Utilities.getInstance(this)
        // Assigned before initView, which dereferences mgr with !!.
        mgr = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        initUpdateData()
        initView()
    }

    private fun initView() {
        // Placeholder dialog; each submit replaces it in checkPreUpdateData.
        dialogProgress = DialogProgress(this)
        tvAddFoodDatabase.setOnClickListener(this)
        ivBackFood.setOnClickListener(this)
        mgr!!.showSoftInput(etSuggestFood, InputMethodManager.SHOW_IMPLICIT)
        // Requires the activity to be started with extras, since bundle is dereferenced with !!.
        etSuggestFood.setText(bundle!!.getString("workoutName"))
    }

    override fun onClick(v: View?) {
        if (v == tvAddFoodDatabase) {
            val name = etSuggestFood.text
            // An empty name stops here with a toast, and no request or progress dialog starts.
            if (name.isEmpty()) {
                Toast.makeText(
                    this, "Please enter suggest food name",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            upValues.clear()
            // Needs a logged-in user with a token, or this line throws.
            upValues["token"] = appSession!!.user!!.token!!
            upValues["name"] = etSuggestFood.text.toString()
            upValues["description"] = etSuggestDesc.text.toString()

            // The progress dialog opens before the request, so the observer's onPostUpdateData has
            // something to dismiss.
            checkPreUpdateData("workout/suggestion")
            updateDataViewModel!!.fetchData(
                upValues, appSession!!, utilities!!,
                "workout/suggestion"
            )

        } else if (v == ivBackFood) {
            finish()
        }
    }

    override fun onDestroy() {
        try {
            // Errors while hiding the keyboard during teardown are only printed, so
            // super.onDestroy still runs.
            mgr!!.hideSoftInputFromWindow(etSuggestFood.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()

    }

    // Follows the progress-dialog pattern: an open error dialog is dismissed before the new one is
    // shown.
    fun dialogOK(context:Context, title:String, message:String) {
        if (dialogOK != null) {
            if (dialogOK!!.isShowing) {
                dialogOK!!.dismiss()
            }
        }
        dialogOK = DialogOK(context, title, message)
        dialogOK!!.show()
    }
}
