/*
 * A sign-in screen that offers four routes: email and password, a phone number confirmed by an SMS
 * code through Firebase Auth, a Google account, and Facebook login. The email, phone and Google
 * routes fill the shared upValues map with the form or account data plus device details and the
 * FCM token. They then call UpdateDataViewModel.fetchData with a request type and a params array
 * whose first entry later becomes the user's socialType. A single observer set up in
 * initUpdateData handles every result: it stores the user in AppSession, starts local DB loaders,
 * and moves on to SignUpBasic or MainActivity. When the session has not accepted the terms,
 * TermsAndCondition opens first, and onActivityResult resumes the chosen route from its "isFrom"
 * extra.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWeight
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.dto.CountryDTO
import com.normetix.dto.UserDTO
import com.normetix.tasks.LoadDataForDB
import com.normetix.tasks.LoadUserDataForDB
import com.normetix.util.AppSession
import com.normetix.util.BaseInterface
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.sign_in.*

class SignIn : BaseFragment(), BaseInterface, View.OnClickListener, UpdateDataView {

    // Set in onCreate before initUpdateData runs, because initUpdateData dereferences it with !!
    // to attach the result observer.
    override var updateDataViewModel: UpdateDataViewModel? = null

    // Most network steps dismiss any showing dialog and then assign a new DialogProgress, so this
    // field holds only the latest one; initView first fills it from DialogProgress.getInstance.
    var dialogProgress: DialogProgress? = null

    private lateinit var mAuth: FirebaseAuth
    // Built once in onCreate and passed to every verifyPhoneNumber call, both the first send and
    // the resend; its handlers dismiss the progress dialog and then sign in directly or store the
    // verification id.
    lateinit var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks

    // Rebuilt by each sign-in route just before its request; the result observer reads
    // notificationId from it before replacing it with the server's user, so it must be non-null
    // when a success arrives.
    var userDTO: UserDTO? = null
    // Cleared and refilled by each route, so keys from an earlier attempt (for example "email" and
    // "password" from an email login) are not sent with a later "check-mobile" request.
    override val upValues = HashMap<String, String>()

    // Stays empty until onCodeSent stores the id that a typed OTP is paired with in onClick.
    private var mVerificationId = ""
    // Null until the first onCodeSent; the resend button passes it back so the provider can send a
    // new code for the same number.
    private var mResendToken: PhoneAuthProvider.ForceResendingToken? = null

    // Shared by the three TermsAndCondition launches; onActivityResult matches on it and uses the
    // "isFrom" extra to tell which route to resume.
    private var TERMS_AND_CONDITIONS_REQUEST_CODE = 1

    private var email = ""
    // Digits only, with no leading '+'; the '+' is added wherever the full number is built, and
    // onCompleteListener replaces this value when a country is picked.
    private var countryCode = "91"
    private var mobileNumber = ""
    private var password = ""
    var appVersion = ""
    // Written by the background thread started in onViewCreated and read on the main thread when a
    // request is built; @Volatile makes that write visible. It stays empty if the thread has not
    // finished yet or getToken threw.
    @Volatile
    var fcmToken = ""
    private var deviceId = ""
    // Kept so that a second tap on the country code row closes the open dialog instead of stacking
    // another one.
    private var countrySearch: CountrySearch? = null

    var from = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bundle = getArguments()
        this.updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java);
        this.initUpdateData()

        val country = resources.configuration.locale.getCountry()

        mAuth = FirebaseAuth.getInstance()

        // Initialize phone auth callbacks
        mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                if (dialogProgress != null) {
                    if (dialogProgress!!.isShowing()) {
                        dialogProgress!!.dismiss()
                    }
                }
                // The provider already holds a full credential here, so the user never types a
                // code on this path and the same Firebase sign-in as the manual route runs.
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                if (dialogProgress != null) {
                    if (dialogProgress!!.isShowing()) {
                        dialogProgress!!.dismiss()
                    }
                }
                // Only these two exception types show a toast; any other FirebaseException just
                // closes the progress dialog without a message.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                } else if (e is FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCodeSent(
                verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?
            ) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                if (dialogProgress != null) {
                    if (dialogProgress!!.isShowing()) {
                        dialogProgress!!.dismiss()
                    }
                }
                // The title shows the country code and the raw mobile text joined with no '+':
                // code "1" and text "5550001111" display as "15550001111".
                tvTitle.setText(
                    activity!!.resources.getString(
                        R.string.otp, "$countryCode${etMobile.text.toString()}"
                    )
                )
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId!!
                mResendToken = token!!
            }

            // Only the progress dialog is closed here; a typed code still works afterwards because
            // onCodeSent already saved mVerificationId.
            override fun onCodeAutoRetrievalTimeOut(verificationId: String) {

                if (dialogProgress != null) {
                    if (dialogProgress!!.isShowing()) {
                        dialogProgress!!.dismiss()
                    }
                }
                // Called after the timeout if automatic SMS code resolution fails.
                super.onCodeAutoRetrievalTimeOut(verificationId)
            }
        }
    }

    // If inflation throws InflateException, the trace is printed and null is returned, so the
    // fragment has no view and onViewCreated is not called.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view: View? = null
        try {
            view = inflater.inflate(R.layout.sign_in, container, false)
        } catch (e: InflateException) {
            e.printStackTrace()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bundle = getArguments()
        // These fields must be set before initView, which reads appSession, and before any onClick
        // handler, which uses utilities and mgr.
        appSession = AppSession.getInstance(context!!)
        utilities = Utilities.getInstance(context!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        appVersion = utilities?.appVersion!!
        // initHeader casts the host to StartActivity and registers the Facebook callback on
        // callbackManager, which onAttach has already created.
        initHeader()
        initView()

        // getToken makes a blocking network call, so it runs on its own thread. The log line right
        // after start() can therefore still print the empty initial value.
        Thread {
            try {
                fcmToken = FirebaseInstanceId.getInstance().getToken(
                    getString(R.string.SENDER_ID),
                    "FCM"
                ).toString()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
        log(javaClass.name, "fcmToken :  init $fcmToken")
        appVersion = utilities?.appVersion!!
        // initView has already put loginId into etEmail; this repeats that step only when the
        // remember-me flag is set.
        getRememberMe()
    }

    // Runs before onViewCreated, so callbackManager and mGoogleSignInClient exist by the time
    // initHeader and the click handlers use them. requestEmail is needed because
    // handleSignInResult sends account.email.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        FacebookSdk.sdkInitialize(context)
        callbackManager = CallbackManager.Factory.create()
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso!!)
    }

    private fun initHeader() {
        val mainActivity = getActivity() as StartActivity
        mainActivity.setHeaderVisibility(View.VISIBLE)
        mainActivity.setHeaderOptionVisibility(View.GONE)
        mainActivity.setHeaderSkip(View.GONE)
        mainActivity.setTitleHeader("")
        (this.fbLoginButton as LoginButton).setReadPermissions(Arrays.asList("public_profile, email"));

        // setFragment(this) sends the Facebook login activity result to this fragment's
        // onActivityResult, which forwards it to callbackManager and so reaches facebookCallback.
        fbLoginButton.registerCallback(callbackManager, facebookCallback);
        fbLoginButton.setFragment(this)

    }

    // Every listener registered here is this fragment, and onClick tells the views apart by
    // reference. The email and password fields are prefilled from whatever setRememberMe last
    // saved.
    private fun initView() {
        dialogProgress = DialogProgress.getInstance(context!!)
        this.llCountryCode.setOnClickListener(this)
        this.tvForgot.setOnClickListener(this)
        this.ivBack.setOnClickListener(this)
        this.tvResend.setOnClickListener(this)
        this.tvSignUp.setOnClickListener(this)
        this.rllSignIn.setOnClickListener(this)
        this.rllSignIn_.setOnClickListener(this)
        this.tvGoogle.setOnClickListener(this)
        this.tvFacebook.setOnClickListener(this)
        etEmail.setText(appSession!!.loginId)
        etPassword.setText(appSession!!.password)
    }

    // Each branch compares the clicked view by identity (===) with a synthetic view reference, so
    // only the views registered in initView reach this method.
    override fun onClick(view: View) {

        // SignUp is added on top without removing this fragment, so going back returns to the
        // sign-in screen.
        if (view === tvSignUp) {
            bundle = Bundle()
            fragment = SignUp()
            fragment!!.setArguments(bundle)
            addFragmentWithoutRemove(
                R.id.container,
                fragment!!,
                "SignUp"
            )
        } else if (view === ivBack) {
            // This reverses the OTP layout set before verification starts, showing the mobile
            // entry again; no pending verification is cancelled.
            llMobile.visibility = View.VISIBLE
            llCountryCode.visibility = View.VISIBLE
            viewLine.visibility = View.VISIBLE
            otpView.visibility = View.GONE
            tvResend.visibility = View.GONE
            ivBack.setImageResource(R.drawable.ic_phone_contact)
            tvTitle.setText(R.string.mobile_number)
        } else if (view === tvResend) {
            // The resend reuses mCallbacks and passes mResendToken. Its 1-minute timeout equals
            // the 60 seconds used in startPhoneNumberVerification, and the same callbacks close
            // the dialog shown just below.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+$countryCode${etMobile.text.toString().trim()}",
                1,
                TimeUnit.MINUTES, // Unit of timeout
                activity!!,
                mCallbacks,
                mResendToken)
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing()) {
                    dialogProgress!!.dismiss()
                }
            }

            dialogProgress = DialogProgress(activity as Context)
            dialogProgress!!.show()
        } else if (view === rllSignIn_) {

            // One button serves both phone steps, chosen by whether llMobile is visible: while it
            // is visible the number is checked and a code is sent; in the OTP layout the typed
            // code is checked and used to sign in.
            if (llMobile.isShown) {
                if (!isValidMobile())
                    return

                // Without accepted terms, TermsAndCondition opens with isFrom "normalLogin";
                // onActivityResult then repeats this same layout switch and verification, relying
                // on mobileNumber already set by isValidMobile.
                if (appSession?.isAcceptTermsAndConditions!!) {
                    llMobile.visibility = View.GONE
                    llCountryCode.visibility = View.GONE
                    viewLine.visibility = View.GONE
                    otpView.visibility = View.VISIBLE
                    tvResend.visibility = View.VISIBLE
                    ivBack.setImageResource(R.drawable.ic_arrow_back_white)
                    tvTitle.text = activity!!.resources.getString(
                        R.string.sending_otp, "$countryCode${etMobile.text.toString()}"
                    )
                    startPhoneNumberVerification(etMobile.text.toString().trim())
                } else {
                    val intent = Intent(activity as Context?, TermsAndCondition::class.java)
                    intent.putExtra("isFrom", "normalLogin")
                    startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                }
            } else {
                if (!isValidOTP())
                    return

                // The keyboard is hidden through etEmail's window token; every view in the
                // fragment shares one window, so this works even though focus is on the OTP field.
                mgr!!.hideSoftInputFromWindow(etEmail.getWindowToken(), 0)
                // The typed code is paired with the id saved in onCodeSent, and the result goes
                // through the same sign-in as instant verification.
                val credential = PhoneAuthProvider.getCredential(
                    mVerificationId, otpView.text.toString()
                )
                signInWithPhoneAuthCredential(credential)
            }
        } else if (view === llCountryCode) {
            // With an empty country list the tap does nothing.
            val countryList = utilities!!.countryList

            if (countryList.isEmpty())
                return

            // A tap while the picker is open closes it and returns, so the row toggles the dialog.
            if (countrySearch != null) {
                if (countrySearch!!.isShowing()) {
                    countrySearch!!.dismiss()
                    return
                }
            }
            countrySearch = CountrySearch(activity as Context, countryList as MutableList<CountryDTO>)
            countrySearch!!.onCompleteListener = onCompleteListener
            countrySearch!!.show()

        } else if (view === rllSignIn) {
            // The raw text is read here, but isValid reads it again trimmed and overwrites both
            // fields.
            email = etEmail.text.toString()
            password = etPassword.text.toString()

            if (!isValid())
                return

            mgr!!.hideSoftInputFromWindow(etEmail.getWindowToken(), 0)
            try {
                // Any exception from the !! or "as String" conversions below is caught and
                // printed. Because they run before checkPreUpdateData, no dialog is shown and no
                // request is sent in that case.
                userDTO = UserDTO()
                userDTO!!.socialId = ""
                userDTO!!.socialType = "email"
                userDTO!!.email = email
                userDTO!!.password = password
                userDTO!!.deviceId = Utilities().macAddr
                userDTO!!.deviceType = "android"
                userDTO!!.notificationId = fcmToken
                this.upValues.clear()
                // The email is sent both as the username and as the email field.
                this.upValues["username"] = userDTO!!.email!!
                this.upValues["email"] = userDTO!!.email!!
                this.upValues["password"] = userDTO!!.password
                this.upValues["imei"] = userDTO!!.deviceId as String
                this.upValues["notification_id"] = userDTO!!.notificationId!!
                this.upValues["device_type"] = "android"
                this.upValues["device_name"] = android.os.Build.MANUFACTURER
                this.upValues["modal_no"] = Build.MODEL
                this.upValues["os_version"] = Build.VERSION.SDK_INT.toString()
                this.upValues["social_type"] = userDTO!!.socialType as String
                this.upValues["social_id"] = userDTO!!.socialId as String

                // Shows the progress dialog; the observer's call to onPostUpdateData closes it
                // when the result arrives.
                this.checkPreUpdateData("login")
                // "email" in params becomes the user's socialType in the observer and is also what
                // makes it save remember-me credentials.
                this.updateDataViewModel!!.fetchData(
                    this.upValues,
                    appSession!!,
                    utilities!!,
                    "login",
                    params = arrayOf("email")
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (view === tvGoogle) {

            // The network check comes first. With terms accepted, a progress dialog is shown and
            // the Google sign-in activity starts; otherwise TermsAndCondition opens with isFrom
            // "googleLogin". onActivityResult replaces this dialog when the Google result returns.
            if (!utilities!!.isNetworkAvailable()) {
                dialogOK(
                    activity as Context,
                    resources.getString(R.string.whoops),
                    resources.getString(R.string.network_error)
                )
            } else {
                if (!utilities!!.isNetworkAvailable()) {
                    dialogOK(
                        activity as Context,
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                } else {

                    if (appSession?.isAcceptTermsAndConditions!!) {
                        if (dialogProgress != null) {
                            if (dialogProgress!!.isShowing()) {
                                dialogProgress!!.dismiss()
                            }
                        }
                        dialogProgress = DialogProgress(activity as Context)
                        dialogProgress!!.show()
                        val signInIntent = mGoogleSignInClient!!.signInIntent
                        startActivityForResult(signInIntent, RC_SIGN_IN)
                    } else {
                        val intent = Intent(activity as Context?, TermsAndCondition::class.java)
                        intent.putExtra("isFrom", "googleLogin")
                        startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                    }
                }
            }
        } else if (view === tvFacebook) {
            if (!utilities!!.isNetworkAvailable()) {
                dialogOK(
                    activity as Context,
                    resources.getString(R.string.whoops),
                    resources.getString(R.string.network_error)
                )
            } else {

                if (!utilities!!.isNetworkAvailable()) {
                    dialogOK(
                        activity as Context,
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                } else {
                    if (appSession?.isAcceptTermsAndConditions!!) {
                        if (dialogProgress != null) {
                            if (dialogProgress!!.isShowing()) {
                                dialogProgress!!.dismiss()
                            }
                        }
                        dialogProgress = DialogProgress(activity as Context)
                        dialogProgress!!.show()
                        // The click is routed to the SDK's LoginButton, which starts Facebook
                        // login; the outcome comes back through callbackManager to
                        // facebookCallback, whose cancel and error handlers close this dialog.
                        fbLoginButton.performClick()
                    } else {
                        val intent = Intent(activity as Context?, TermsAndCondition::class.java)
                        intent.putExtra("isFrom", "fbLogin")
                        startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                    }
                }
            }
        } else if (view === tvForgot) {
            // ForgotPassword is added on top with this fragment as its target, so it can pass
            // results back here.
            bundle = Bundle()
            fragment = ForgotPassword()
            fragment!!.setArguments(bundle)
            fragment!!.setTargetFragment(this, 9090)
            addFragmentWithoutRemove(
                R.id.container,
                fragment!!,
                "ForgotPassword"
            )
        }
    }


    // An empty code and a short code get different messages. Any length of 6 or more passes, and
    // digits are not checked: "12345" fails and "123456" passes.
    private fun isValidOTP(): Boolean {
        val otp = otpView.text.toString().trim()
        var valid = false
        val alertDesc = ArrayList<String>()

        if (TextUtils.isEmpty(otp)) {
            alertDesc.add(resources.getString(R.string.enter_your_otp))
        } else if (otp.length < 6) {
            alertDesc.add(resources.getString(R.string.otp_invalid))
        } else {
            valid = true
        }
        if (!valid) {
            dialogValidation(
                activity!!,
                resources.getString(R.string.validation_title),
                resources.getString(R.string.validation_sub_title),
                alertDesc
            )
        }
        return valid
    }

    // As a side effect, this sets mobileNumber, which the phone route later sends as phone_number.
    // Ten or more characters pass: "987654321" fails and "9876543210" passes.
    private fun isValidMobile(): Boolean {
        mobileNumber = etMobile.text.toString().trim()
        var valid = false
        val alertDesc = ArrayList<String>()

        if (TextUtils.isEmpty(mobileNumber)) {
            alertDesc.add(resources.getString(R.string.enter_your_mobile))
        } else if (mobileNumber.length < 10) {
            alertDesc.add(resources.getString(R.string.mobile_invalid))
        } else {
            valid = true
        }
        if (!valid) {
            dialogValidation(
                activity!!,
                resources.getString(R.string.validation_title),
                resources.getString(R.string.validation_sub_title),
                alertDesc
            )
        }
        return valid
    }

    // Every non-digit is stripped from the chosen phone code, so "+1-268" is stored as "1268" and
    // shown as "+1268".
    private val onCompleteListener = object : CountrySearch.OnCompleteListener {
        override fun onComplete(countryDTO: CountryDTO) {

            countryCode = countryDTO.phoneCode
            countryCode = countryCode.replace("[^0-9]".toRegex(), "")
            tvCountryCode.text = "+$countryCode"
        }
    }

    // The number is built as "+", then countryCode, then the trimmed input. Its outcome arrives on
    // mCallbacks, which is bound to the activity, and those handlers close the dialog shown here.
    private fun startPhoneNumberVerification(phoneNumber: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing()) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity as Context)
        dialogProgress!!.show()

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            "+$countryCode$phoneNumber", // Phone number to verify
            60, // Timeout duration
            TimeUnit.SECONDS, // Unit of timeout
            activity!!, // Activity (for callback binding)
            mCallbacks
        )        // OnVerificationStateChangedCallbacks
    }

    // Signs in to Firebase with the credential. On success, the backend call sends only
    // country_code and phone_number, not the Firebase user. On failure, only an invalid-code error
    // shows a toast.
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing()) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity as Context)
        dialogProgress!!.show()
        // The listener is scoped to the activity, so the Tasks API removes it when that activity
        // stops and a result arriving later is not delivered.
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(activity as Activity) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    if (dialogProgress != null) {
                        if (dialogProgress!!.isShowing()) {
                            dialogProgress!!.dismiss()
                        }
                    }
                    // userDTO is rebuilt so the observer can read notificationId from it. email
                    // and password keep whatever the form fields last held and are not put in
                    // upValues.
                    try {
                        userDTO = UserDTO()
                        userDTO!!.socialId = ""
                        userDTO!!.socialType = ""
                        userDTO!!.email = email
                        userDTO!!.password = password
                        userDTO!!.deviceId = Utilities().macAddr
                        userDTO!!.deviceType = "android"
                        userDTO!!.notificationId = fcmToken
                        this.upValues.clear()
                        this.upValues["country_code"] = countryCode
                        this.upValues["phone_number"] = mobileNumber
                        this.upValues["imei"] = userDTO!!.deviceId as String
                        this.upValues["notification_id"] = userDTO!!.notificationId!!
                        this.upValues["device_type"] = "android"
                        this.upValues["device_name"] = android.os.Build.MANUFACTURER
                        this.upValues["modal_no"] = Build.MODEL
                        this.upValues["os_version"] = Build.VERSION.SDK_INT.toString()

                        // The dialog closed just above is replaced by a new one for the backend
                        // call; "phone" in params becomes the user's socialType.
                        this.checkPreUpdateData("check-mobile")
                        updateDataViewModel!!.fetchData(
                            this.upValues,
                            appSession!!,
                            utilities!!,
                            "check-mobile",
                            params = arrayOf("phone")
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // Sign in failed, display a message and update the UI
                    if (dialogProgress != null) {
                        if (dialogProgress!!.isShowing()) {
                            dialogProgress!!.dismiss()
                        }
                    }
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        Toast.makeText(context, "Invalid code was entered", Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }

    // Unlike the phone checks, this collects every problem at once: an empty email with the
    // password "abc" produces two messages. The trimmed values are written back to the email and
    // password fields.
    private fun isValid(): Boolean {
        email = etEmail.text.toString().trim()
        password = etPassword.text.toString().trim()
        var valid = true
        val alertDesc = ArrayList<String>()

        if (TextUtils.isEmpty(email)) {
            valid = false
            alertDesc.add(resources.getString(R.string.email))
        } else if (!utilities!!.checkEmail(email)) {
            valid = false
            alertDesc.add(resources.getString(R.string.email_invalid))
        }
        if (TextUtils.isEmpty(password)) {
            valid = false
            alertDesc.add(resources.getString(R.string.password))

        } else if (password.length < 6) {
            valid = false
            alertDesc.add(resources.getString(R.string.password_invalid))
        }

        if (!valid) {
            dialogValidation(
                activity!!,
                resources.getString(R.string.validation_title),
                resources.getString(R.string.validation_sub_title),
                alertDesc
            )
        }

        return valid
    }

    // The login id is logged on every call, but etEmail is only filled when remember-me is set.
    private fun getRememberMe() {
        log(javaClass.name, "login id is : " + appSession!!.loginId)
        if (appSession!!.isRememberMe) {
            etEmail.setText(appSession!!.loginId)
        }
    }

    // One observer serves every request type, tied to this fragment's lifecycle through
    // observe(this, ...); a null result is ignored.
    override fun initUpdateData() {
        this.updateDataViewModel!!.successData.observe(this,
            object : Observer<LiveDataResult> {

                override fun onChanged(result: LiveDataResult?) {
                    if (result == null) {
                        return
                    }
                    // The progress dialog is closed for every non-null result, before success or
                    // failure is checked.
                    onPostUpdateData(result.requestType)
                    if (result.isSuccess) {

                        // The order matters. fcmToken is taken from the request's userDTO before
                        // that field is replaced by the server's user. The user is saved a second
                        // time so the session also holds socialType from params[0] ("email",
                        // "phone" or "google").
                        appSession!!.user = result.result.data as UserDTO
                        appSession!!.fcmToken = userDTO!!.notificationId
                        userDTO = appSession!!.user
                        userDTO!!.socialType = result.params[0]
                        appSession!!.user = userDTO

                        // Remember-me is saved only for email logins, using the trimmed values
                        // that isValid left in email and password.
                        if (result.params[0] == "email") {
                            setRememberMe(email, password)
                        }

                        // An id that is null or zero counts as missing user info, and the whoops
                        // dialog below is shown instead of continuing.
                        if (userDTO != null && (userDTO!!.id != null && userDTO!!.id!!.toInt() != 0)) {

                            // Fetch the remote data into the local DB only when the user has a token
                            if (appSession!!.user!!.token!!.isNotEmpty()) {
                                // The loaders start only when the saved user has a non-empty
                                // token, and they start before either navigation branch below.
                                LoadDataForDB(activity!!).getData("", null, "exercise")
                                LoadUserDataForDB(activity!!).getData()
                                LoadUserDataForDB(activity!!).getWorkoutData()
                                LoadUserDataForDB(activity!!).getWaterData()
                            }

                            // An empty height sends the user to SignUpBasic with the user as JSON.
                            // It replaces this fragment without a back entry, so back does not
                            // return here.
                            if (appSession!!.user!!.height.isEmpty()) {
                                bundle = Bundle()
                                bundle!!.putString("json_data", Gson().toJson(userDTO))
                                fragment = SignUpBasic()
                                fragment!!.setArguments(bundle)
                                replaceFragmentWithoutBack(
                                    R.id.container,
                                    fragment!!,
                                    "SignUpBasic"
                                )
                            } else {
                                // Weight logs are handed to the local DB, then MainActivity starts
                                // with clear-top and new-task flags and the hosting activity
                                // finishes.
                                loadWeightLogData(appSession!!.user!!)
                                val intent = Intent(activity as Context, MainActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                startActivity(intent)
                                activity!!.finish()
                            }
                        } else {
                            dialogOK(
                                activity as Context,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.user_info_missing)
                            )
                        }
                    } else {
                        // The server message is used when it is non-empty, otherwise the network
                        // error text. Only errorType -1 shows it; errorType 3 always shows
                        // network_error, and any other type shows nothing.
                        val msg: String
                        if (result.result.message != null && result.result.message!!.isNotEmpty())
                            msg = result.result.message!!
                        else
                            msg = resources.getString(R.string.network_error)
                        when (result.errorType) {
                            -1 -> dialogOK(
                                activity as Context,
                                resources.getString(R.string.whoops),
                                msg
                            )
                            3 -> dialogOK(
                                activity as Context,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                    }

                }
            })
    }

    // Does nothing when the user has no weight logs. Each log becomes a DBUserWeight whose date
    // and time are formatted from createdAt; the !! after parseDate throws if that text cannot be
    // parsed.
    private fun loadWeightLogData(data: UserDTO) {
        if (data.weightLog.isNotEmpty()) {
            val weightLogList = arrayListOf<DBUserWeight>()
            val db = BaseDB.getInstance(activity as Context)
            for (weightLog in data.weightLog) {
                val userWeight = DBUserWeight()
                userWeight.uuid = weightLog.uid
                userWeight.userId = weightLog.userId
                userWeight.weight = Utilities.getDouble(weightLog.weight)
                userWeight.content = "Weight Log Added"
                val calendar: Calendar = Calendar.getInstance()
                calendar.setTimeInMillis(DateUtilsApp.parseDate(weightLog.createdAt)!!.getTime())

                userWeight.date = Utilities.getDateByFormat(calendar)
                userWeight.time = Utilities.getTimeByFormat(calendar)
                weightLogList.add(userWeight)
            }

            // SignInDeleteWeightLogSubscriber runs on the io scheduler. Each emission is handed on
            // the main thread to SignInLoadWeightLogDataAction together with db and the list built
            // above, and errors go to SignInLoadWeightLogErrorHandler.
            Observable.create(SignInDeleteWeightLogSubscriber(db))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = SignInLoadWeightLogErrorHandler,
                    onNext = SignInLoadWeightLogDataAction(this, db, weightLogList)
                )
        }
    }

    // initView later reads loginId and password back into the form, and getRememberMe checks the
    // flag.
    private fun setRememberMe(loginId: String, password: String) {
        appSession!!.loginId = loginId
        appSession!!.password = password
        appSession!!.isRememberMe = true
    }

    // requestType is not used; every request shows the same fresh progress dialog after closing
    // any showing one.
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing()) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity as Context)
        dialogProgress!!.show()
    }

    // Called by the observer for every result; it only closes the dialog and ignores requestType.
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing()) {
                dialogProgress!!.dismiss()
            }
        }
    }

    // Each Facebook success creates a new SignInFacebookCallback for that result. Cancel and error
    // only close the progress dialog, with no message to the user.
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // The Graph profile request and the register call live in SignInFacebookCallback.
            SignInFacebookCallback(this@SignIn).onSuccess(loginResult)
        }

        override fun onCancel() {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing()) {
                    dialogProgress!!.dismiss()
                }
            }
        }

        override fun onError(error: FacebookException) {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing()) {
                    dialogProgress!!.dismiss()
                }
            }
        }
    }

    // Returns at once when the fragment is detached, which also skips the callbackManager forward
    // at the end. The Google result gets a fresh dialog that stays up until the observer's
    // onPostUpdateData. Every other result ends with the Facebook forward and with initHeader,
    // which resets the header and registers the Facebook callback again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }
        if (requestCode == RC_SIGN_IN) {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing()) {
                    dialogProgress!!.dismiss()
                }
            }
            dialogProgress = DialogProgress(activity as Context)
            dialogProgress!!.show()

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val completedTask = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(completedTask)
        } else if (requestCode == TERMS_AND_CONDITIONS_REQUEST_CODE) {
            // resultCode is not checked here; a terms result without an "isFrom" extra does
            // nothing, and an unknown value matches no branch.
            if (data?.getStringExtra("isFrom") != null) {
                when (data.getStringExtra("isFrom")) {
                    "normalLogin" -> {
                        llMobile.visibility = View.GONE
                        llCountryCode.visibility = View.GONE
                        viewLine.visibility = View.GONE
                        otpView.visibility = View.VISIBLE
                        tvResend.visibility = View.VISIBLE
                        ivBack.setImageResource(R.drawable.ic_arrow_back_white)
                        tvTitle.text = activity!!.resources.getString(
                            R.string.sending_otp, "$countryCode${etMobile.text.toString()}"
                        )
                        startPhoneNumberVerification(etMobile.text.toString().trim())
                    }
                    "googleLogin" -> {
                        if (!utilities!!.isNetworkAvailable()) {
                            dialogOK(
                                activity as Context,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        } else {
                            if (dialogProgress != null) {
                                if (dialogProgress!!.isShowing()) {
                                    dialogProgress!!.dismiss()
                                }
                            }
                            dialogProgress = DialogProgress(activity as Context)
                            dialogProgress!!.show()
                            val signInIntent = mGoogleSignInClient!!.signInIntent
                            startActivityForResult(signInIntent, RC_SIGN_IN)
                        }
                    }
                    "fbLogin" -> {
                        if (!utilities!!.isNetworkAvailable()) {
                            dialogOK(
                                activity as Context,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        } else {
                            if (dialogProgress != null) {
                                if (dialogProgress!!.isShowing()) {
                                    dialogProgress!!.dismiss()
                                }
                            }
                            dialogProgress = DialogProgress(activity as Context)
                            dialogProgress!!.show()
                            fbLoginButton.performClick()
                        }
                    }
                }
            }
        }
        // Every result is passed to the Facebook callback manager, which handles only the request
        // codes it started.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        initHeader()
    }

    // getResult throws ApiException when Google sign-in failed; that case closes the dialog and
    // shows a toast. A success sends a "register" request with an empty password, the Google id as
    // social_id and the photo URL. No checkPreUpdateData is called here because onActivityResult
    // already shows the dialog.
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            log(javaClass.name, "account : $account")
            log(javaClass.name, "email : ${account!!.email}")
            log(javaClass.name, "id : ${account.id}")
            log(javaClass.name, "photo : ${account.photoUrl}")
            userDTO = UserDTO()
            userDTO!!.socialId = account.id.toString()
            userDTO!!.socialType = "google"
            userDTO!!.email = account.email.toString()
            userDTO!!.deviceId = Utilities().macAddr
            userDTO!!.deviceType = "android"
            userDTO!!.notificationId = fcmToken
            userDTO!!.profileImage = account.photoUrl.toString()
            this.upValues.clear()
            this.upValues["username"] = userDTO!!.email as String
            this.upValues["email"] = userDTO!!.email as String
            this.upValues["password"] = ""
            this.upValues["imei"] = userDTO!!.deviceId as String
            this.upValues["notification_id"] = userDTO!!.notificationId as String
            this.upValues["device_type"] = "android"
            this.upValues["device_name"] = android.os.Build.MANUFACTURER
            this.upValues["modal_no"] = Build.MODEL
            this.upValues["os_version"] = Build.VERSION.SDK_INT.toString()
            this.upValues["social_type"] = "google"
            this.upValues["social_id"] = userDTO!!.socialId as String
            this.upValues["profile_image"] = account.photoUrl.toString()

            this.updateDataViewModel!!.fetchData(
                this.upValues,
                this.appSession!!,
                this.utilities!!,
                "register",
                params = arrayOf("google")
            )
        } catch (e: ApiException) {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing()) {
                    dialogProgress!!.dismiss()
                }
            }
            // The ApiException status code indicates the detailed failure reason.
            log(javaClass.name, "signInResult:failed code=" + e.statusCode)
            Toast.makeText(activity, "Google SignIn :failed User info is not getting!", Toast.LENGTH_LONG).show()
        }
    }

    // While deviceId is empty, this asks for READ_PHONE_STATE and returns. Otherwise it sends
    // whatever upValues currently holds as "check-mobile", with no params entry for the observer
    // to read.
    private fun login() {
        if (deviceId.isEmpty()) {
            checkPermission(arrayOf(Manifest.permission.READ_PHONE_STATE), arrayOf(1006))
            return
        }

        checkPreUpdateData("check-mobile")

        updateDataViewModel!!.fetchData(this.upValues, appSession!!, utilities!!, "check-mobile")
    }
}
