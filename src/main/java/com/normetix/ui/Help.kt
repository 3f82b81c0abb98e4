/*
 * Shows a help screen that loads FAQ entries into a RecyclerView and lets the user send a
 * free-text message. Both flows go through view models: getData and the submit listener fill a
 * cleared map with the session token, show a progress dialog through the checkPre methods, and
 * call fetchData with a request type of "faq" or "help". Results come back through LiveData
 * observers registered in onViewCreated. These observers dismiss the shared dialogProgress, then
 * either fill the list or show an error dialog. A successful message send notifies any target
 * fragment and navigates back.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normetix.BaseFragment
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.FaqAdapter
import com.normetix.dto.Faq
import com.normetix.dto.FaqDatum
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import kotlinx.android.synthetic.main.help.*

class Help : BaseFragment(), View.OnClickListener, UpdateDataView, GetDataView {

    // The one progress dialog shared by both request flows. Each new request replaces it, and the
    // result observers dismiss it.
    var dialogProgress: DialogProgress? = null
    private var mAdapter: FaqAdapter? = null

    override var updateDataViewModel: UpdateDataViewModel? = null
    override val upValues = HashMap<String, String>()

    override var getDataViewModel: GetDataViewModel? = null
    override val values = HashMap<String, String>()

    // FAQ entries rendered by rvFaqList. Successful "faq" results are appended here with addAll
    // rather than replacing what is already there.
    private val list = ArrayList<FaqDatum>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.help, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view models must exist before initUpdateData, initGetData and initView run, because
        // those methods dereference them with !! and initView already starts the FAQ request.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)

        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        dialogProgress = DialogProgress(activity!!)

        initUpdateData()
        initGetData()

        mgr = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        initHeader()
        initView()

        bundle = arguments

        appSession!!.isShowWelcomeScreen = false
    }

    private fun initView() {

        ivBack.setOnClickListener(this)

        tvSubmit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Only a zero-length message is rejected, so a message made only of spaces passes
                // this check and is sent.
                if (TextUtils.isEmpty(etMessage.text.toString())) {
                    Toast.makeText(activity, "Please enter message", Toast.LENGTH_SHORT).show()
                } else {

                    upValues.clear()

                    upValues["token"] = appSession!!.user!!.token
                    upValues["message"] = etMessage.text.toString()

                    // The dialog is shown before fetchData so that the update observer, which
                    // calls onPostUpdateData after handling any result, has a dialog to dismiss.
                    checkPreUpdateData("help")
                    updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "help")
                }
            }
        })

        rvFaqList.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        rvFaqList.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))

        mAdapter = FaqAdapter(activity!!, list)
        rvFaqList.adapter = mAdapter

        // Starts the FAQ request once the adapter is attached, so the observer can notify the
        // adapter when rows arrive.
        getData()
    }

    override fun getData(vararg data: String) {

        // Any exception, such as a missing session user hitting !!, is printed, and the request is
        // not sent.
        try {
            checkPreGetData("faq")
            values.clear()

            values["token"] = appSession!!.user!!.token

            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "faq")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initGetData() {

        try {
            val observer = Observer<LiveDataResult> { result ->
                if (result == null) {
                    return@Observer
                }

                // Dismisses the progress dialog before the success check, so it closes on both
                // outcomes.
                onPosGetData(result.requestType)

                if (result.isSuccess) {

                    val model = result.result.data as Faq
                    list.addAll(model.data as ArrayList<FaqDatum>)

                    mAdapter!!.notifyDataSetChanged()
                } else {

                    var errorMessage: String? = null
                    // Example: a null or "" message falls back to the network_error string, while
                    // a message of "Invalid token" is shown as is when errorType is -1.
                    if (result.result.message != null && result.result.message!!.isNotEmpty())
                        errorMessage = result.result.message + ""
                    else {
                        errorMessage = resources.getString(R.string.network_error)
                    }

                    // Only errorType -1 and 3 show a dialog. For -1 it uses errorMessage, for 3 it
                    // always shows network_error, and any other code leaves the failure silent
                    // apart from the closed progress dialog.
                    when (result.errorType) {

                        -1 -> dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            errorMessage!!
                        )
                        3 -> dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error)
                        )
                    }
                }
            }

            // Because the fragment is the lifecycle owner, results are delivered only while it is
            // at least started, and the observer is removed when it is destroyed.
            getDataViewModel!!.successData.observe(this@Help, observer)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Dismisses any dialog still showing from an earlier request before creating a new one, so
    // only one dialog is visible at a time.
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

    private fun initHeader() {

        // Returns early when detached. Otherwise the host is cast to MainActivity, whose header
        // and tabs are hidden and whose drawer is locked closed while this screen is shown.
        if (activity == null)
            return

        (activity as MainActivity?)!!.setHeaderVisibility(View.GONE)
        (activity as MainActivity?)!!.setTabVisibility(View.GONE)
        (activity as MainActivity?)!!.setTitleHeader("")
        (activity as MainActivity?)!!.lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onClick(v: View?) {

        try {
            // Only the back arrow is handled here, because tvSubmit has its own listener.
            if (v === ivBack) {

                // The keyboard is hidden before navigating back so it does not stay open over the
                // previous screen.
                mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
                activity!!.onBackPressed()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {

        // Exceptions are caught so that super.onDestroy always runs.
        try {
            if (ivBack != null)
                mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)

            // A request code of 0 counts as no result wanted. Otherwise the target receives
            // RESULT_OK with an empty Intent.
            if (targetFragment != null && targetRequestCode != 0)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun initUpdateData() {
        val observer = Observer<LiveDataResult> { result ->
            if (result == null) {
                return@Observer
            }

            if (result.isSuccess) {

                // On success the server's message is shown as a long toast before the fragment
                // pops itself with onBackPressed.
                Toast.makeText(activity, result.result.message, Toast.LENGTH_LONG).show()

                mgr!!.hideSoftInputFromWindow(view?.findViewById<EditText>(R.id.etSuggestFood)?.windowToken, 0)

                if (targetFragment != null && targetRequestCode != 0)
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

                activity!!.onBackPressed()
            } else {

                var errorMessage: String? = null
                if (result.result.message != null && result.result.message!!.isNotEmpty())
                    errorMessage = result.result.message + ""
                else {
                    errorMessage = resources.getString(R.string.network_error)
                }

                when (result.errorType) {

                    -1 -> dialogOK(
                        activity!!,
                        resources.getString(R.string.whoops),
                        errorMessage!!
                    )
                    3 -> dialogOK(
                        activity!!,
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                }
            }

            // Runs after both branches, so the dialog closes whether the send worked or failed.
            onPostUpdateData(result.requestType)
        }

        updateDataViewModel!!.successData.observe(this@Help, observer)
    }

    // Uses the same replace-and-show steps as checkPreGetData, so get and update requests share
    // one dialog.
    override fun checkPreUpdateData(requestType: String) {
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

    // Messages, errors and progress are shown directly by the observers and the checkPre methods,
    // so these interface callbacks do nothing here.
    override fun showMessage(title: String, message: String, image: Int) {}

    override fun showError(title: String, message: String, image: Int, action: String) {}

    override fun showProgress() {}
}
