/*
 * Runs the account-creation screen: it takes an email and password or a Facebook or Google
 * identity, fills the shared upValues map and sends a "register" request through
 * UpdateDataViewModel. Each sign-up route (the main button, the two social buttons, and the return
 * from the terms screen) ends in fetchData, and the single observer set up in initUpdateData
 * handles every result. On success that observer stores the user in AppSession, then opens
 * SignUpBasic when height is empty or MainActivity otherwise. When a social register fails with
 * "Email already exist", it sends a "login" request instead. A progress dialog is shown before
 * each request and dismissed when its result arrives.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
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
import com.normetix.dto.UserDTO
import com.normetix.roundview.RoundLinearLayout
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.LoadDataForDB
import com.normetix.tasks.LoadUserDataForDB
import com.normetix.util.AppSession
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar

/**
 * For Signup.
 */

class SignUp2 : BaseFragment(), View.OnClickListener, UpdateDataView {

    /**
     * Replaced by a new DialogProgress in checkPreUpdateData before every request; the instance
     * made in initView is only a starting value.
     */
    private var dialogProgress: DialogProgress? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    internal var userDTO: UserDTO? = null
    /**
     * Shared request body. Each sender clears it first, so keys left by an earlier request (such
     * as "username" from the Google or login paths) are not carried into the next one.
     */
    override val upValues: HashMap<String, String> = HashMap()
    private var email: String = ""
    private var password: String = ""
    internal var appVersion = ""
    /**
     * No code here reads or writes this field.
     */
    var from: String = ""
    @Volatile
    internal var fcmToken = ""
    /**
     * Only login() reads it, after copying it from userDTO.
     */
    private var deviceId = ""
    /**
     * Set by the Facebook and Google flows, then copied onto the stored user by the result
     * observer, which does not receive the name from the server.
     */
    internal var name = ""
    /**
     * Result code for the TermsAndCondition activity. onActivityResult tells it apart from
     * RC_SIGN_IN.
     */
    private var TERMS_AND_CONDITIONS_REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores the launch arguments in the base-class field, which later calls overwrite with
        // fresh Bundles.
        bundle = arguments

        // Scoped to this fragment, so the view model and its successData outlive configuration
        // changes together with the fragment.
        updateDataViewModel =
            ViewModelProviders.of(this@SignUp2).get(UpdateDataViewModel::class.java)
        // Registered in onCreate rather than onViewCreated, so the observer is attached once per
        // fragment instance and uses the fragment as its lifecycle owner.
        initUpdateData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These shared helpers must be set before initView, which reads appSession to prefill the
        // fields.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks for the keyboard on the email field. SHOW_IMPLICIT lets the system decline when the
        // user has not opened it explicitly.
        mgr!!.showSoftInput(requireView().findViewById(R.id.etEmail), InputMethodManager.SHOW_IMPLICIT)

        // getToken blocks on the network, so it runs off the main thread. On IOException the token
        // keeps its previous value and sign-up continues without it.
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

        initHeader()
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs in onAttach, before onViewCreated, so callbackManager exists when initView
        // registers the Facebook callback on the LoginButton.
        FacebookSdk.sdkInitialize(context)
        callbackManager = CallbackManager.Factory.create()

