/*
 * Shows a screen for editing the session user's bio. Tapping Done sends the token, the column name
 * and the new text to "user/update-single" through UpdateDataViewModel and shows a progress dialog
 * while the request runs. The observer registered in onCreate handles the result. On success it
 * writes the text into the AppSession user and navigates back. On failure it shows an error dialog
 * chosen by errorType. When the fragment is destroyed, it reports RESULT_OK to its target
 * fragment, if one is set.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import kotlinx.android.synthetic.main.bio_add.*

class AddBio : BaseFragment(), View.OnClickListener, UpdateDataView {

    private var dialogProgress: DialogProgress? = null

    override var updateDataViewModel: UpdateDataViewModel? = null
    // Holds the text sent in the last request. The success observer stores this value, not
    // anything from the result, in the session user.
    private var bio = ""
    // Request parameters, cleared and refilled on every Done tap.
    override val upValues = HashMap<String, String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        // Observes with the fragment as lifecycle owner in onCreate, so it registers once per
        // fragment instance rather than once per view.
        initUpdateData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bio_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // appSession and utilities are first set here. The observer only uses them after a request
        // is made from this view.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)

        initHeader()
        initView()
        bundle = arguments

        appSession!!.isShowWelcomeScreen = false
    }

    private fun initHeader() {
        if (activity == null) {
            return
        }

        val activity = activity as MainActivity
        activity.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
    }

    private fun initView() {

        tvDone.setOnClickListener(this)
        ivBack.setOnClickListener(this)

        // Prefills the field only when a user is stored in the session.
        if (appSession!!.user != null) {
            etBio.setText(appSession!!.user!!.bio)
        }

        etBio.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Shows the current length over 140. For example, typing "hello" shows "5/140".
                // This watcher only displays the count and does not limit input.
                if (etBio.text.isNotEmpty()) {
                    tvTextCount.text = "${s!!.length}/140"
                } else {
                    tvTextCount.text = "0/140"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })


    }


    override fun onClick(v: View?) {


        if (v == ivBack) {
            activity!!.onBackPressed()

        } else if (v == tvDone) {

            // Whitespace-only input such as "   " sends no request and leaves the stored bio
            // unchanged.
            if (etBio.text.trim().isEmpty()) {
                activity!!.onBackPressed()
                return
            }
            bio = etBio.text.toString()
            upValues.clear()
            upValues["token"] = appSession!!.user!!.token
            upValues["column"] = "bio"
            upValues["value"] = bio
            // Shows the progress dialog before the request starts. onPostUpdateData dismisses it.
            checkPreUpdateData("user/update-single")
            updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "user/update-single", null, arrayOf("bio"))
        }
    }


    override fun initUpdateData() {
        val successObserver = Observer<LiveDataResult> { data ->
            if (data == null) {
                return@Observer
            }
            if (data.isSuccess) {
                val user = appSession!!.user
                user!!.bio = bio
                appSession!!.user = user
                activity!!.onBackPressed()

            } else {
                // Falls back to the generic network error text when the server message is null or
                // empty.
                val message = if (data.result.message != null && data.result.message.length > 0) data.result.message else resources.getString(R.string.network_error)
                // Only errorType -1 and 3 show a dialog. Any other value shows nothing.
                when (data.errorType) {
                    -1 -> dialogOK(activity!!, resources.getString(R.string.whoops), message)
                    3 -> dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }
            // Runs for both success and failure, so the progress dialog is dismissed either way.
            onPostUpdateData(data.requestType)
        }
        updateDataViewModel!!.successData.observe(this, successObserver)

    }


    override fun checkPreUpdateData(requestType: String) {
        // Dismisses any dialog from an earlier request so only one is showing.
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }


    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
    }

    override fun onDestroy() {

        // A request code of 0 is treated as no target. RESULT_OK with an empty Intent is sent
        // whether or not a save happened.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }

        super.onDestroy()
    }
}
