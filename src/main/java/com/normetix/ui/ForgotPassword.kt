/*
 * Collects an email address, validates it and sends it as a "forgot-password" request through
 * UpdateDataViewModel. Tapping the button puts the email into upValues, shows a progress dialog
 * through checkPreUpdateData, then calls fetchData. The observer set up in initUpdateData
 * dismisses that dialog through onPostUpdateData, then either shows the server message and goes
 * back, or shows an error dialog. The dialogProgress field is shared by the pre- and post-request
 * hooks, and initUpdateData runs in onCreate, before any click can start a request.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.dto.UserDTO
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities

class ForgotPassword : BaseFragment(), View.OnClickListener, UpdateDataView {

    var dialogProgress: DialogProgress? = null
    override val upValues = HashMap<String, String>()
    private var userDTO: UserDTO? = null
    private var email = ""
    override var updateDataViewModel: UpdateDataViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // The view model must be assigned before initUpdateData, which dereferences it with !! to
        // observe successData.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()

        val bundle = bundle ?: return
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)

        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks for the soft keyboard so the email field is ready for typing when the screen opens.
        mgr!!.showSoftInput(requireView().findViewById<EditText>(R.id.etEmail), InputMethodManager.SHOW_IMPLICIT)
        initHeader()
        initView()
    }

    private fun initHeader() {
        (activity as StartActivity).setHeaderVisibility(View.GONE)
    }

    private fun initView() {
        try {
            dialogProgress = DialogProgress(activity!!)

            requireView().findViewById<View>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<View>(R.id.tvButton).setOnClickListener(this)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onClick(v: View) {
        try {
            // Hides the keyboard for every click, before deciding which view was tapped.
            mgr!!.hideSoftInputFromWindow(requireView().windowToken, 0)

            // Views are matched by identity against the views looked up by id, not by comparing
            // ids.
            if (v === requireView().findViewById<RoundTextView>(R.id.tvButton)) {
                email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()

                // isValid reads the email field, so the text must be copied into it on the line
                // above first.
                if (!isValid) {
                    return
                }

                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etEmail).windowToken, 0)

                if (userDTO == null) {
                    userDTO = UserDTO()
                }
                userDTO!!.email = email

                // Clearing first means the request carries only the email key, with nothing left
                // over from an earlier tap.
                upValues.clear()
                upValues["email"] = userDTO!!.email!!
                // Shows the progress dialog before the fetch starts; the successData observer
                // dismisses it when a result arrives.
                checkPreUpdateData("forgot-password")
                updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "forgot-password")
            } else if (v === requireView().findViewById<ImageView>(R.id.ivBack)) {
                activity!!.onBackPressed()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    //check validation
    private val isValid: Boolean
        get() {
            // Collects one message per failed check. An empty email adds the "email" string; an
            // address such as "abc" that fails checkEmail adds "email_invalid". Either way a
            // validation dialog lists the messages and false is returned.
            var flag = true
            val arrayList = ArrayList<String>()
            if (TextUtils.isEmpty(email)) {
                flag = false
                arrayList.add(resources.getString(R.string.email))
            } else if (!utilities!!.checkEmail(email)) {
                arrayList.add(resources.getString(R.string.email_invalid))
                flag = false
            }

            if (!flag)
                dialogValidation(activity!!, resources.getString(R.string.validation_title),
                        resources.getString(R.string.validation_sub_title), arrayList)
            return flag
        }

    override fun initUpdateData() {
        updateDataViewModel!!.successData.observe(this,
                Observer { liveDataResult ->
                    if (liveDataResult == null) {
                        return@Observer
                    }

                    // The progress dialog is dismissed before any result dialog, so the two never
                    // overlap.
                    onPostUpdateData(liveDataResult.requestType)

                    if (liveDataResult.isSuccess) {
                        dialogOK(activity!!, resources.getString(R.string.whoops), liveDataResult.result.message)

                        activity!!.onBackPressed()
                    } else {
                        var errorMessage = resources.getString(R.string.network_error)
                        if (liveDataResult.result.message != null && liveDataResult.result.message!!.length > 0)
                            errorMessage = liveDataResult.result.message!!
                        // Only errorType -1 and 3 show a dialog. For -1 the server message is used
                        // when it is non-empty, otherwise the network error text. For 3 the
                        // network error text is always shown. Any other value just closes the
                        // progress dialog.
                        when (liveDataResult.errorType) {
                            -1 -> dialogOK(activity!!, resources.getString(R.string.whoops), errorMessage)
                            3 -> dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                        }
                    }
                })
    }

    override fun checkPreUpdateData(requestType: String) {
        // A dialog that is still visible is dismissed before it is replaced, so two progress
        // dialogs from this field are not left showing at once.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returns when the fragment is detached, since initHeader casts the activity to
        // StartActivity.
        if (activity == null) return

        initHeader()

    }


    override fun onDestroy() {

        // Reports RESULT_OK with an empty Intent to the target fragment, but only when a target
        // with a nonzero request code was set.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }

        super.onDestroy()
    }

}
