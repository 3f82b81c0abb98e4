/*
 * Runs the account-creation screen, registering a user by email and password, by Google sign-in or
 * by Facebook login. All three paths go through the same UpdateDataViewModel "register" request.
 * Each path fills the shared userDTO and upValues map, shows the progress dialog through
 * checkPreUpdateData, and calls fetchData with a one-element params array naming the path; the
 * observer set up in initUpdateData reads that name back to decide what to do. If terms have not
 * yet been accepted, TermsAndCondition opens first, and onActivityResult resumes the chosen path
 * from the returned isFrom tag. A successful reply is stored in AppSession and leads either to
 * SignUpBasic, when the user has no height, or to MainActivity.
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
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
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

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar

import kotlinx.android.synthetic.main.sign_up.*

import org.json.JSONObject

/**
 * Acts as the click listener for its own views and as the UpdateDataView whose checkPreUpdateData
 * and onPostUpdateData bracket each request with the progress dialog.
 */
class SignUp : BaseFragment(), View.OnClickListener, UpdateDataView {
    /**
     * checkPreUpdateData replaces this with a new dialog, so onPostUpdateData only ever dismisses
     * the most recent one.
     */
    private var dialogProgress: DialogProgress? = null

    /**
     * Created in onCreate; every request and the result observer go through this one instance.
     */
    override var updateDataViewModel: UpdateDataViewModel? = null


    /**
     * Rebuilt from scratch by each sign-up path and replaced by the server's user on success;
     * login() reuses whatever the last path left here.
     */
    var userDTO: UserDTO? = null
    /**
     * Request body shared by every call; each path clears it before filling, so keys from an
     * earlier attempt, such as username from Google, are not sent with the next one.
     */
    override val upValues = HashMap<String, String>()


    /**
     * Set by isValid to the trimmed inputs, then read again when registration resumes after the
     * terms screen and when remember-me is saved.
     */
    private var email = ""
    private var password = ""

    var appVersion = ""
    var from = ""
    @Volatile
    var fcmToken = ""
    /**
     * Display name from the Facebook or Google profile; the result observer copies it onto the
     * user returned by the server, replacing that user's own name.
     */
    var name = ""

    /**
     * Request code for TermsAndCondition; onActivityResult uses it to tell that screen's result
     * apart from Google sign-in.
     */
    private var TERMS_AND_CONDITIONS_REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the arguments in the base class's bundle; the forgot-password and success paths
        // later replace it with fresh bundles.
        bundle = arguments
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        // The observer is attached in onCreate, which runs once per fragment instance, so it is
        // registered once and observes with the fragment's own lifecycle.
        initUpdateData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Session and utility singletons must be set before initView, which reads the saved login
        // id and password from appSession.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)

        // Kept in mgr so the register paths can hide the keyboard before the request is sent.
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mgr!!.showSoftInput(etEmail, InputMethodManager.SHOW_IMPLICIT)