        // Asks Google sign-in for the email address, which handleSignInResult sends as both
        // "email" and "username".
        gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso!!)
    }

    /**
     * Sets up the host StartActivity's header for this screen. onActivityResult calls it again,
     * and onDestroy resets the same header.
     */
    private fun initHeader() {
        (activity as StartActivity).apply {
            setHeaderVisibility(View.VISIBLE)
            setHeaderOptionVisibility(View.VISIBLE)
            setHeaderSkip(View.GONE)
            setTitleHeader("Create Account")
        }
    }

    private fun initView() {
        // Keeps the progress dialog non-null from the start, so the null checks in
        // checkPreUpdateData and onPostUpdateData fail only if this never ran.
        dialogProgress = DialogProgress.getInstance(context!!)
        requireView().findViewById<TextView>(R.id.tvForgot).setOnClickListener(this)
        requireView().findViewById<RoundLinearLayout>(R.id.llButton).setOnClickListener(this)

        requireView().findViewById<RoundTextView>(R.id.tvGoogle).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.tvFacebook).setOnClickListener(this)

        // Prefills both fields from the session, which setRememberMe fills after a successful
        // email sign-up.
        requireView().findViewById<EditText>(R.id.etEmail).setText(appSession!!.loginId)
        requireView().findViewById<EditText>(R.id.etPassword).setText(appSession!!.password)

        // The hidden LoginButton does the actual Facebook login. The visible tvFacebook view
        // triggers it through performClick, and its result arrives in onActivityResult, which
        // passes it on to callbackManager.
        requireView().findViewById<LoginButton>(R.id.fbLoginButton)
            .registerCallback(callbackManager, facebookCallback)
        requireView().findViewById<LoginButton>(R.id.fbLoginButton)
            .setReadPermissions(Arrays.asList("public_profile, email"))
        requireView().findViewById<LoginButton>(R.id.fbLoginButton).setFragment(this)
    }

    /**
     * Tells the clicked view apart by comparing it with each view looked up from the layout. Only
     * the first matching branch runs.
     */
    override fun onClick(view: View) {
        if (view == requireView().findViewById<RoundLinearLayout>(R.id.llButton)) {
            // These raw values are overwritten with trimmed ones by isValid, so requests always
            // carry the trimmed text.
            email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            password = requireView().findViewById<EditText>(R.id.etPassword).text.toString()

            if (!isValid()) {
                return
            }

            // When terms are not yet accepted, sign-up pauses here. onActivityResult resumes the
            // flow named by the "isFrom" extra ("normalLogin" here) and then builds the same
            // request as the else-branch below.
            if (!appSession!!.isAcceptTermsAndConditions) {
                var intent = Intent(activity!!, TermsAndCondition::class.java)
                intent.putExtra("isFrom", "normalLogin")
                startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
            } else {
                userDTO = UserDTO()
                userDTO!!.email = email
                userDTO!!.password = password
                // The device id comes from a new Utilities instance rather than the shared
                // utilities field.
                userDTO!!.deviceId = Utilities().macAddr
                userDTO!!.deviceType = "android"
                userDTO!!.notificationId = fcmToken
                userDTO!!.socialId = ""

                // Closes the keyboard before the progress dialog appears.
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etEmail).windowToken, 0)

                upValues.clear()
                upValues["email"] = userDTO!!.email!!
                upValues["password"] = userDTO!!.password
                upValues["imei"] = userDTO!!.deviceId!!
                upValues["notification_id"] = userDTO!!.notificationId
                upValues["device_type"] = "android"
                upValues["device_name"] = "" + Build.MANUFACTURER
                upValues["modal_no"] = "" + Build.MODEL
                upValues["os_version"] = "" + Build.VERSION.SDK_INT
                upValues["social_type"] = "email"
                upValues["social_id"] = userDTO!!.socialId

                // Shows the progress dialog before the request, so the observer's onPostUpdateData
                // has a dialog to dismiss.
                checkPreUpdateData("register")
                // The one-element params array travels with the request and comes back as
                // result.params. The observer reads params[0] as the social type and to choose
                // error handling.
                arrayOf("email").also {
                    updateDataViewModel!!.fetchData(
                        upValues,
                        appSession!!,
                        utilities!!,
                        "register",
                        params = it
                    )
                }
            }
        } else if (view == requireView().findViewById<RoundTextView>(R.id.tvGoogle)) {
            if (!isValidSocial()) {
                return
            }

            // Social sign-in checks the network before leaving the app. With no network, it shows
            // the error dialog and neither the terms screen nor the provider is started.
            if (!utilities!!.isNetworkAvailable()) {
                dialogOK(
                    activity!!,
                    resources.getString(R.string.whoops),
                    resources.getString(R.string.network_error)
                )
            } else {
                if (!appSession!!.isAcceptTermsAndConditions) {
                    var intent = Intent(activity!!, TermsAndCondition::class.java)
                    intent.putExtra("isFrom", "googleLogin")
                    startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                } else {
                    val signInIntent = mGoogleSignInClient!!.signInIntent
                    // The Google result comes back to onActivityResult under RC_SIGN_IN and is
                    // passed to handleSignInResult.
                    startActivityForResult(signInIntent, RC_SIGN_IN)
                }
            }
        } else if (view == requireView().findViewById<RoundTextView>(R.id.tvFacebook)) {

            if (!isValidSocial()) {
                return
            }

            if (!utilities!!.isNetworkAvailable()) {
                dialogOK(
                    activity!!,
                    resources.getString(R.string.whoops),
                    resources.getString(R.string.network_error)
                )
            } else {
                if (!appSession!!.isAcceptTermsAndConditions) {
                    var intent = Intent(activity!!, TermsAndCondition::class.java)
                    intent.putExtra("isFrom", "fbLogin")
                    startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                } else {
                    // Starts the Facebook login through the hidden LoginButton, whose outcome
                    // reaches facebookCallback.
                    requireView().findViewById<LoginButton>(R.id.fbLoginButton).performClick()
                }
            }
        } else if (view == requireView().findViewById<TextView>(R.id.tvForgot)) {
            bundle = Bundle()
            fragment = ForgotPassword()
            fragment!!.arguments = bundle
            // ForgotPassword gets this fragment as its target with request code 9090. It is added
            // on top without removing this screen, so the sign-up form stays underneath.
            fragment!!.setTargetFragment(this@SignUp2, 9090)
            addFragmentWithoutRemove(
                R.id.container,
                fragment!!,
                "ForgotPassword"
            )
        }
    }

    /**
     * Collects every problem into one list and shows them in a single dialog. For example, an
     * empty email and the password "abc12" (5 characters, fewer than 6) give two entries: the
     * email label and password_invalid. The email format is checked only when the field is not
     * empty.
     */
    private fun isValid(): Boolean {
        var isValid = true
        email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()
        password = requireView().findViewById<EditText>(R.id.etPassword).text.toString().trim()
        val arrayList = java.util.ArrayList<String>()

        if (TextUtils.isEmpty(email)) {
            isValid = false
            arrayList.add(resources.getString(R.string.email))
        } else if (!utilities!!.checkEmail(email)) {
            isValid = false
            arrayList.add(resources.getString(R.string.email_invalid))
        }

        if (TextUtils.isEmpty(password)) {
            isValid = false
            arrayList.add(resources.getString(R.string.password))
        } else if (password.length < 6) {
            isValid = false
            arrayList.add(resources.getString(R.string.password_invalid))
        }

        if (!isValid) {
            dialogValidation(activity!!, resources.getString(R.string.validation_title), resources.getString(R.string.validation_sub_title), arrayList)
        }

        return isValid
    }

    private fun isValidSocial(): Boolean {
        var isValid = true
        val arrayList = java.util.ArrayList<String>()

        return isValid
    }

    private fun getRememberMe() {
        log(
            javaClass.name,
            "login id is : " + appSession!!.loginId
        )
        if (appSession!!.isRememberMe) {
            requireView().findViewById<EditText>(R.id.etEmail).setText(appSession!!.loginId)
        }
    }

    /**
     * Handles every result for this screen, whether it came from register or login, email or
     * social.
     */
    override fun initUpdateData() {
        val resultObserver = androidx.lifecycle.Observer<LiveDataResult> { result ->
            if (result == null) {
                return@Observer
            }
            // Hides the progress dialog first. The early return for SignUpBasic below skips the
            // second call at the end, so the dialog must already be closed by then.
            onPostUpdateData(result.requestType)

            if (result.isSuccess) {
                // Stores the server's user, then adds the locally known name and the social type
                // taken from params[0] ("email", "facebook" or "google"), and stores it again.
                appSession!!.user = result.result.data as UserDTO
                userDTO = appSession!!.user
                userDTO!!.name = name
                userDTO!!.socialType = result.params[0]
                appSession!!.user = userDTO
                // The token sent with the request is kept in the session as the FCM token.
                appSession!!.fcmToken = userDTO!!.notificationId

                // Only email sign-ups save credentials, because social flows send an empty
                // password.
                if (result.params[0] == "email") {
                    setRememberMe(email, password)
                }

                // The background loads start only when the server returned a token. They run
                // before the navigation choice, so both SignUpBasic and MainActivity paths get
                // them.
                if (appSession!!.user!!.token.isNotEmpty()) {
                    LoadDataForDB(activity!!).getData("", null, "exercise")
                    LoadUserDataForDB(activity!!).getData()
                    LoadUserDataForDB(activity!!).getWorkoutData()
                    LoadUserDataForDB(activity!!).getWaterData()
                }

                // An empty height is treated as an unfinished profile. SignUpBasic receives the
                // user as JSON under "json_data", and this screen is replaced without a back
                // entry.
                if (appSession!!.user!!.height.isEmpty()) {
                    bundle = Bundle()
                    bundle!!.putString("json_data", Gson().toJson(userDTO))

                    fragment = SignUpBasic()
                    fragment!!.arguments = bundle
                    replaceFragmentWithoutBack(
                        R.id.container,
                        fragment!!,
                        "SignUpBasic"
                    )
                    return@Observer
                }

                // Weight history is written to the local database only on the MainActivity path.
                loadWeightLogData(appSession!!.user!!)

                val intent = Intent(activity, MainActivity::class.java)
                // These flags bring an existing MainActivity forward or start it in a new task,
                // clearing the activities above it. The start activity then finishes, so back does
                // not return to sign-up.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                activity!!.finish()
            } else {
                // Uses the server's message when it is present and non-empty, otherwise the
                // generic network_error text. That text is shown only for error types -1 and 3.
                // Any other errorType shows no dialog.
                val message =
                    if (result.result.message != null && result.result.message!!.length > 0) result.result.message!! else resources.getString(
                        R.string.network_error
                    )

                // -1: error returned by the server, 3: no network
                when (result.errorType) {
                    3 -> {
                        dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error)
                        )
                    }
                    -1 -> {
                        when (result.params[0]) {
                            "facebook", "google" -> {
                                // A social register for an email that already has an account
                                // becomes a "login" request with the same userDTO. An email
                                // sign-up with the same message just shows it.
                                if (message.contains("Email already exist")) {
                                    login()
                                } else {
                                    dialogOK(
                                        activity!!,
                                        resources.getString(R.string.whoops),
                                        message
                                    )
                                }
                            }
                            else -> dialogOK(activity!!, resources.getString(R.string.whoops), message)
                        }
                    }
                }
            }

            // Dismisses only if the dialog is still showing, so this call after the one above does
            // nothing unless something reopened it.
            onPostUpdateData(result.requestType)
        }

        // Any later fetchData result, including the one from login(), comes back through this same
        // observer.
        updateDataViewModel!!.successData.observe(this@SignUp2, resultObserver)
    }

    private fun setRememberMe(email: String, password: String) {
        // The "" + prefix turns the values into new String objects. setRememberMe is called only
        // after a successful email register.
        appSession!!.loginId = "" + email
        appSession!!.password = "" + password
        appSession!!.isRememberMe = true
    }

    /**
     * Closes any dialog still showing before creating and showing a new one, so only this
     * fragment's latest dialog stays open. requestType is not used.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }

        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
    }

    /**
     * Runs after the hidden LoginButton completes. On success it fetches the profile through the
     * Graph API and registers it with social type "facebook".
     */
    private val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            try {
                log(javaClass.name, "face call back on success called : ")

                val accessToken = loginResult.accessToken
                // The profile arrives asynchronously in onCompleted. With a null profile, the user
                // gets a toast and no request is sent.
                val request = GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(me: JSONObject?, response: GraphResponse) {
                        try {
                            if (me != null) {
                                val email = me.optString("email")
                                val id = me.optString("id")
                                val name = me.optString("name")
                                val firstName = me.optString("first_name")
                                val lastName = me.optString("last_name")
                                // The picture URL sits inside picture.data.url. A missing level
                                // gives an empty string. Backslashes are stripped before the URL
                                // is logged and stored.
                                val imageUrl = me.optJSONObject("picture")?.optJSONObject("data")?.optString("url") ?: ""

                                log(javaClass.name, "full : $me")
                                log(javaClass.name, "id : $id")
                                log(javaClass.name, "email : $email")
                                log(javaClass.name, "name : $name")
                                log(javaClass.name, "firstName : $firstName")
                                log(javaClass.name, "lastName : $lastName")
                                log(javaClass.name, "image url : " + imageUrl.replace("\\", ""))

                                // The name is kept on the fragment because the result observer
                                // copies it onto the user the server returns.
                                this@SignUp2.name = name
                                userDTO = UserDTO()
                                userDTO!!.socialId = id
                                userDTO!!.socialType = "facebook"
                                userDTO!!.email = email
                                userDTO!!.name = name
                                userDTO!!.firstName = firstName
                                userDTO!!.lastName = lastName
                                userDTO!!.deviceId = Utilities().macAddr
                                userDTO!!.deviceType = "android"
                                userDTO!!.image = imageUrl.replace("\\", "")
                                userDTO!!.notificationId = fcmToken
                                userDTO!!.appVersion = appVersion

                                upValues.clear()
                                // The !! fails when Facebook gives no email. The exception is
                                // caught by the catch below, so no request is sent.
                                upValues["email"] = userDTO!!.email!!
                                upValues["password"] = ""
                                upValues["imei"] = userDTO!!.deviceId
                                upValues["notification_id"] = userDTO!!.notificationId
                                upValues["device_type"] = "android"
                                upValues["device_name"] = "" + Build.MANUFACTURER
                                upValues["modal_no"] = "" + Build.MODEL
                                upValues["os_version"] = "" + Build.VERSION.SDK_INT
                                upValues["social_type"] = userDTO!!.socialType
                                upValues["social_id"] = userDTO!!.socialId

                                checkPreUpdateData("register")
                                arrayOf("facebook").also {
                                    updateDataViewModel!!.fetchData(
                                        upValues,
                                        appSession!!,
                                        utilities!!,
                                        "register",
                                        params = it
                                    )
                                }
                            } else {
                                Toast.makeText(activity, "User info is not getting!", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })

                // Picks the profile fields read in onCompleted. Without "email" and "picture",
                // optString would return empty values.
                val parameters = Bundle()
                parameters.putString(
                    "fields",
                    "id,name,first_name,last_name,link,email,picture"
                )
                request.parameters = parameters
                request.executeAsync()
                // The session is logged out right after the request is queued. The request was
                // built with the token captured above.
                LoginManager.getInstance().logOut()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCancel() {
            Toast.makeText(activity, "Login cancelled by user!", Toast.LENGTH_LONG).show()
        }

        override fun onError(exception: FacebookException) {
            Toast.makeText(activity, "Login unsuccessful!", Toast.LENGTH_LONG).show()
            exception.printStackTrace()
        }
    }

    /**
     * Replaces the local weight log with the server's weightLog list. When the list is empty,
     * nothing runs, and existing local rows are left alone.
     */
    private fun loadWeightLogData(data: UserDTO) {
        if (data.weightLog.isNotEmpty()) {
            val weightData = ArrayList<DBUserWeight>()

            val dbUserWeight = BaseDB.getInstance(activity!!)

            for (weight in data.weightLog) {
                var dbEntity = DBUserWeight()
                dbEntity.uuid = weight.uid
                dbEntity.userId = weight.userId
                // Each server entry becomes one DBUserWeight row with a fixed content text. The
                // weight goes through Utilities.getDouble, and date and time are split out of
                // createdAt.
                dbEntity.weight = Utilities.getDouble(weight.weight)
                dbEntity.content = "Weight Log Added"

                val calendar = Calendar.getInstance()
                // The !! makes a createdAt value that DateUtilsApp cannot parse throw, stopping
                // the whole loop before any database work starts.
                calendar.timeInMillis = DateUtilsApp
                    .parseDate(
                        weight.createdAt
                    )!!.time
                dbEntity.date = Utilities.getDateByFormat(calendar)
                dbEntity.time = Utilities.getTimeByFormat(calendar)

                weightData.add(dbEntity)
            }

            // Deletes first and inserts only from the delete's onNext, so the new rows are never
            // removed by the delete. Both calls run on the io scheduler, and the results come back
            // on the main thread.
            Observable.create(ObservableOnSubscribe<Int> { subscriber ->
                subscriber.onNext(dbUserWeight!!.userWeightDAO().deleteAllWeightLog())
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        Observable.create(ObservableOnSubscribe<List<Long>> { subscriber ->
                            subscriber.onNext(dbUserWeight!!.userWeightDAO().addAllWeightLog(weightData))
                        })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                },
                                onNext = {
                                    log(
                                        javaClass.name,
                                        "weight log inserted : " + it.size
                                    )
                                }
                            )
                    }
                )
        }
    }

    /**
     * Handles three kinds of results: the Google sign-in intent, the terms screen, and (through
     * callbackManager) the Facebook LoginButton.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The fragment may be detached when the result arrives, and the handlers below need the
        // activity and view.
        if (activity == null) {
            return
        }

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (requestCode == TERMS_AND_CONDITIONS_REQUEST_CODE) {
            // The flow is chosen only by the "isFrom" extra on the returned data. resultCode is
            // not examined.
            if (data?.getStringExtra("isFrom") != null) {
                when (data?.getStringExtra("isFrom")) {
                    "fbLogin" -> {
                        requireView().findViewById<LoginButton>(R.id.fbLoginButton).performClick()
                    }

                    "googleLogin" -> {
                        val signInIntent = mGoogleSignInClient!!.signInIntent
                        startActivityForResult(signInIntent, RC_SIGN_IN)
                    }

                    "normalLogin" -> {
                        // Uses the email and password saved in onClick before the terms screen
                        // opened, and builds the same request as onClick's else-branch.
                        userDTO = UserDTO()
                        userDTO!!.email = email
                        userDTO!!.password = password
                        userDTO!!.deviceId = Utilities().macAddr
                        userDTO!!.deviceType = "android"
                        userDTO!!.notificationId = fcmToken
                        userDTO!!.socialId = ""

                        mgr!!.hideSoftInputFromWindow(
                            requireView().findViewById<EditText>(R.id.etEmail).windowToken,
                            0
                        )

                        upValues.clear()
                        upValues["email"] = userDTO!!.email!!
                        upValues["password"] = userDTO!!.password
                        upValues["imei"] = userDTO!!.deviceId!!
                        upValues["notification_id"] = userDTO!!.notificationId
                        upValues["device_type"] = "android"
                        upValues["device_name"] = "" + Build.MANUFACTURER
                        upValues["modal_no"] = "" + Build.MODEL
                        upValues["os_version"] = "" + Build.VERSION.SDK_INT
                        upValues["social_type"] = "email"
                        upValues["social_id"] = userDTO!!.socialId

                        checkPreUpdateData("register")
                        arrayOf("email").also {
                            updateDataViewModel!!.fetchData(
                                upValues,
                                appSession!!,
                                utilities!!,
                                "register",
                                params = it
                            )
                        }
                    }
                }
            }
        }

        // Called for every request code, so the Facebook login result also reaches
        // facebookCallback.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)

        // Restores the title and header options after returning from another activity.
        initHeader()
    }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled. The catch then
     * logs the status code and shows a toast instead of sending a request.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            log(
                javaClass.name,
                "account : " + account
            )
            log(
                javaClass.name,
                "email : " + account!!.email
            )
            log(
                javaClass.name,
                "id : " + account!!.id
            )
            log(
                javaClass.name,
                "photo : " + account!!.photoUrl
            )

            userDTO = UserDTO()
            // The "" + prefix turns a null id or email into the text "null" instead of failing.
            userDTO!!.socialId = "" + account.id
            userDTO!!.socialType = "google"
            userDTO!!.email = "" + account.email
            userDTO!!.deviceId = Utilities().macAddr
            userDTO!!.deviceType = "android"
            userDTO!!.notificationId = fcmToken
            name = account.displayName!!

            upValues.clear()
            // Unlike the email and Facebook requests, Google sign-in also sends the email as
            // "username".
            upValues["username"] = userDTO!!.email!!
            upValues["email"] = userDTO!!.email!!
            upValues["password"] = ""
            upValues["imei"] = userDTO!!.deviceId
            upValues["notification_id"] = userDTO!!.notificationId
            upValues["device_type"] = "android"
            upValues["device_name"] = "" + Build.MANUFACTURER
            upValues["modal_no"] = "" + Build.MODEL
            upValues["os_version"] = "" + Build.VERSION.SDK_INT
            upValues["social_type"] = userDTO!!.socialType
            upValues["social_id"] = userDTO!!.socialId

            checkPreUpdateData("register")
            arrayOf("google").also {
                updateDataViewModel!!.fetchData(
                    upValues,
                    appSession!!,
                    utilities!!,
                    "register",
                    params = it
                )
            }
        } catch (e: ApiException) {
            log(
                javaClass.name,
                "signInResult:failed code=" + e.statusCode
            )
            Toast.makeText(activity, "Google SignIn :failed User info is not getting!", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Used after a social register reports the email exists, and relies on the userDTO built by
     * that flow. With an empty device id, it only asks for READ_PHONE_STATE (request 1006) and
     * sends nothing. Otherwise it sends a "login" request with an empty password and no params.
     */
    private fun login() {
        deviceId = userDTO!!.deviceId
        if (deviceId.isEmpty()) {
            checkPermission(arrayOf(Manifest.permission.READ_PHONE_STATE), arrayOf(1006))
        } else {
            upValues.clear()
            upValues["username"] = userDTO!!.email!!
            upValues["email"] = userDTO!!.email!!
            upValues["password"] = ""
            upValues["imei"] = userDTO!!.deviceId!!
            upValues["notification_id"] = userDTO!!.notificationId
            upValues["device_type"] = "android"
            upValues["device_name"] = "" + Build.MANUFACTURER
            upValues["modal_no"] = "" + Build.MODEL
            upValues["os_version"] = "" + Build.VERSION.SDK_INT
            upValues["social_type"] = userDTO!!.socialType
            upValues["social_id"] = userDTO!!.socialId

            checkPreUpdateData("login")
            updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "login")
        }
    }

    override fun onDestroy() {
        // The target fragment receives RESULT_OK with an empty Intent when this screen is
        // destroyed. The check skips this when no target or request code was set.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()

        (activity as StartActivity).apply {
            setHeaderVisibility(View.VISIBLE)
            setHeaderOptionVisibility(View.GONE)
            setHeaderSkip(View.GONE)
            setTitleHeader("")
        }
    }
}
