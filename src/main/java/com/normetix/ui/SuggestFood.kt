/*
 * A screen where the user suggests a food by name and description. onViewCreated gets the view
 * model, registers the result observer, sets up the header and keyboard, and fills the name field
 * from the "foodName" argument. Tapping tvAddFoodDatabase checks the name, fills upValues, shows a
 * progress dialog and sends a "food/suggestion" request through fetchData. The observer then
 * handles the LiveDataResult: on success it tells the target fragment RESULT_OK and goes back, and
 * on failure it shows a dialog. In both cases onPostUpdateData dismisses the shared
 * dialogProgress.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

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

import kotlinx.android.synthetic.main.suggest_food.view.*

class SuggestFood : BaseFragment(),
    View.OnClickListener,
    UpdateDataView {

    // Progress dialog shared by initView, checkPreUpdateData and onPostUpdateData; it stays null
    // until initView or a request creates it.
    var dialogProgress: DialogProgress? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    // Request parameters, cleared and refilled on each submit so values from an earlier tap are
    // replaced.
    override val upValues: HashMap<String, String> = hashMapOf()
    // Dereferences updateDataViewModel with !!, so it must run after the view model is assigned,
    // as onViewCreated does.
    override fun initUpdateData() {
        val liveDataResultObserver = object :
            Observer<LiveDataResult> {
            override fun onChanged(liveDataResult: LiveDataResult?) {
                // A null emission is ignored completely, including the dialog dismissal at the
                // end.
                liveDataResult?.let {
                    if (liveDataResult.isSuccess) {
                        Toast.makeText(
                            activity!!,
                            liveDataResult.result.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                        mgr!!.hideSoftInputFromWindow(view!!.etSuggestFood.windowToken, 0)
                        // Only a target fragment with a nonzero request code is told of the
                        // success; the empty Intent carries nothing beyond RESULT_OK.
                        if (targetFragment != null && targetRequestCode != 0) {
                            targetFragment!!.onActivityResult(
                                targetRequestCode,
                                Activity.RESULT_OK,
                                Intent()
                            )
                        }
                        activity!!.onBackPressed()
                    } else {
                        // A null or empty server message falls back to network_error, but this
                        // text is only shown for errorType -1.
                        val message =
                            if ((liveDataResult.result.message != null) && (if (liveDataResult.result.message!!.isNotEmpty()) true else false)) {
                                liveDataResult.result.message
                            } else {
                                resources.getString(R.string.network_error)
                            }

                        // -1: error with server message, 3: network failure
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
                                    resources
                                        .getString(R.string.network_error)
                                )
                            }
                        }
                    }
                    // Runs after both success and failure, so the progress dialog is dismissed
                    // either way.
                    onPostUpdateData(liveDataResult.requestType)
                }
            }
        }

        // Passing this fragment as the lifecycle owner ties delivery of results to the fragment's
        // lifecycle.
        updateDataViewModel!!.successData.observe(this, liveDataResultObserver)
    }

    // Any dialog still showing is dismissed before a new one is made, so this fragment shows one
    // progress dialog at a time; requestType is not used here.
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null)
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null)
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.suggest_food, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initUpdateData()
        // mgr has to be set before initView, which calls showSoftInput on it.
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        initView()

        bundle = arguments
        val etSuggestFood = view.findViewById<EditText>(R.id.etSuggestFood)
        // bundle!! throws if the fragment was created without arguments.
        etSuggestFood.setText(SpannableStringBuilder().append(bundle!!.getString("foodName")))
    }

    private fun initHeader() {
        // Returns early when the fragment is detached; otherwise the cast requires the host to be
        // MainActivity.
        activity ?: return
        (activity as MainActivity).run {
            setHeaderVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("Suggest Food")
        }
    }

    private fun initView() {
        dialogProgress = DialogProgress(activity!!)
        view!!.findViewById<RoundTextView>(R.id.tvAddFoodDatabase).setOnClickListener(this)

        mgr!!.showSoftInput(view!!.etSuggestFood, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onClick(view: View?) {

        when (view) {
            this.view!!.tvAddFoodDatabase -> {
                // An empty name stops the submit with a toast; text made only of spaces still
                // passes.
                if (this.view!!.etSuggestFood.text.length == 0){
                    Toast.makeText(
                        activity!!, "Please enter suggest food name", Toast
                            .LENGTH_SHORT
                    ).show()
                    return
                }
                upValues.clear()
                // Each !! throws unless a user with a token is in the session.
                upValues["token"] = appSession!!.user!!.token!!
                upValues["name"] = this.view!!.etSuggestFood.text.toString()
                upValues["description"] = this.view!!.etSuggestDesc.text.toString()

                // The dialog is shown before the request so that the observer's onPostUpdateData
                // has one to dismiss.
                checkPreUpdateData("food/suggestion")
                updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "food/suggestion")
            }
        }
    }

    override fun onDestroy() {
        try {
            // Shows the keyboard for etSearch on the activity when this screen is destroyed; any
            // exception here is printed so super.onDestroy still runs.
            mgr !!.showSoftInput(activity!!.findViewById<EditText>(R.id.etSearch), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()

    }
}