        // The token lookup is a blocking call, so it runs on a plain thread; an IOException only
        // prints its stack trace and leaves fcmToken unchanged.
        Thread(object : Runnable {
            override fun run() {
                try {
                    fcmToken = FirebaseInstanceId.getInstance().getToken(
                        getString(R.string.SENDER_ID),
                        "FCM").toString()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }).start()

        // initHeader casts the host to StartActivity, so this screen must be shown inside that
        // activity.
        initHeader()
        initView()
    }

    /**
     * Receives the result of fbLoginButton's login, which reaches it only because onActivityResult
     * forwards every result to callbackManager.
     */
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            try {
                log(javaClass.name, "face call back on success called : ")
                val accessToken: AccessToken = loginResult.accessToken
                // A Graph me request fetches the profile fields named below; its callback, not
                // onSuccess, builds the user and sends the register request, so registration
                // happens only after the asynchronous reply.
                val request: GraphRequest = GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(me: JSONObject?, response: GraphResponse) {
                        try {
                            if (me != null) {
                                val email = me.optString("email")
                                val id = me.optString("id")
                                val name = me.optString("name")
                                val firstName = me.optString("first_name")
                                val lastName = me.optString("last_name")

                                val objData = me.optJSONObject("picture")
                                val objDataInner = objData?.optJSONObject("data")
                                // The picture URL sits at picture.data.url; each level is
                                // optional, so any missing level yields an empty string.
                                val imageUrl = objDataInner?.optString("url") ?: ""


                                log(javaClass.name, "full : ${me.toString()}")
                                log(javaClass.name, "id : $id")
                                log(javaClass.name, "email : $email")
                                log(javaClass.name, "name : $name")
                                log(javaClass.name, "firstName : $firstName")
                                log(javaClass.name, "lastName : $lastName")
                                log(javaClass.name, "image url : ${imageUrl.replace("\\", "")}")

                                // Stored on the fragment so the observer can put the profile name
                                // on the server's user after registration.
                                this@SignUp.name = name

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

                                // Unlike the Google path, no username key is sent; password goes
                                // empty, and the account is identified by social_type facebook
                                // with the Graph id as social_id.
                                upValues.clear()
                                upValues["email"] = userDTO!!.email!!
                                upValues["password"] = ""
                                upValues["imei"] = userDTO!!.deviceId!!
                                upValues["notification_id"] = userDTO!!.notificationId!!
                                upValues["device_type"] = "android"
                                upValues["device_name"] = Build.MANUFACTURER
                                upValues["modal_no"] = Build.MODEL
                                upValues["os_version"] = Build.VERSION.SDK_INT.toString()
                                upValues["social_type"] = userDTO!!.socialType!!
                                upValues["social_id"] = userDTO!!.socialId!!

                                checkPreUpdateData("register")
                                // params carries facebook, so the observer stores it as the user's
                                // socialType and, on an Email already exist reply, falls back to
                                // login().
                                updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "register", params = arrayOf(userDTO!!.socialType!!))
                            } else {
                                // A null me object means the Graph call gave no profile; the user
                                // only sees a toast and no request is sent.
                                Toast.makeText(activity, "User info is not getting!", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                // The fields parameter limits the reply to these profile keys; a key missing from
                // the reply reads as an empty string through optString.
                val parameter = Bundle()
                parameter.putString("fields", "id,name,first_name,last_name,link,email,picture")
                request.parameters = parameter
                request.executeAsync()

                // Logs out of Facebook right after queuing the request; the request already holds
                // the access token, so the profile call still proceeds.
                LoginManager.getInstance().logOut()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCancel() {
            Toast.makeText(activity, "Login cancelled by user!", Toast.LENGTH_LONG).show()
        }

        override fun onError(e: FacebookException) {
            Toast.makeText(activity, "Login unsuccessful!", Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    /**
     * Both SDK clients are created on attach, so they exist before onViewCreated registers the
     * Facebook callback and before any click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        FacebookSdk.sdkInitialize(context)
        callbackManager = CallbackManager.Factory.create()
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        // This client supplies the sign-in intent used by the Google view and by the terms-return
        // path.
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso!!)
    }

    /**
     * Called from onViewCreated and again at the end of every onActivityResult; onDestroy sets its
     * own header values.
     */
    private fun initHeader() {
        val activity = activity as StartActivity
        activity.setHeaderVisibility(View.VISIBLE)
        activity.setHeaderOptionVisibility(View.VISIBLE)
        activity.setHeaderSkip(View.GONE)
        activity.setTitleHeader("Create Account")
    }

    /**
     * Wires the four clickable views to onClick and prefills the fields from the login id and
     * password saved by setRememberMe.
     */
    private fun initView() {
        dialogProgress = DialogProgress.getInstance(context!!)

        tvForgot.setOnClickListener(this)
        llButton.setOnClickListener(this)
        tvGoogle.setOnClickListener(this)
        tvFacebook.setOnClickListener(this)

        etEmail.setText(appSession!!.loginId)
        etPassword.setText(appSession!!.password)

        // tvFacebook triggers this button through performClick; setFragment routes the login
        // result to this fragment's onActivityResult.
        fbLoginButton.registerCallback(callbackManager, facebookCallback)
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile, email"))
        fbLoginButton.setFragment(this)
    }

    /**
     * Compares by identity against the synthetic view references; each branch is one entry point:
     * email sign-up, Google, Facebook, or forgot password.
     */
    override fun onClick(view: View) {
        when {
            view === llButton -> {
                // These raw values are replaced by trimmed ones inside isValid before they are
                // used.
                email = etEmail.text.toString()
                password = etPassword.text.toString()

                if (!isValid()) {
                    return
                }

                // With terms accepted, the request is sent at once; otherwise TermsAndCondition
                // opens with isFrom normalLogin, and onActivityResult repeats this same request
                // build.
                if (appSession!!.isAcceptTermsAndConditions) {
                    userDTO = UserDTO()
                    userDTO!!.email = email
                    userDTO!!.password = password
                    userDTO!!.deviceId = Utilities().macAddr
                    userDTO!!.deviceType = "android"
                    userDTO!!.notificationId = fcmToken
                    userDTO!!.socialId = ""

                    // The keyboard is hidden before the progress dialog appears.
                    mgr!!.hideSoftInputFromWindow(etEmail.windowToken, 0)

                    upValues.clear()
                    upValues["email"] = userDTO!!.email!!
                    upValues["password"] = userDTO!!.password!!
                    upValues["imei"] = userDTO!!.deviceId!!
                    upValues["notification_id"] = userDTO!!.notificationId!!
                    upValues["device_type"] = "android"
                    upValues["device_name"] = Build.MANUFACTURER
                    upValues["modal_no"] = Build.MODEL
                    upValues["os_version"] = Build.VERSION.SDK_INT.toString()
                    upValues["social_type"] = "email"
                    upValues["social_id"] = userDTO!!.socialId!!

                    checkPreUpdateData("register")
                    updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "register", params = arrayOf("email"))
                } else {
                    val intent = Intent(activity!!, TermsAndCondition::class.java)
                    intent.putExtra("isFrom", "normalLogin")
                    startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                }
            }
            view === tvGoogle -> {
                if (!isValidSocial()) {
                    return
                }

                // Network is checked before leaving for Google; when offline, the user gets the
                // whoops dialog and neither the terms screen nor sign-in opens.
                if (!utilities!!.isNetworkAvailable())
                {
                    dialogOK(
                        activity!!,
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                } else {
                    if (appSession!!.isAcceptTermsAndConditions) {
                        val signInIntent = mGoogleSignInClient!!.signInIntent
                        // The account picker's result comes back in onActivityResult with
                        // RC_SIGN_IN and is passed to handleSignInResult.
                        startActivityForResult(signInIntent, RC_SIGN_IN)
                    } else {
                        val intent = Intent(activity!!, TermsAndCondition::class.java)
                        intent.putExtra("isFrom", "googleLogin")
                        startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                    }
                }
            }
            view === tvFacebook -> {
                if (!isValidSocial()) {
                    return
                }

                // Same offline check as the Google branch, so no Facebook login or terms screen
                // starts without a network.
                if (!utilities!!.isNetworkAvailable())
                {
                    dialogOK(
                        activity!!,
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                } else {
                    if (appSession!!.isAcceptTermsAndConditions) {
                        // Triggers the Facebook SDK button, whose result arrives in
                        // facebookCallback.
                        fbLoginButton.performClick()
                    } else {
                        val intent = Intent(activity!!, TermsAndCondition::class.java)
                        intent.putExtra("isFrom", "fbLogin")
                        startActivityForResult(intent, TERMS_AND_CONDITIONS_REQUEST_CODE)
                    }
                }
            }
            // ForgotPassword is added over this screen with this fragment as its target and
            // request code 9090, so its result can come back here.
            view === tvForgot -> {
                bundle = Bundle()
                fragment = ForgotPassword()
                fragment!!.arguments = bundle
                fragment!!.setTargetFragment(this, 9090)
                addFragmentWithoutRemove(R.id.container, fragment!!, "ForgotPassword")
            }
        }
    }

    /**
     * Trims both inputs into the email and password fields, collects one message per failing field
     * and shows them together in one dialog. Example: an email that checkEmail accepts with
     * password abc12 fails only the length check (5 < 6), so the dialog lists just
     * password_invalid and false is returned; a password of "  abcdef " trims to six characters
     * and passes.
     */
    private fun isValid(): Boolean {
        email = etEmail.text.toString().trim()
        password = etPassword.text.toString().trim()
        val msgList = ArrayList<String>()
        var valid = true
        // The two email checks exclude each other: a blank field reports only the missing-value
        // message, not the invalid one as well.
        if (TextUtils.isEmpty(email)) {
            valid = false
            msgList.add(resources.getString(R.string.email))
        } else if (!utilities!!.checkEmail(email)) {
            valid = false
            msgList.add(resources.getString(R.string.email_invalid))
        }
        if (TextUtils.isEmpty(password)) {
            valid = false
            msgList.add(resources.getString(R.string.password))
        } else if (password.length < 6) {
            valid = false
            msgList.add(resources.getString(R.string.password_invalid))
        }

        if (!valid) {
            dialogValidation(
                activity!!,
                resources.getString(R.string.validation_title),
                resources.getString(R.string.validation_sub_title),
                msgList
            )
        }

        return valid
    }

    private fun isValidSocial(): Boolean {
        val msgList = ArrayList<String>()
        var valid = true

        return valid
    }

    private fun getRememberMe() {
        log(javaClass.name, "login id is : ${appSession!!.loginId}")
        if (appSession!!.isRememberMe) {
            etEmail.setText(appSession!!.loginId)
        }
    }

    /**
     * Builds the single observer for every register and login reply. It first dismisses the
     * progress dialog, then on success stores the user and navigates, and on failure picks a
     * dialog by errorType; params[0] is the path tag given to fetchData.
     */
    override fun initUpdateData() {
        val successObservable =
            androidx.lifecycle.Observer<LiveDataResult> { result ->
                if (result == null) return@Observer

                onPostUpdateData(result.requestType)

                if (result.isSuccess) {
                    // The server's user replaces the session user; the local name and socialType
                    // are then written onto it and saved again, so the session keeps them.
                    appSession!!.user = result.result.data as UserDTO?
                    userDTO = appSession!!.user
                    userDTO!!.name = name
                    userDTO!!.socialType = result.params[0]
                    appSession!!.user = userDTO
                    // The session's FCM token comes from the notificationId on the returned user.
                    appSession!!.fcmToken = userDTO!!.notificationId

                    // Only an email sign-up saves the login id and password for the next visit;
                    // social sign-ups leave the saved values as they were.
                    if (result.params[0] == "email") {
                        setRememberMe(email, password)
                    }

                    // LoadDataForDB for exercise and LoadUserDataForDB's getData, getWorkoutData
                    // and getWaterData start only when the reply carries a non-empty token.
                    if (appSession!!.user!!.token.isNotEmpty()) {
                        LoadDataForDB(activity!!).getData(type = "exercise")
                        LoadUserDataForDB(activity!!).getData()
                        LoadUserDataForDB(activity!!).getWorkoutData()
                        LoadUserDataForDB(activity!!).getWaterData()
                    }

                    // An empty height sends the user to SignUpBasic with their data as JSON
                    // through replaceFragmentWithoutBack; otherwise the weight logs are stored,
                    // MainActivity starts and this activity finishes.
                    if (appSession!!.user!!.height.isEmpty()) {
                        bundle = Bundle()
                        bundle!!.putString("json_data", Gson().toJson(userDTO))
                        fragment = SignUpBasic()
                        fragment!!.arguments = bundle
                        replaceFragmentWithoutBack(R.id.container, fragment!!, "SignUpBasic")
                        return@Observer
                    } else {
                        loadWeightLogData(appSession!!.user!!)
                        val intent = Intent(activity, MainActivity::class.java)
                        // These flags start MainActivity as a new task entry, reusing an existing
                        // instance instead of stacking another.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        activity!!.finish()
                    }
                } else {
                    // Uses the server message when it is present and non-empty, else the generic
                    // network_error text.
                    val errorMsg: String =
                        if (result.result.message != null && result.result.message!!.isNotEmpty()) {
                            result.result.message!!
                        } else {
                            resources.getString(R.string.network_error)
                        }

                    // errorType 3 always shows the network error and -1 shows errorMsg; any other
                    // code shows nothing beyond the dismissed progress dialog.
                    when (result.errorType) {
                        3 -> {
                            dialogOK(
                                activity!!, resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                        -1 -> {//server error
                            when (result.params[0]) {
                                "facebook", "google" -> {
                                    // For a social sign-up whose email is already registered, the
                                    // same userDTO is sent as a login request instead of showing
                                    // the error.
                                    if (errorMsg.contains("Email already exist")) {
                                        login()
                                    } else {
                                        dialogOK(
                                            activity!!,
                                            resources.getString(R.string.whoops),
                                            errorMsg
                                        )
                                    }
                                }
                                else -> {
                                    dialogOK(
                                        activity!!,
                                        resources.getString(R.string.whoops),
                                        errorMsg
                                    )
                                }
                            }
                        }
                    }
                }
                // Dismissing again is harmless because onPostUpdateData checks isShowing first;
                // the SignUpBasic branch returns before reaching this line.
                onPostUpdateData(result.requestType)
            }

        updateDataViewModel!!.successData.observe(this, successObservable)
    }

    /**
     * initView reads these back to prefill the fields on the next visit.
     */
    private fun setRememberMe(data: String, password: String) {
        appSession!!.loginId = data
        appSession!!.password = password
        appSession!!.isRememberMe = true
    }

    /**
     * Any dialog still showing is dismissed before a new one is created, so with overlapping
     * requests only the newest is visible.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null)
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null)
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
    }

    /**
     * Replaces the local weight log table with the server's list. Entries are converted first on
     * the calling thread; then deleteAllWeightLog runs on the io scheduler, and only after it
     * emits does addAllWeightLog run, so the insert always follows the delete. Example: three
     * server entries become three DBUserWeight rows, and the final log reports 3 inserted.
     */
    private fun loadWeightLogData(data: UserDTO) {
        if (data.weightLog.isNotEmpty()) {
            var weightList: ArrayList<DBUserWeight> = ArrayList()
            val instance = BaseDB.getInstance(activity!!)
            // One Calendar is reused; each entry sets its time before the date and time strings
            // are read, so no value carries over between entries.
            val calendar = Calendar.getInstance()

            for (weightLog in data.weightLog) {
                val obj = DBUserWeight()
                obj.uuid = weightLog.uid
                obj.userId = weightLog.userId
                obj.weight = Utilities.getDouble(weightLog.weight)
                obj.content = "Weight Log Added"
                // Every createdAt must parse; the !! throws inside the loop, before the delete is
                // started, if any entry does not.
                calendar.timeInMillis = DateUtilsApp.parseDate(weightLog.createdAt)!!.time
                obj.date = Utilities.getDateByFormat(calendar)!!
                obj.time = Utilities.getTimeByFormat(calendar)!!

                weightList.add(obj)
            }

            Observable.create(ObservableOnSubscribe<Int> {
                //delete all the old data
                it.onNext(instance!!.userWeightDAO().deleteAllWeightLog())
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    Observable.create(ObservableOnSubscribe<List<Long>> {
                        //insert the new weight log
                        it.onNext(instance!!.userWeightDAO().addAllWeightLog(weightList))
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {
                            log(javaClass.name, "weight log inserted : ${it.size}")
                        }
                    )
                }
            )
        }
    }

    /**
     * Handles Google sign-in, the return from TermsAndCondition and, through callbackManager,
     * Facebook login in one place. The early return when detached also skips the Facebook
     * forwarding and the header reset.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (requestCode == TERMS_AND_CONDITIONS_REQUEST_CODE) {
            // The path resumes whenever the returned data carries the isFrom tag, whatever the
            // result code.
            if (data?.getStringExtra("isFrom") != null) {
                when (data.getStringExtra("isFrom")) {
                    "googleLogin" -> {
                        val signInIntent = mGoogleSignInClient!!.signInIntent
                        startActivityForResult(signInIntent, RC_SIGN_IN)
                    }
                    "fbLogin" -> {
                        fbLoginButton.performClick()
                    }
                    "normalLogin" -> {
                        // normalLogin rebuilds the email request from the email and password
                        // fields kept since isValid, exactly as onClick does.
                        userDTO = UserDTO()
                        userDTO!!.email = email
                        userDTO!!.password = password
                        userDTO!!.deviceId = Utilities().macAddr
                        userDTO!!.deviceType = "android"
                        userDTO!!.notificationId = fcmToken
                        userDTO!!.socialId = ""

                        mgr!!.hideSoftInputFromWindow(etEmail.windowToken, 0)

                        upValues.clear()
                        upValues["email"] = userDTO!!.email!!
                        upValues["password"] = userDTO!!.password!!
                        upValues["imei"] = userDTO!!.deviceId!!
                        upValues["notification_id"] = userDTO!!.notificationId!!
                        upValues["device_type"] = "android"
                        upValues["device_name"] = Build.MANUFACTURER
                        upValues["modal_no"] = Build.MODEL
                        upValues["os_version"] = Build.VERSION.SDK_INT.toString()
                        upValues["social_type"] = "email"
                        upValues["social_id"] = userDTO!!.socialId!!

                        checkPreUpdateData("register")
                        updateDataViewModel!!.fetchData(
                            upValues,
                            appSession!!,
                            utilities!!,
                            "register",
                            params = arrayOf("email")
                        )
                    }
                }
            }
        }

        // Called for every request code, so the Facebook SDK can pick out its own result and
        // deliver it to facebookCallback.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        initHeader()
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case only logs the
     * status code and shows a toast.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val acct = completedTask.getResult(ApiException::class.java)

            log(javaClass.name, "account : $acct")
            log(javaClass.name, "email : ${acct!!.email}")
            log(javaClass.name, "id : ${acct.id}")
            log(javaClass.name, "photo : ${acct.photoUrl}")

            userDTO = UserDTO()
            // The string templates turn a null id or email into the text null rather than
            // throwing.
            userDTO!!.socialId = "${acct.id}"
            userDTO!!.socialType = "google"
            userDTO!!.email = "${acct.email}"
            userDTO!!.deviceId = Utilities().macAddr
            userDTO!!.deviceType = "android"
            userDTO!!.notificationId = fcmToken
            name = acct.displayName!!

            upValues.clear()
            // The Google request adds a username key equal to the email, which the Facebook path
            // does not send.
            upValues["username"] = userDTO!!.email!!
            upValues["email"] = userDTO!!.email!!
            upValues["password"] = ""
            upValues["imei"] = userDTO!!.deviceId!!
            upValues["notification_id"] = userDTO!!.notificationId!!
            upValues["device_type"] = "android"
            upValues["device_name"] = Build.MANUFACTURER
            upValues["modal_no"] = Build.MODEL
            upValues["os_version"] = Build.VERSION.SDK_INT.toString()
            upValues["social_type"] = userDTO!!.socialType!!
            upValues["social_id"] = userDTO!!.socialId!!

            checkPreUpdateData("register")
            // params carries google, so the observer stores it as socialType and applies the same
            // already-exists fallback to login() as for Facebook.
            updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "register", params = arrayOf("google"))
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            log(javaClass.name, "signInResult:failed code=${e.statusCode}")
            Toast.makeText(
                activity,
                "Google SignIn :failed User info is not getting!",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Retries the last social sign-up as a login with the current userDTO; the reply reaches the
     * same observer as register. Without a device id, it asks for READ_PHONE_STATE with code 1006
     * and sends nothing.
     */
    private fun login() {
        if (userDTO!!.deviceId.isNullOrEmpty()) {
            checkPermission(
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                arrayOf(1006)
            )
            return
        }

        upValues.clear()
        upValues["username"] = userDTO!!.email!!
        upValues["email"] = userDTO!!.email!!
        upValues["password"] = ""
        upValues["imei"] = userDTO!!.deviceId!!
        upValues["notification_id"] = userDTO!!.notificationId!!
        upValues["device_type"] = "android"
        upValues["device_name"] = Build.MANUFACTURER
        upValues["modal_no"] = Build.MODEL
        upValues["os_version"] = Build.VERSION.SDK_INT.toString()
        upValues["social_type"] = userDTO!!.socialType!!
        upValues["social_id"] = userDTO!!.socialId!!

        checkPreUpdateData("login")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "login")
    }

    /**
     * Reports RESULT_OK to the target fragment, if one was set with a non-zero request code,
     * before the fragment is destroyed; then it sets StartActivity's header with options hidden
     * and an empty title.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }

        super.onDestroy()

        val activity = activity as StartActivity
        activity.setHeaderVisibility(View.VISIBLE)
        activity.setHeaderOptionVisibility(View.GONE)
        activity.setHeaderSkip(View.GONE)
        activity.setTitleHeader("")
    }
}
