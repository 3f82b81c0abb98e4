/*
 * Runs the welcome screen: a three-page pager with an indicator, plus buttons that lead to
 * sign-in, sign-up or Google sign-in. For Google sign-in, onClick starts the sign-in intent and
 * onActivityResult passes the result to handleSignInResult. That method fills upValues and sends a
 * "register" request through updateDataViewModel. The answer comes back to the observer set up in
 * initUpdateData, which stores the user in appSession and then opens either SignUpBasic or
 * MainActivity. onAttach builds the Google client and onCreate creates the view model before
 * initUpdateData observes it, so both exist before any click or result arrives.
 */
package com.normetix.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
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
import com.normetix.util.BaseInterface
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.welcome.*
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.HashMap

/**
 * Acts as the UpdateDataView for its view model: it supplies the view model and request map, and
 * shows and hides the progress dialog around a request.
 */
class Welcome : BaseFragment(), BaseInterface, View.OnClickListener, ViewPager.OnPageChangeListener,
    UpdateDataView
{

    // Backing field for dialogProgress; the public property only forwards reads and writes to it.
    private var dialogProgressInternal : DialogProgress? = null
    var dialogProgress: DialogProgress?
        get() {
            return dialogProgressInternal
        }
        set(value) {
            dialogProgressInternal = value
        }

    // Set in onCreate; initUpdateData and handleSignInResult dereference it with !!, so it must be
    // assigned before either runs.
    override var updateDataViewModel: UpdateDataViewModel? = null
    // One map reused for every request; handleSignInResult clears it first so keys from an earlier
    // attempt are not resent.
    override val upValues: HashMap<String, String> = HashMap()
    // First built from the Google account, then replaced by the UserDTO the server returns on
    // success.
    private var userDTO: UserDTO? = null

    private var appVersion: String = ""
    // Sent as notification_id in the Google registration request.
    private var fcmToken = "1234567890"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initUpdateData, which observes successData on this instance.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(context!!)

        initHeader()
        initView()

        // utilities and the Google client must both be set before a click, because onClick reads
        // them with !!.
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        appVersion = utilities!!.appVersion
        // Logs a Base64 SHA digest of each signing signature.
        getKeyHash()
    }

    private fun initHeader() {
        // Casts the host to StartActivity to hide its header, which throws if the host is another
        // activity; when detached it returns silently.
        activity?.also {
            (it as StartActivity).setHeaderVisibility(View.GONE)
        } ?: return
    }

    private fun initView() {
        // Uses childFragmentManager so the page fragments belong to this fragment, not to the
        // activity.
        vwPager.adapter = PagerAdapter(childFragmentManager)
        tvSignUp.setOnClickListener(this)
        tvLogin.setOnClickListener(this)
        ivGoogle.setOnClickListener(this)
        // The indicator is bound to the pager and receives this fragment's page callbacks, which
        // are all empty.
        pIndicator.setViewPager(vwPager)
        pIndicator.setOnPageChangeListener(this)
    }

    // Each page is a new WelcomeFragment whose "position" argument is 0, 1 or 2; the argument lets
    // a page that FragmentStatePagerAdapter destroys and recreates know which page it is.
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            val args = Bundle()
            args.putInt("position", position)
            val fragment = WelcomeFragment()
            fragment.arguments = args
            return fragment
        }

        override fun getCount(): Int {
            return 3
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onActivityResult forwards every result to callbackManager, so it must be created here
        // before any result can arrive.
        callbackManager = CallbackManager.Factory.create()

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso!!)
    }

    override fun onClick(view: View) {
        // Matches the clicked view by identity against the layout's synthetic view references.
        when (view) {
            ivGoogle -> {
                // Checks the network before launching Google sign-in; otherwise it shows the
                // whoops / network_error dialog.
                if(utilities!!.isNetworkAvailable()) {
                    val signInIntent = mGoogleSignInClient!!.signInIntent
                    startActivityForResult(signInIntent, RC_SIGN_IN)
                } else {
                    dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }

            tvLogin -> replaceFragmentWithoutBackAndAnimation(R.id.container, SignIn(), "SignIn")

            tvSignUp -> replaceFragmentWithoutBack(R.id.container, SignUp(), "SignUp")
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    // Reads the package's signatures, hashes each with SHA and logs the Base64 form;
    // NameNotFoundException and NoSuchAlgorithmException are printed, not rethrown.
    private fun getKeyHash() {
        log(javaClass.name, "YourKeyHash : called ")
        try {
            val info: PackageInfo =activity!!.packageManager.getPackageInfo(activity!!.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                // A new digest for each signature keeps one signature's bytes out of the next
                // hash.
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                log(javaClass.name, "YourKeyHash : ${Base64.encodeToString(md.digest(), Base64.DEFAULT)}")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles results only while the fragment is attached; only RC_SIGN_IN is decoded here,
        // but every result also reaches callbackManager and the header is hidden again.
        activity?.also {
            if (requestCode == RC_SIGN_IN) {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }

            callbackManager!!.onActivityResult(requestCode, resultCode, data)
            initHeader()
        } ?: return
    }


    override fun onPause() {
        log(javaClass.name, "sign in on pause")
        super.onPause()
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // block and its toast.
            val account = completedTask.getResult(ApiException::class.java)
            log(javaClass.name, "account : " + account)

            log(javaClass.name, "email : " + account!!.email)
            log(javaClass.name, "id : " + account.id)
            log(javaClass.name, "photo : " + account.photoUrl)

            userDTO = UserDTO()
            userDTO!!.socialId = account.id.toString()
            userDTO!!.socialType = "google"
            userDTO!!.email = account.email.toString()
            // The device id comes from a new Utilities instance rather than the shared one.
            userDTO!!.deviceId = Utilities().macAddr
            userDTO!!.deviceType = "android"
            userDTO!!.notificationId = fcmToken

            upValues.clear()
            upValues["username"] = userDTO!!.email!!
            upValues["email"] = userDTO!!.email!!
            upValues["password"] = ""
            upValues["imei"] = userDTO!!.deviceId
            upValues["notification_id"] = userDTO!!.notificationId
            upValues["device_type"] = "android"
            upValues["device_name"] = Build.MANUFACTURER
            upValues["modal_no"] = Build.MODEL
            upValues["os_version"] = Build.VERSION.SDK_INT.toString()
            upValues["social_type"] = "google"
            upValues["social_id"] = userDTO!!.socialId

            // Registers with the Google identity; the outcome is not returned here but delivered
            // to the successData observer.
            updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "register", null, arrayOf("google"))

        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            log(javaClass.name, "signInResult:failed code=" + e.statusCode)
            Toast.makeText(activity, "Google SignIn :failed User info is not getting!", Toast.LENGTH_LONG).show()
        }

    }

    // The observer is bound to this fragment's lifecycle, so LiveData delivers results only while
    // the fragment is started and removes the observer when it is destroyed.
    override fun initUpdateData() {
        // Create the observer which updates the UI.
        val updateDataObserver = object : Observer<LiveDataResult> {
            override fun onChanged(updateDataResult: LiveDataResult?) {
                // A null result is ignored and the progress dialog stays as it is.
                updateDataResult ?: return
                onPostUpdateData(updateDataResult.requestType)
                if (updateDataResult.isSuccess) {
                    // Assumes the payload is a UserDTO; any other type throws ClassCastException.
                    userDTO = updateDataResult.result.data as UserDTO

                    // to send data on signupbasic for update
                    bundle = Bundle()
                    bundle!!.putString("json_data", Gson().toJson(userDTO))
                    fragment = SignUpBasic()
                    fragment!!.arguments = bundle
                    fragment!!.setTargetFragment(this@Welcome, 9090)

                    // Stored in the session before the token and height checks below read
                    // appSession.user.
                    appSession!!.user = userDTO

                    // The loaders start only when the server returned a non-empty token.
                    if(appSession!!.user!!.token.isNotEmpty()){
                        Log.i("LoaddataBaseCalled", "LoaddataBaseCalled >> Welcome" )
                        LoadDataForDB(activity!!).getData("", null, "exercise", "", "")
                        LoadUserDataForDB(activity!!).getData()
                        LoadUserDataForDB(activity!!).getWorkoutData()
                        LoadUserDataForDB(activity!!).getWaterData()
                    }

                    // ask for basic info when the height is missing, otherwise go to the main activity
                    if (appSession!!.user!!.height.isEmpty()) {
                        // A missing height sends the user to SignUpBasic with the user as JSON
                        // under "json_data"; the return ends onChanged, whose first
                        // onPostUpdateData call has already closed the dialog.
                        bundle = Bundle()
                        bundle!!.putString("json_data", Gson().toJson(userDTO))
                        fragment = SignUpBasic()
                        fragment!!.arguments = bundle
                        replaceFragmentWithoutBack(R.id.container, fragment!!, "SignUpBasic")
                        return
                    } else {
                        // With a height present, the weight log is stored and MainActivity is
                        // opened; finishing this activity keeps back navigation from returning
                        // here.
                        loadWeightLogData(appSession!!.user!!)

                        val intent = Intent(activity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        activity!!.finish()
                    }
                } else {

                    // Uses the server message when it is non-empty, else the network_error string.
                    var message = if (!updateDataResult.result.message.isNullOrEmpty()) {
                        updateDataResult.result.message
                    } else {
                        resources.getString(R.string.network_error)
                    }
                    // errorType 3 always shows the generic network error and ignores the message;
                    // -1 shows the message; any other value shows nothing.
                    when (updateDataResult.errorType) {
                        3 -> dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error)
                        )
                        -1 -> dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            message
                        )
                    }
                }
                onPostUpdateData(updateDataResult.requestType)
            }
        }

        updateDataViewModel!!.successData.observe(this, updateDataObserver)
    }

    // Closes any dialog that is still showing before creating a new one, so this fragment shows at
    // most one progress dialog.
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    // Only hides the dialog and keeps the reference; a second call does nothing because the dialog
    // is no longer showing.
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    // With an empty weightLog nothing changes and the stored rows stay; otherwise each server
    // entry becomes a DBUserWeight and the table is replaced.
    private fun loadWeightLogData(data: UserDTO) {
        if (data.weightLog.isNotEmpty()) {

            var userWeightList = mutableListOf<DBUserWeight>()
            var baseDB = BaseDB.getInstance(activity!!)

            for (log in data.weightLog) {
                var userWeightEntity = DBUserWeight().apply {
                    uuid = log.uid
                    userId = log.userId
                    // The weight text is turned into a double by Utilities.getDouble.
                    weight = Utilities.getDouble(log.weight)
                    content = "Weight Log Added"

                    val calendar = Calendar.getInstance()
                    // createdAt is parsed to milliseconds so one Calendar yields separate date and
                    // time strings.
                    calendar.timeInMillis = DateUtilsApp.parseDate(log.createdAt)!!.time
                    date = Utilities.getDateByFormat(calendar)
                    time = Utilities.getTimeByFormat(calendar)
                }
                userWeightList.add(userWeightEntity)
            }


            // clear the stored weight log first, then insert the fresh entries
            Observable.create<Int> { emitter ->
                var deleted = baseDB!!.userWeightDAO().deleteAllWeightLog()
                // Insertion starts only when this delete count arrives on the main thread, so the
                // new rows are never removed by the delete.
                emitter.onNext(deleted)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {

                    var observable = Observable.create<List<Long>> { emitter ->
                        val result = baseDB!!.userWeightDAO().addAllWeightLog(userWeightList)
                        // Emits the inserted row ids; their count is logged, e.g. 4 entries give
                        // "weight log inserted : 4".
                        emitter.onNext(result)
                    }

                    observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            it.printStackTrace()
                        }, onNext = {
                            log(javaClass.name, "weight log inserted : ${it.size}")

                        })
                })
        }
    }
}
