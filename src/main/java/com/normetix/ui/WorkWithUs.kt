/*
 * Shows the work-with-us screen and sends an inquiry request from it. Tapping the phone text opens
 * the dialer, and tapping the contact button puts the session token in upValues and shows a
 * progress dialog. It then asks UpdateDataViewModel to fetch with request type "inquiry". The
 * observer set up in initUpdateData receives the result, shows a toast or an error dialog, and
 * closes the progress dialog through onPostUpdateData. onDestroy undoes the header changes made in
 * initHeader.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities

class WorkWithUs : BaseFragment(), View.OnClickListener, UpdateDataView {

    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Request parameters for fetchData, cleared and refilled on each contact tap so only the token
     * is sent.
     */
    override val upValues: HashMap<String, String> = HashMap()
    var dialogProgress: DialogProgress? = null

    override fun initUpdateData() {
        val observer : Observer<LiveDataResult?> = object : Observer<LiveDataResult?> {
            override fun onChanged(result: LiveDataResult?) {
                if (result == null)
                    return
                if (result.isSuccess) {
                    Toast.makeText(activity!!, result.result.message, Toast.LENGTH_LONG).show()
                }
                else {
                    // The server message falls back to network_error when it is null or empty, but
                    // it is only shown for errorType -1; other types besides 3 show no dialog.
                    var errorString = result.result.message
                    if (errorString.isNullOrEmpty())
                        errorString = resources.getString(R.string.network_error)
                    // -1: server reported a failure, 3: network failure
                    when (result.errorType) {
                        -1 ->
                            dialogOK(activity!!, resources.getString(R.string.whoops), errorString)
                        3 ->
                            dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                    }
                }
                // Runs on both success and failure, so the progress dialog closes either way.
                onPostUpdateData(result.requestType)
            }
        }
        // Observing with the fragment as lifecycle owner means results only reach this observer
        // while the fragment is active.
        updateDataViewModel!!.successData.observe(this, observer)
    }

    override fun checkPreUpdateData(requestType: String) {
        // A dialog still showing is dismissed before a new one is made, so repeated taps do not
        // stack dialogs.
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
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
        bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.work_with_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initUpdateData, which dereferences updateDataViewModel with !!.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initUpdateData()
        // Created here but not shown; checkPreUpdateData replaces it before each request.
        dialogProgress = DialogProgress(activity!!)
        initHeader()
        view.findViewById<TextView>(R.id.tvPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + getString(R.string.contact))
                startActivity(intent)
            }
        })
        this.view!!.findViewById<RoundTextView>(R.id.tvContact).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                upValues.clear()
                // Throws if the session has no user.
                upValues.put("token", appSession!!.user!!.token)
                // Shows progress before the request starts, so the observer's onPostUpdateData has
                // a dialog to dismiss.
                checkPreUpdateData("inquiry")
                updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "inquiry")
            }
        })
    }

    private fun initHeader() {
        if (this.activity == null)
            return
        // The cast throws if the host is not MainActivity; the null check above only covers a
        // detached fragment.
        val activity = this.activity as MainActivity
        activity.setHeaderVisibility(View.VISIBLE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader(getString(R.string.work_with_us))
        activity.lockDrawer(ViewPager.SCROLL_STATE_DRAGGING)
    }

    override fun onClick(v: View?) {
        try {
            // Only the ivBack view triggers back navigation; exceptions, such as a null view, are
            // printed and swallowed.
            if (v === view!!.findViewById<ImageView>(R.id.ivBack)) {
                activity!!.onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Reverses initHeader, and a targetRequestCode of 0 is treated as no caller to notify.
        // Exceptions are swallowed so super.onDestroy still runs.
        try {
            (activity as MainActivity).lockDrawer(ViewPager.SCROLL_STATE_IDLE)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            if (targetFragment != null && targetRequestCode != 0)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
