/*
 * Drives the app's home screen: it reads the selected day's calories eaten, calories burnt and
 * glasses of water from the local database, reads that day's step total from Google Fit, and
 * animates each progress ring, showing a goal-complete dialog the first time a day's goal is
 * passed. selectedDate ties these together: the horizontal calendar and the date picker both reset
 * the rings, change it and reload the day. Google Fit steps are also turned into calories and
 * saved as a "google_fit" workout row for that day. Tiles open dashboard fragments with Home as
 * their target, and onActivityResult re-runs initView when results come back. It also chains
 * one-time tutorial overlays, schedules four daily reminders, shares goal screenshots and sends
 * logout through UpdateDataViewModel.
 */
package com.normetix.ui

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogPromotions
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.MyBroadcastReceiver
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.VideoFoodActivityFromDeepLink
import com.normetix.util.AppSession
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities
import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.OnViewInflateListener
import org.json.JSONObject

// Home screen fragment showing the user's daily goal progress.
/**
 * Home screen fragment. The onboarding tutorial overlays are chained:
 * each one is shown once and then hands over to the next.
 */
class Home : BaseFragment(), View.OnClickListener, UpdateDataView, DialogGoalComplete.OnDialogConfirmListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DialogPromotions.OnDialogPromotionListener {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: Home? = null
        fun applicationContext(): Context {
            // Throws unless a Home has been constructed and that instance is still attached,
            // since both the instance and its context are forced non-null.
            return instance!!.context!!
        }
    }

    /**
     * Holds the inflated home layout; the other methods reach views through requireView(), which
     * returns this same view while the fragment has it.
     */
    private var rootView: View? = null
    /**
     * Calorie-eaten goal, used as the divisor for the eaten ring's percentage and as the total
     * shown while it animates; the 1400 start value is replaced from the session goal in
     * onViewCreated and again in initView, before getData can deliver a total.
     */
    private var eaten = 1400f
    /**
     * Calorie-burnt goal, the divisor for the burn ring in setCalorieBurnData and setData; like
     * eaten, it is overwritten from the session goal before the first reading is drawn.
     */
    private var burnt = 1350f
    /**
     * Total shown on the kgs-lost card by setData only; setWeightLoss computes its own figures
     * from the session weights and does not read it.
     */
    private var kgLost = 10f
    /**
     * Length in milliseconds of every ring animation in this fragment: the eaten, burnt, weight
     * and setData animators all take it.
     */
    val duration = 300L
    /**
     * Day the screen shows. onViewCreated sets it to today, and the horizontal calendar and the
     * date picker replace it. It feeds the database queries, the Google Fit time range, the
     * goal-complete log keys, new google_fit workout rows and the selected_date argument of each
     * dashboard.
     */
    var selectedDate = ""

    /**
     * Bound in onViewCreated before initView loads an ad into it; touching it earlier throws
     * UninitializedPropertyAccessException, which the surrounding try blocks would swallow.
     */
    lateinit var adView: AdView

    /**
     * Built only on the first initView; initView runs again from onActivityResult, and the null
     * check stops it from building a second calendar over the same view.
     */
    private var horizontalCalendar: HorizontalCalendar? = null
    /**
     * Fetched in onViewCreated; startReminder dereferences it with !!, so the reminder setters at
     * the end of initView depend on onViewCreated having set it.
     */
    private var setReminder: SetReminder? = null

    val alarmTimeForTestingHour = 13
    val alarmTimeForTestingMinute = 37

    init {
        // Each new Home replaces the static instance, so applicationContext() always uses the
        // most recently constructed one.
        instance = this
    }

    /**
     * Observes successData for this fragment's lifecycle. A success acts only on the "logout"
     * request, which hands over to MainActivity.logout(); a failure shows a dialog chosen by
     * errorType. Whatever the outcome, onPostUpdateData then dismisses the progress dialog that
     * checkPreUpdateData opened.
     */
    override fun initUpdateData() {
        // The !! needs updateDataViewModel set first, which onViewCreated does on the line before
        // it calls this method.
        updateDataViewModel!!.successData.observe(this, androidx.lifecycle.Observer { result: LiveDataResult? ->
            if (result == null) {
                // A null value from the LiveData is skipped, and the progress dialog stays open.
                return@Observer
            }

            if (result.isSuccess) {
                if (result.requestType == "logout") {
                    (activity as MainActivity).logout()
                }
            } else {
                // Falls back to the network_error string when the server message is null or empty,
                // so the -1 dialog has text even without a server message.
                val message: String =
                    if (result.result.message != null && result.result.message!!.isNotEmpty())
                        result.result.message!!
                    else
                        resources.getString(R.string.network_error)

                // -1 shows the returned message, 3 a generic network error
                when (result.errorType) {
                    -1 ->
                        dialogOK(activity!!, resources.getString(R.string.whoops), message)

                    3 ->
                        dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }

            // Any errorType other than -1 and 3 shows no dialog but still reaches this line.
            onPostUpdateData(result.requestType)
        })
    }

    /**
     * Only one progress dialog is tracked. checkPreUpdateData closes a showing one before
     * replacing the reference, because a dialog whose reference is lost could no longer be
     * dismissed from here.
     */
    private var dialogProgress: DialogProgress? = null

    /**
     * Called before a request starts, as logout does; onPostUpdateData or dismissProgress closes
     * the dialog shown here.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }

        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    /**
     * Closes the dialog only while it is showing; requestType is not read, so every request closes
     * it the same way.
     */
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    /**
     * Null until onViewCreated creates it, scoped to this fragment; initUpdateData and logout both
     * dereference it with !!.
     */
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Request parameters for the view model; logout clears them first so no value from an earlier
     * request goes along.
     */
    override val upValues: HashMap<String, String> = HashMap()

    /**
     * Request code for the in-app update flow; onActivityResult only logs a non-OK result for it.
     */
    val MY_REQUEST_CODE = 1

    /**
     * Promotion dialog callback in which the type picks where to go. "food", "water" and "workout"
     * open the same dashboards as the matching home tiles, "plan" starts the Plans activity and
     * "video" switches the bottom bar. Any other type, or null, only clears Glide's memory cache.
     */
    override fun onBannerClicked(type: String?) {
        // Frees Glide's in-memory image cache before any navigation, as onCancel and onOk also do.
        Glide.get(activity!!).clearMemory()

        when (type) {
            "food" -> {
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "calorie_eaten")
                bundle!!.putString("selected_date", selectedDate)
                // Home becomes the target with request code 9090; a result for that code reaches
                // the else branch of onActivityResult, which re-runs initView.
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }
            "water" -> {
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "water")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }
            "workout" -> {
                bundle = Bundle()
                fragment = WorkoutDashboard()
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "WorkoutDashboard")
            }
            "plan" -> {
                startActivity(Intent(activity, Plans::class.java))
                // Pairs the activity start with the enter and exit animations.
                activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
            "video" -> {
                (activity as MainActivity).setBottomBarItemToId(R.id.navigation_video)
            }
        }
    }

    /**
     * Goal-complete dialog callbacks: cancelling or confirming only clears Glide's memory cache;
     * sharing goes through onShare instead.
     */
    override fun onCancel() {
        Glide.get(activity!!).clearMemory()
    }

    override fun onOk() {
        Glide.get(activity!!).clearMemory()
    }

    /**
     * Request code for the storage permission request in onShare; onRequestPermissionsResult
     * matches on it.
     */
    private val STORAGE_PERMISSION = 1
    /**
     * Both storage permissions are requested together under STORAGE_PERMISSION.
     */
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    /**
     * A result for request code 1 resumes the share started in onShare, using the shareView and
     * goalType that onShare stored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_PERMISSION) onShareView()
    }

    /**
     * Set by onShare and read by onShareView, so the share can resume after the permission
     * callback, which carries neither value.
     */
    private var shareView: View? = null
    private var goalType: String? = null

    /**
     * Captures the screen, writes it to a JPEG and opens the share chooser; shareView must already
     * be set, so onShare has to run first.
     */
    fun onShareView() {
        val screenShot = getScreenShot(shareView)
        store(screenShot)
    }

    /**
     * Goal-complete dialog callback. It stores the view and goal type, then shares at once when
     * write permission is held, or asks for the storage permissions and lets
     * onRequestPermissionsResult resume the share.
     */
    override fun onShare(view: View, goalType: String) {
        this.goalType = goalType
        shareView = view

        // Without WRITE_EXTERNAL_STORAGE the request below asks for both storage permissions under
        // code 1.
        if (ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                onShareView()
            } else
                ActivityCompat.requestPermissions(
                    activity!!,
                    PERMISSIONS_STORAGE_FOR_GALLERY, STORAGE_PERMISSION
                )
        } else
            onShareView()
    }

    /**
     * Returns the drawing cache of the root of the given view's hierarchy, not just the given
     * view, so the image covers everything drawn in that window; a null view throws on the !!.
     */
    private fun getScreenShot(view: View?): Bitmap {
        val rootView = view!!.rootView
        rootView?.isDrawingCacheEnabled = true
        return rootView!!.drawingCache
    }

    // Writes the screenshot into the app's external files folder, then shares it
    private fun store(bm: Bitmap) {
        // getOutputMediaFile returns null when the folder cannot be made; the !! then throws, the
        // catch below prints it, and nothing is shared.
        val file = getOutputMediaFile()
        try {
            // File names only go down to the minute, so a second share within the same minute
            // deletes and rewrites the earlier file.
            if (file!!.exists()) {
                file.delete()
            }
            // The share starts only when a new file was created; a false return skips it without
            // any message.
            if (file.createNewFile()) {
                val fout = FileOutputStream(file)
                // JPEG at quality 85; the stream is flushed and closed before the file is handed
                // to another app.
                bm.compress(Bitmap.CompressFormat.JPEG, 85, fout)
                fout.flush()
                fout.close()
                shareImage(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds <external storage>/Android/data/<package>/files/MI_ddMMyyyy_HHmm.jpg and makes the
     * folders when they are absent; it returns null when mkdirs fails. The file itself is not
     * created here.
     */
    private fun getOutputMediaFile(): File? {
        val dataPath = "${Environment.getExternalStorageDirectory()}/Android/data/${context!!.packageName}/files"
        val mediaStorageDir = File(dataPath)
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) return null
        }

        // No Locale is passed, so the device's default locale formats the time stamp.
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())

        val file = "MI_$timeStamp"  + ".jpg"
        val path = mediaStorageDir.path + File.separator + file

        return File(path)
    }

    // Input Section
    internal var glassConsumed: Float = 0F

    /**
     * Wraps the file in a content URI from the app's FileProvider authority and sends it with
     * ACTION_SEND. The text depends on goalType: each known type scans appMessages for its own
     * message id and appends that description when found, else sends the sentence alone; an
     * unknown type sends only the image.
     */
    private fun shareImage(file: File) {
        val uri = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file)
        if (uri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // Grants the receiving app read access to the content URI.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The MIME type comes from the content resolver for this URI.
            shareIntent.setDataAndType(uri, context!!.contentResolver.getType(uri))
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            goalType?.let { goalType ->
                when (goalType) {
                    "Calorie" -> {
                        var desc: String? = null
                        // Stops at the first entry with the matching id; desc stays null when none
                        // matches or the list is empty. A null anywhere along
                        // appSession.urls.result.appMessages throws, which the try in store
                        // catches, so nothing is shared.
                        for (i in appSession!!.urls!!.result!!.appMessages!!.indices) {
                            if (appSession!!.urls!!.result!!.appMessages!![i].id == 561) {
                                desc = appSession!!.urls!!.result!!.appMessages!![i].description
                                break
                            }
                        }
                        desc?.let {
                            // eaten is the calorie goal here and prints as a Float, such as
                            // 2000.0.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily calorie intake $eaten goal on NormeTix. $it")
                        } ?: kotlin.run {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily calorie intake $eaten goal on NormeTix.")

                        }
                    }
                    "Workout" -> {
                        var desc: String? = null
                        for (i in appSession!!.urls!!.result!!.appMessages!!.indices) {
                            if (appSession!!.urls!!.result!!.appMessages!![i].id == 563) {
                                desc = appSession!!.urls!!.result!!.appMessages!![i].description
                                break
                            }
                        }
                        desc?.let {
                            // burnt is the burn goal and prints as a Float, such as 500.0.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily workout $burnt goal on NormeTix. $it")
                        } ?: kotlin.run {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily workout $burnt goal on NormeTix.")
                        }
                    }
                    "Steps" -> {
                        var desc: String? = null
                        for (i in appSession!!.urls!!.result!!.appMessages!!.indices) {
                            if (appSession!!.urls!!.result!!.appMessages!![i].id == 564) {
                                desc = appSession!!.urls!!.result!!.appMessages!![i].description
                                break
                            }
                        }
                        desc?.let {
                            // The number in the text is the daily steps goal from the session, not
                            // the steps read from Google Fit.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily steps ${appSession!!.user!!.goal.dailyStepsCount} goal on NormeTix. $it")
                        } ?: kotlin.run {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily steps ${appSession!!.user!!.goal.dailyStepsCount} goal on NormeTix.")
                        }
                    }
                    "GlassDrink" -> {
                        var desc: String? = null
                        for (i in appSession!!.urls!!.result!!.appMessages!!.indices) {
                            if (appSession!!.urls!!.result!!.appMessages!![i].id == 562) {
                                desc = appSession!!.urls!!.result!!.appMessages!![i].description
                                break
                            }
                        }
                        desc?.let {
                            // glassConsumed is the glasses-per-day goal and prints as a Float,
                            // such as 8.0.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily water intake $glassConsumed goal on NormeTix. $it")
                        } ?: kotlin.run {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily water intake $glassConsumed goal on NormeTix.")
                        }
                    }
                    else -> {}
                }
            }
            // createChooser makes the system show its app picker; an ActivityNotFoundException is
            // turned into a toast.
            try {
                startActivity(Intent.createChooser(shareIntent, "Share Goal"))
            } catch (ex: android.content.ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only inflates; all wiring waits for onViewCreated, where the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.home, container, false)
        return rootView
    }

    /**
     * Order matters here. The view model comes before initUpdateData, the session and helpers
     * before initHeader and initView (which use them with !!), and the goals and today's date
     * before initView draws the rings. The whole body shares one try, so a failure such as a
     * missing session user stops the remaining setup and is only printed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            adView = view.findViewById(R.id.adViewFile)
            // Init View Model
            updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
            initUpdateData()
            bundle = arguments

            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            setReminder = SetReminder.getInstance(activity!!)

            // mgr is used at the end of initView to hide the soft keyboard.
            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            initHeader()
            // Created but not shown; checkPreUpdateData replaces it when a request starts.
            dialogProgress = DialogProgress(activity!!)
            // The three goals are copied into fields because the rings and share texts read these
            // fields, not the session.
            eaten = appSession!!.user!!.goal.totalCalEaten.toFloat()
            burnt = appSession!!.user!!.goal.totalCalBurnt.toFloat()
            glassConsumed = appSession!!.user!!.goal.totalGlassPerDay.toFloat()
            // Today's date from Utilities, in the same form that later choices get from
            // getDateByFormat(calendar).
            selectedDate = Utilities.getDateByFormat()

            initView()

            // Marks the welcome screen as seen once Home has set up.
            appSession!!.isShowWelcomeScreen = false

            fetchPromotions()

            // When the session says the app came from a deep link, VideoFoodActivityFromDeepLink
            // starts on top of Home after setup.
            if (appSession!!.isFromDeepLink) {
                startActivity(Intent(context, VideoFoodActivityFromDeepLink::class.java))
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Hides the activity header, shows the tabs and clears the title; it runs in onViewCreated and
     * again on every onActivityResult. A ClassCastException from an activity that is not a
     * MainActivity is caught and printed.
     */
    private fun initHeader() {
        try {
            if (activity != null) {
                val mainActivity = activity as MainActivity
                mainActivity.setHeaderVisibility(View.GONE)
                mainActivity.setTabVisibility(View.VISIBLE)
                mainActivity.setTitleHeader("")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Offers the restart prompt once a downloaded update is ready to install
    private val listener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate()
        }
    }
    /**
     * Created only by checkUpdate; the RESTART action in popupSnackbarForCompleteUpdate calls it
     * through !!, so that action depends on checkUpdate having run.
     */
    private var appUpdateManager: AppUpdateManager? = null

    /**
     * Wires tile clicks, loads the banner ad, loads the day's data, builds the calendar once,
     * draws the weight ring, checks Google Fit, starts the tutorial chain and schedules the
     * reminders. onActivityResult runs it again, which also restores the click listeners that
     * onClick removes from a tile before opening its dashboard.
     */
    private fun initView() {
        try{
            requireView().findViewById<ImageView>(R.id.ivOpenNav).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvDate).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llCalorieEaten).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llWaterDrink).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llWeight).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llWorkout).setOnClickListener(this)
            requireView().findViewById<RelativeLayout>(R.id.rvSmartTracker).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvStepsSync).setOnClickListener(this)

            Log.i("UserDetails","UserDetails${appSession!!.user}")
            // The ad request has no extras; the listener below is attached right after loadAd, on
            // the same thread, so it is in place before any load callback is delivered.
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)

            // Only onAdOpened does anything beyond the base class: it shows a toast.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Toast.makeText(activity!!, "ad is open", Toast.LENGTH_LONG).show()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                }
            }
            // Goals are re-read so that a re-run from onActivityResult picks up goals changed in
            // the session since onViewCreated.
            eaten = appSession!!.user!!.goal.totalCalEaten.toFloat()
            burnt = appSession!!.user!!.goal.totalCalBurnt.toFloat()
            // Starts the three database reads; their results land on the main thread after this
            // method returns.
            getData(selectedDate)
            // The calendar spans from six months ago up to today, so no future day can be picked
            // there.
            val startDate: Calendar = Calendar.getInstance()
            startDate.add(Calendar.MONTH, -6)
            val endDate: Calendar = Calendar.getInstance()
            if (horizontalCalendar == null) {
                // Five dates are visible at once in R.id.hcvDate.
                horizontalCalendar = HorizontalCalendar.Builder(activity,
                    R.id.hcvDate)
                .range(startDate, endDate)
                .datesNumberOnScreen(5)
                .build()

                horizontalCalendar!!.calendarListener = object : HorizontalCalendarListener() {
                    override fun onDateSelected(date: Calendar?, position: Int) {

                        // A null date is ignored. Otherwise the label, the reset rings,
                        // selectedDate, the database totals, the Fit steps, the calendar panel and
                        // the weight ring are refreshed in that order; setInitData comes first so
                        // old values do not stay on the rings while the new reads run.
                        if (date != null) {
                            // The label becomes Today, Yesterday or a short "dd MMM" day and month
                            // in the default locale.
                            requireView().findViewById<TextView>(R.id.tvDate).text =  if (DateUtilsApp.isToday(date.timeInMillis))
                                getString(R.string.today)
                            else if (DateUtilsApp.isYesterday(date.timeInMillis)) {
                                getString(R.string.yesterday)
                            } else {
                                val format =
                                    SimpleDateFormat("dd MMM", Locale.getDefault())
                                format.format(date.time)
                            }

                            setInitData()
                            selectedDate = Utilities.getDateByFormat(date)
                            getData(selectedDate)
                            checkGoogleFitDataRequest()
                            // Hides the calendar panel once a date is chosen.
                            requireView().findViewById<LinearLayout>(R.id.llCalender).visibility = View.GONE
                            // A target weight of "0", "0.00" or empty counts as no goal: the ring
                            // stays at 0 of 100 and the card shows the current weight with a Set
                            // Goal prompt. Other spellings of zero, such as "0.0", go to
                            // setWeightLoss.
                            if (appSession!!.user!!.goal.targetWeight == "0" || appSession!!.user!!.goal.targetWeight == "0.00" || appSession!!.user!!.goal.targetWeight.isEmpty()) {
                                requireView().findViewById<ProgressBar>(R.id.cPLost).max = 100
                                requireView().findViewById<ProgressBar>(R.id.cPLost).progress = 0
                                requireView().findViewById<TextView>(R.id.tvKgLost).text =
                                    "${appSession!!.user!!.weight} kgs - Set Goal"
                            } else {
                                setWeightLoss()
                            }
                        }
                    }
                }
            }

            // The same no-goal rule as in onDateSelected, applied to the date shown at setup.
            if (appSession!!.user!!.goal.targetWeight == "0" || appSession!!.user!!.goal.targetWeight == "0.00" || appSession!!.user!!.goal.targetWeight.isEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.cPLost).max = 100
                requireView().findViewById<ProgressBar>(R.id.cPLost).progress = 0
                requireView().findViewById<TextView>(R.id.tvKgLost).text =
                    "${appSession!!.user!!.weight} kgs - Set Goal"
            } else {
                setWeightLoss()
            }
            // Closes the soft keyboard on this fragment's window.
            mgr!!.hideSoftInputFromWindow(view!!.windowToken, 0)
            // Reads steps for selectedDate when Fit access is already held; this path never asks
            // for permission itself.
            checkGoogleFitDataRequest()
            // Starts the tutorial chain; steps already seen are skipped through their session
            // flags.
            showCalEatenTutorial()

            // Four daily reminders at 8:00, 9:00, 14:00 and 21:00 with request codes 10114 to
            // 10117; they are registered again each time initView runs.
            setBreakFastGeneralNotificationAlert()
            setWorkoutGeneralNotificationAlert()
            setLunchGeneralNotificationAlert()
            setDinnerGeneralNotificationAlert()
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    //region Notification
    private fun setBreakFastGeneralNotificationAlert() {
        // Today's date at 8:00:00 with the current milliseconds kept; once 8:00 has passed, the
        // time handed on is already in the past.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        startReminder(
            calendar.timeInMillis,
            "It's Breakfast Time",
            "${getString(R.string.hey_user_did_you_take_your_breakfast_, Utilities.upperCaseFirst(appSession!!.user!!.firstName))}",
            10114
        )
    }

    private fun setWorkoutGeneralNotificationAlert() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        startReminder(
            calendar.timeInMillis,
            "It's Workout Time",
            "Hey! Did you burn calories?",
            10115
        )
    }

    private fun setLunchGeneralNotificationAlert() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 14)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        startReminder(
            calendar.timeInMillis,
            "It's Lunch Time",
            "${getString(R.string.hey_user_did_you_take_your_lunch, Utilities.upperCaseFirst(appSession!!.user!!.firstName))}",
            10116
        )
    }

    private fun setDinnerGeneralNotificationAlert() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 21)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        startReminder(
            calendar.timeInMillis,
            "It's Dinner Time",
            "${getString(R.string.hey_user_did_you_take_your_dinner_, Utilities.upperCaseFirst(appSession!!.user!!.firstName))}",
            10117
        )
    }
  private fun checkUpdate(){
      appUpdateManager = AppUpdateManagerFactory.create(context)
      appUpdateManager!!.registerListener(listener)
      val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
      appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
          if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
              appUpdateManager!!.startUpdateFlowForResult(
                  appUpdateInfo,
                  AppUpdateType.IMMEDIATE,
                  activity,
               MY_REQUEST_CODE)

          } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ) {
              appUpdateManager!!.startUpdateFlowForResult(
                  appUpdateInfo,
                  AppUpdateType.FLEXIBLE,
                  activity,
            MY_REQUEST_CODE)
          } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
              popupSnackbarForCompleteUpdate()
          }
      }
  }
    /**
     * Shows an indefinite snackbar anchored on the kgs-lost text; its RESTART action calls
     * completeUpdate on appUpdateManager.
     */
    fun popupSnackbarForCompleteUpdate() {
        val snackbar = Snackbar.make(requireView().findViewById<TextView>(R.id.tvKgLost),
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("RESTART") { view -> appUpdateManager!!.completeUpdate() }
        // getColor without a theme resolves colorPrimary from this fragment's resources.
        snackbar.setActionTextColor(resources.getColor(R.color.colorPrimary))
        snackbar.show()
    }

    // Tutorial overlays, shown one after another
    var fancyShowCaseViewForSteps: FancyShowCaseView? = null
    var fancyShowCaseViewForVideo: FancyShowCaseView? = null
    var fancyShowCaseViewForWeightLog: FancyShowCaseView? = null
    var fancyShowCaseViewForCalBurnt: FancyShowCaseView? = null
    var fancyShowCaseViewForCalEaten: FancyShowCaseView? = null
    var fancyShowCaseViewForGlasses: FancyShowCaseView? = null

    /**
     * First link of the tutorial chain: calorie eaten, glasses, calorie burnt, weight log, steps,
     * video. A step whose session flag is set jumps straight to the next one. Otherwise it sets
     * the flag, builds an overlay and shows it after 500 ms, and a tap on the overlay's custom
     * view calls the next step, which hides and drops the previous overlay.
     */
    private fun showCalEatenTutorial() {
        if (appSession!!.isViewCalEatenTutorial) {
            showGlassesTutorial()
            return
        }
        // The flag is set before the overlay shows, so leaving the screen mid-tutorial still
        // counts this step as seen.
        appSession!!.isViewCalEatenTutorial = true

        // closeOnTouch(false) leaves the custom view's click listener as the only way to move on.
        fancyShowCaseViewForCalEaten = FancyShowCaseView.Builder(activity!!)
            .focusOn(view!!.findViewById<ImageView>(R.id.imageView2))
            .focusCircleRadiusFactor(2.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_cal_eaten, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.setOnClickListener { showGlassesTutorial() }
                }
            })
            .build()

        // Handler() binds to the calling thread's looper, here the main thread, and delays the
        // show by 500 ms.
        Handler().postDelayed({
            fancyShowCaseViewForCalEaten!!.show()
        }, 500)
    }

    private fun showGlassesTutorial() {
        // Hides the calorie-eaten overlay left by the previous step; when that step was skipped
        // the reference is null and nothing happens.
        fancyShowCaseViewForCalEaten?.hide()
        fancyShowCaseViewForCalEaten = null
        if (appSession!!.isViewGlassesTutorial) {
            showCalBurntTutorial()
            return
        }
        appSession!!.isViewGlassesTutorial = true


        fancyShowCaseViewForGlasses = FancyShowCaseView.Builder(activity!!)
            .focusOn(view!!.findViewById<ImageView>(R.id.imageView3))
            .focusCircleRadiusFactor(2.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_water_log, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.setOnClickListener { showCalBurntTutorial() }
                }
            })
            .build()

        Handler().postDelayed({
            fancyShowCaseViewForGlasses!!.show()
        }, 500)
    }

    private fun showCalBurntTutorial() {
        fancyShowCaseViewForGlasses?.hide()
        fancyShowCaseViewForGlasses = null
        if (appSession!!.isViewCalBurntTutorial) {
            showWeightLogTutorial()
            return
        }
        appSession!!.isViewCalBurntTutorial = true


        fancyShowCaseViewForCalBurnt = FancyShowCaseView.Builder(activity!!)
            .focusOn(view!!.findViewById<ImageView>(R.id.imageView4))
            .focusCircleRadiusFactor(2.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_cal_burnt, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.setOnClickListener { showWeightLogTutorial() }
                }
            })
            .build()

        Handler().postDelayed({
            fancyShowCaseViewForCalBurnt!!.show()
        }, 500)
    }

    private fun showWeightLogTutorial() {
        fancyShowCaseViewForCalBurnt?.hide()
        fancyShowCaseViewForCalBurnt = null
        if (appSession!!.isViewWeightLogTutorial) {
            showStepsTutorial()
            return
        }
        appSession!!.isViewWeightLogTutorial = true


        fancyShowCaseViewForWeightLog = FancyShowCaseView.Builder(activity!!)
            .focusOn(view!!.findViewById<ImageView>(R.id.imageView5))
            .focusCircleRadiusFactor(2.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_weight_log, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.setOnClickListener { showStepsTutorial() }
                }
            })
            .build()

        Handler().postDelayed({
            fancyShowCaseViewForWeightLog!!.show()
        }, 500)
    }

    private fun showStepsTutorial() {
        fancyShowCaseViewForWeightLog?.hide()
        fancyShowCaseViewForWeightLog = null
        if (appSession!!.isViewStepsTutorial) {
            showVideoTutorial()
            return
        }
        appSession!!.isViewStepsTutorial = true
        fancyShowCaseViewForSteps = FancyShowCaseView.Builder(activity!!)
            .focusOn(view!!.findViewById<ImageView>(R.id.ivSteps))
            .focusCircleRadiusFactor(2.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_daily_steps, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.setOnClickListener { showVideoTutorial() }
                }
            })
            .build()
        Handler().postDelayed({
            fancyShowCaseViewForSteps!!.show()
        }, 500)
    }

    /**
     * Last link: it focuses on the bottom bar's video item from MainActivity with a smaller
     * circle, and a tap only hides this overlay, ending the chain.
     */
    private fun showVideoTutorial() {
        fancyShowCaseViewForSteps?.hide()
        fancyShowCaseViewForSteps = null
        if (appSession!!.isViewVideoTutorial) {
            return
        }

        appSession!!.isViewVideoTutorial = true
        fancyShowCaseViewForVideo = FancyShowCaseView.Builder(activity!!)
            .focusOn((activity as MainActivity).getVideoNavigationView())
            .focusCircleRadiusFactor(0.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_video, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    view.setOnClickListener {
                        fancyShowCaseViewForVideo?.hide()
                        fancyShowCaseViewForVideo = null
                    }
                }
            })
            .build()


        Handler().postDelayed({
            fancyShowCaseViewForVideo!!.show()
        }, 500)
    }

    /**
     * Matches the clicked view against views looked up by id. Each dashboard tile removes its own
     * click listener before adding its fragment, so a quick second tap cannot add a second copy;
     * initView sets the listeners again when it re-runs.
     */
    override fun onClick(v: View) {
        try {
            if (v == requireView().findViewById<View>(R.id.ivOpenNav)) {
                val activity = getActivity()
                (activity as MainActivity).openDrawer()
            } else if (v == requireView().findViewById<View>(R.id.llCalorieEaten)) {
                requireView().findViewById<View>(R.id.llCalorieEaten).setOnClickListener(null)
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "calorie_eaten")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            } else if (v == requireView().findViewById<View>(R.id.llWaterDrink)) {
                requireView().findViewById<View>(R.id.llWaterDrink).setOnClickListener(null)
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "water")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            } else if (v == requireView().findViewById<View>(R.id.llWeight)) {
                requireView().findViewById<View>(R.id.llWeight).setOnClickListener(null)
                bundle = Bundle()
                bundle!!.putString("selected_date", selectedDate)
                fragment = WeightDashboard()
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "WeightDashboard")
            } else if (v == requireView().findViewById<View>(R.id.llWorkout)) {
                requireView().findViewById<View>(R.id.llWorkout).setOnClickListener(null)
                bundle = Bundle()
                fragment = WorkoutDashboard()
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.setTargetFragment(this, 9090)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "WorkoutDashboard")
            } else if (v == requireView().findViewById<View>(R.id.tvDate)) {
                // Compares against the literal "Today"; for that label the picker opens on the
                // current date, otherwise on the parts of selectedDate.
                if (requireView().findViewById<TextView>(R.id.tvDate).text == "Today") {
                    val c = Calendar.getInstance()
                    showDatePicker(
                        getActivity()!!,
                        c[Calendar.YEAR],
                        c[Calendar.MONTH],
                        c[Calendar.DAY_OF_MONTH]
                    )
                } else {
                    // selectedDate is "yyyy-MM-dd"; the picker wants a zero-based month
                    var datePart = selectedDate.split("-")
                    // Example: a selectedDate whose month part is "03" opens the picker on month
                    // index 2.
                    showDatePicker(
                        getActivity()!!, Integer.parseInt(datePart[0]),
                        Integer.parseInt(datePart[1]) - 1,
                        Integer.parseInt(datePart[2])
                    )
                }
            } else if (v == requireView().findViewById<View>(R.id.rvSmartTracker)) {
                requireView().findViewById<View>(R.id.rvSmartTracker).setOnClickListener(null)
                bundle = Bundle()
                fragment = GoogleFitAnalysis()
                fragment!!.setTargetFragment(this, 9090)
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(R.id.container, fragment!!, "GoogleFitAnalysis")
            } else if (v == requireView().findViewById<View>(R.id.tvStepsSync)) {
                // The sync text asks for Google Fit access when it is missing, or reads the day's
                // steps.
                readGoogleFitData()
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker on the given day. Choosing a date repeats what the horizontal calendar's
     * onDateSelected does: relabel, reset the rings, set selectedDate, reload totals and steps,
     * hide the calendar and redraw the weight ring. The horizontal calendar itself is not moved to
     * the new date.
     */
    private fun showDatePicker(
        mContext: Context,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {

        val dialog = DatePickerDialog(
            mContext, R.style.datepicker,
            { datePicker, year, monthOfYear, dayOfMonth ->
                val TAG = javaClass.name
                // The lambda's year, month and day shadow the method's parameters and hold the
                // chosen date, with a zero-based month.
                Log.e(TAG, "Selected Date : $year, $monthOfYear, $dayOfMonth")
                // Only year, month and day are set; the time of day stays at now, which still
                // falls within the chosen day.
                val cal = Calendar.getInstance()
                cal[Calendar.YEAR] = year
                cal[Calendar.MONTH] = monthOfYear
                cal[Calendar.DAY_OF_MONTH] = dayOfMonth
                requireView().findViewById<TextView>(R.id.tvDate).setText(
                    if (DateUtilsApp.isToday(cal.getTimeInMillis())) getString(R.string.today)
                    else if (DateUtilsApp.isYesterday(cal.getTimeInMillis())) getString(R.string.yesterday)
                    else SimpleDateFormat("dd MMM", Locale.getDefault()).format(cal.time)
                )
                setInitData()
                selectedDate = Utilities.getDateByFormat(cal)
                getData(selectedDate!!)
                checkGoogleFitDataRequest()
                requireView().findViewById<View>(R.id.llCalender).setVisibility(View.GONE)
                // No target weight set: show empty progress and prompt to set a goal
                if (appSession!!.user!!.goal.targetWeight == "0" || appSession!!.user!!.goal.targetWeight == "0.00" || appSession!!.user!!.goal.targetWeight.length == 0) {
                    requireView().findViewById<ProgressBar>(R.id.cPLost).max = 100
                    requireView().findViewById<ProgressBar>(R.id.cPLost).progress = 0
                    requireView().findViewById<TextView>(R.id.tvKgLost)
                        .setText("" + appSession!!.user!!.weight + " kgs - Set Goal")
                } else {
                    setWeightLoss()
                }
            },
            year, monthOfYear, dayOfMonth
        )
        val datePicker = dialog.datePicker

        // Don't allow dates after today.
        val calendar = Calendar.getInstance()
        // maxDate is the current instant, so today is the last selectable day.
        datePicker.maxDate = calendar.timeInMillis

        dialog.setOnCancelListener { Log.e(javaClass.name, "Cancel Clicked") }
        // Both buttons use the dialog itself as their listener; DatePickerDialog handles its own
        // positive click by passing the picked date to the callback above.
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            mContext.resources.getString(R.string.cancel),
            dialog
        )
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            mContext.resources.getString(R.string.ok),
            dialog
        )
        dialog.show()
    }

    /**
     * Loads the calories eaten, the calories burnt and the glasses of water
     * for the given date from the database and shows them on screen.
     * */
    private fun getData(date : String ) {
        // Each total is read on an io thread and delivered to the main thread; the three reads are
        // independent, so their setters can run in any order.
        try{
            log(this::class.java.name, "get data for user : ${appSession!!.user!!.id}" )
            var db          = BaseDB.getInstance(activity!!)
            // Observable.create emits one value and never completes; a null or failing DAO result
            // goes to onError and is only printed.
            var calorieIntake = Observable.create<Double> {
                // Re-fetches the database when the instance taken before subscribing was null.
                if(db == null){
                    db = BaseDB.getInstance(activity!!)
                }
                it.onNext(db!!.userMealsDAO().getTotalCalorieEatenByDate(date , appSession!!.user!!.id.toString()))
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            calorieIntake.subscribeBy (onError = { it.printStackTrace() } , onNext = {
                log(this::class.java.name, "Calorie eaten today $it")
                setCalorieEatenData(it)
            })

            var db1          = BaseDB.getInstance(activity!!)
            var calorieBurn = Observable.create<Double> {
                if(db1 == null){
                    db1 = BaseDB.getInstance(activity!!)
                }
                it.onNext(db1!!.userWorkoutDAO().getTotalCaloriesBurntByDate(date , appSession!!.user!!.id.toString()))
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            calorieBurn.subscribeBy (onError = { it.printStackTrace() },onNext = {
                log(this::class.java.name, "Calorie burnt today $it")
                setCalorieBurnData(it)
            })

            // Water needs the row itself, for totalGlass. With no row for the day it shows zero
            // glasses straight from the io thread, which is why setGlassDrinkData hands its view
            // work to runOnUiThread.
            var glassIntake = Observable.create<DBUserWater> {
                if(db1 == null){
                    db1 = BaseDB.getInstance(activity!!)
                }
                var data =  db1!!.userWaterDAO().getAllWaterByDate(date , appSession!!.user!!.id.toString())
                if(data != null){
                    it.onNext(data)
                }else{
                    setGlassDrinkData(0)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // A failed water read also shows zero glasses.
            glassIntake.subscribeBy (onError = {
                setGlassDrinkData(0)
                it.printStackTrace() },onNext = {
                log(this::class.java.name, "Glass consumed today ${it.totalGlass}")
                setGlassDrinkData(it.totalGlass)
            })

            // setData writes the burn and kgs-lost cards at once; setCalorieBurnData and
            // setWeightLoss overwrite those texts later, since their results arrive after this
            // method returns.
            setData()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Writes the eaten card and animates its ring to the day's total. When the total is above the
     * goal and the goal-complete log has no key selectedDate plus "_calorie", it stores
     * selectedDate and "calorie" in that log and shows the goal dialog, whose callbacks come back
     * to onShare, onOk or onCancel. The catch is empty, so a failure leaves the card as it was.
     */
    private fun setCalorieEatenData(calEaten: Double) {
        try {
            val calories = calEaten.toFloat()
            if (calories > appSession!!.user!!.goal.totalCalEaten.toFloat()) {
                if (!JSONObject(appSession!!.goalCompleteLog).has("${selectedDate}_calorie")) {
                    appSession!!.goalCompleteLog = "${selectedDate},calorie"
                    DialogGoalComplete(
                        activity!! as Context,
                        "You just crossed your fitness goal of ${appSession!!.user!!.goal.totalCalEaten} cals.",
                        R.drawable.bg,
                        R.drawable.dash_ico1,
                        "You did it",
                        "Hats off!",
                        "Calorie",
                        this
                    ).show()
                }
            }

            // Shows whole numbers first; the animator replaces this text on each frame.
            requireView().findViewById<TextView>(R.id.tvFoodCalorie).text =
                activity!!.resources.getString(
                    R.string.of_cal_eaten,
                    calEaten.toInt().toString(),
                    appSession!!.user!!.goal.totalCalEaten.toFloat().toInt().toString()
                )
            requireView().findViewById<ProgressBar>(R.id.cPEaten).max = 100
            // Runs from 0 to the day's total over duration ms; the listener turns each value into
            // a percentage of eaten.
            val vA = ValueAnimator.ofFloat(0F, calories)
            vA.duration = duration
            vA.interpolator = LinearInterpolator()
            vA.addUpdateListener { animation ->
                if (view == null) return@addUpdateListener
                val animatedValue = animation.animatedValue as Float
                // Example: a goal of 2000 and an animated value of 1500 give 75, the medium band;
                // 2400 gives 120, the high band. The ring's max is 100, so values over 100 show as
                // a full ring.
                val percentage = ((animatedValue / eaten) * 100).toInt()
                requireView().findViewById<ProgressBar>(R.id.cPEaten).progress = percentage
                // Bands: up to 70 is low, 71 to 110 medium, above 110 high.
                if (percentage <= 70) {
                    requireView().findViewById<ProgressBar>(R.id.cPEaten).progressDrawable =
                        context!!.resources.getDrawable(R.drawable.low_circular_progress)
                } else if (percentage in (71..110)) {
                    requireView().findViewById<ProgressBar>(R.id.cPEaten).progressDrawable =
                        context!!.resources.getDrawable(R.drawable.medium_circular_progress)
                } else if (percentage > 110) {
                    requireView().findViewById<ProgressBar>(R.id.cPEaten).progressDrawable =
                        context!!.resources.getDrawable(R.drawable.high_circular_progress)
                } else {
                    requireView().findViewById<ProgressBar>(R.id.cPEaten).progressDrawable =
                        context!!.resources.getDrawable(R.drawable.circular_progress)
                }
                // While animating, the eaten value has two decimals and the goal prints as a
                // Float, for example 1500.00 against 2000.0.
                requireView().findViewById<TextView>(R.id.tvFoodCalorie).text =
                    activity!!.resources.getString(
                        R.string.of_cal_eaten, String.format("%.2f", animation.animatedValue as Float),
                        eaten.toString()
                    )
            }
            vA.start()
        }catch (E:Exception){
        }
    }

    /**
     * Same flow as setCalorieEatenData for calories burnt: a goal dialog keyed by selectedDate
     * plus "_workout", a whole-number text first, then a ring animated against burnt with the same
     * colour bands.
     */
    @SuppressLint("SetTextI18n")
    fun setCalorieBurnData(calorieBurnt: Double) {
        try {
            val burntCals = calorieBurnt.toFloat()
            // This if has no braces; it governs only the log check and dialog below, not the card
            // updates after them.
            if(burntCals> appSession!!.user!!.goal.totalCalBurnt.toFloat())
                if(!JSONObject(appSession!!.goalCompleteLog).has(selectedDate+"_workout")) {
                    appSession!!.goalCompleteLog = selectedDate+",workout"
                    DialogGoalComplete(
                        activity!!,
                        "You just crossed your fitness goal of " + appSession!!.user!!.goal.totalCalBurnt + " cals.",
                        R.drawable.bg,
                        R.drawable.dash_ico3,
                        "Too Hot to Handle",
                        "Hats off!",
                        "Workout",
                        this
                    ).show()
                }

            val burnData3 = requireView().findViewById<TextView>(R.id.tvCalorieBurnt)
            // This first text uses the of_cal_eaten string; the animation frames switch it to
            // of_cal_burnt.
            burnData3.text = activity!!.resources.getString(R.string.of_cal_eaten, calorieBurnt.toInt().toString(),appSession!!.user!!.goal.totalCalBurnt.toFloat().toInt().toString())
            val circularProgressBar = requireView().findViewById<ProgressBar>(R.id.cPBurn)
            circularProgressBar.max = 100
            val va: ValueAnimator = ValueAnimator.ofFloat(0.0f, burntCals)
            va.duration = duration
            va.interpolator = LinearInterpolator()
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (view == null) return
                    val animProgress = animation.animatedValue as Float
                    // Example: burnt 500 and an animated value of 400 give 80, the medium band.
                    val progress: Int = ((animProgress / burnt) * 100).toInt()
                    val circularProgressBar =
                        requireView().findViewById<ProgressBar>(R.id.cPBurn)
                    circularProgressBar.progress = progress

                    // Ring colour follows how far the goal has been reached
                    if (progress <= 70) {
                        circularProgressBar.progressDrawable =
                            context!!.resources.getDrawable(R.drawable.low_circular_progress)
                    } else if (progress in 71..110) {
                        circularProgressBar.progressDrawable =
                            context!!.resources.getDrawable(R.drawable.medium_circular_progress)
                    } else if (progress > 110) {
                        circularProgressBar.progressDrawable =
                            context!!.resources.getDrawable(R.drawable.high_circular_progress)
                    }else {
                        circularProgressBar.progressDrawable = context!!.resources.getDrawable(R.drawable.circular_progress)
                    }

                    val burnData = requireView().findViewById<TextView>(R.id.tvCalorieBurnt)
                    burnData.text = activity!!.resources.getString(
                        R.string.of_cal_burnt,
                        String.format("%.2f", animation.animatedValue as Float),
                        burnt.toString()
                    )
                }
            })
            va.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws the weight ring from three session weights: i is initial minus current, l is initial
     * minus target, j is target minus current. Loss example: initial 80, target 70, current 75
     * give i 5, l 10, j -5; the ring shows 50 and the card gets 5.0 and 10.00. Gain example:
     * initial 60, target 65, current 62 give i -2, l -5, j 3; the ring shows 40 and the card gets
     * 2.0 gained and 5.00.
     */
    private fun setWeightLoss() {
        try {
            val i = (((Utilities.getFloat(appSession!!.user!!.goal.initialWeight)) -
                    Utilities.getFloat(appSession!!.user!!.weight))).toFloat()
            val l = (Utilities.getFloat(appSession!!.user!!.goal.initialWeight)) - Utilities.getFloat(appSession!!.user!!.goal.targetWeight)
            val j = (Utilities.getFloat(appSession!!.user!!.goal.targetWeight)) -
                    (Utilities.getFloat(appSession!!.user!!.weight)).toFloat() // t-c

            log(javaClass.name, "initial weight : "+Utilities.getInt(appSession!!.user!!.goal.initialWeight)+" target Weight : "+Utilities.getInt(appSession!!.user!!.goal.targetWeight)+
                    "  and current Weight : "+Utilities.getInt(appSession!!.user!!.weight)+"  || i : "+i+" || l : "+l+" || j : "+j)

            val circularProgressBar = requireView().findViewById<ProgressBar>(R.id.cPLost)
            circularProgressBar.max = 100
            val va: ValueAnimator

            // j below zero animates from 0 to 100 times i, else from 0 to 0; the listener computes
            // progress from i and l alone, so the animated value only drives how often it runs.
            if(j <0) {
                var t = 100*i
                va = ValueAnimator.ofFloat(0.0f, t)
            }
            else
                va = ValueAnimator.ofFloat(0.0f, 0.0f)
            va.duration = duration
            va.interpolator = LinearInterpolator()
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (view == null) return
                    if (requireView().findViewById<ProgressBar>(R.id.cPLost) == null) return

                    // Equals i divided by l, times 100. When initial and target are equal, l is 0:
                    // a positive i gives Infinity, which toInt turns into Int.MAX_VALUE and the
                    // high band, while 0 divided by 0 gives NaN, which becomes 0.
                    var progress: Int = ((((i*100)/(l*100))*100).toInt())
                    // A negative ratio is shown as its absolute value. Example: initial 80, target
                    // 70, current 82 give -20, shown as 20, while the card shows 0 kgs lost.
                    if(progress < 0)
                        progress = progress*-1
                    val circularProgressBar =
                        requireView().findViewById<ProgressBar>(R.id.cPLost)
                    circularProgressBar.progress = progress

                    // Ring colour follows how far the goal has been reached
                    if (progress <= 70) {
                        circularProgressBar.progressDrawable =
                            context!!.resources.getDrawable(R.drawable.low_circular_progress)
                    } else if (progress in 71..110) {
                        circularProgressBar.progressDrawable =
                            context!!.resources.getDrawable(R.drawable.medium_circular_progress)
                    } else if (progress > 110) {
                        circularProgressBar.progressDrawable =
                            context!!.resources.getDrawable(R.drawable.high_circular_progress)
                    }else {
                        circularProgressBar.progressDrawable = context!!.resources.getDrawable(R.drawable.circular_progress)
                    }
                    var absL = l
                    if(absL<0)
                    absL*=-1
                        // l at or above zero means a loss goal, with the target not above the
                        // initial weight: the card shows kilograms lost, or 0 when weight went up.
                        // Otherwise it shows kilograms gained as a positive number. Both show the
                        // goal distance with two decimals.
                        if(l>=0) {
                            // lost is either the Int 0 or the Float i, so it prints as "0" or as,
                            // for example, "5.0".
                            val lost: Number = if(i < 0) 0 else i
                            val burnData = requireView().findViewById<TextView>(R.id.tvKgLost)
                            burnData.text = activity!!.resources.getString(
                                R.string.of_kgs_lost,
                                lost.toString(),
                                String.format("%.2f", absL)
                            )
                        }
                    else {
                            var gained = i
                            if (gained < 0)
                                gained *= -1
                            val burnData = requireView().findViewById<TextView>(R.id.tvKgLost)
                            burnData.text = activity!!.resources.getString(
                                R.string.of_kgs_gain,
                                gained.toString(),
                                String.format("%.2f", absL)
                            )
                        }
                }
            })
            va.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows glasses drunk against the glasses-per-day goal. getData can call it on an io thread,
     * so the view updates go through runOnUiThread; the goal check needs a strictly greater count
     * and uses the key selectedDate plus "_glasses".
     */
    private fun setGlassDrinkData(glassDrink: Int) {
        try {
            if (glassDrink > glassConsumed.toInt()) {
                if (!JSONObject(appSession!!.goalCompleteLog).has("${selectedDate}_glasses")) {
                    appSession!!.goalCompleteLog = "${selectedDate},glasses"
                    DialogGoalComplete(
                        activity!!, "You just crossed your hydration goal of " + glassConsumed.toInt() + " glasses.",
                        R.drawable.bg, R.drawable.dash_ico2, "Drink-King", "Hats off!", "GlassDrink", this
                    ).show()
                }
            }
            // Example: a goal of 8 and 3 glasses give a ring max of 800 and progress 300, so the
            // scale is glasses times 100.
            activity!!.runOnUiThread(SetGlassDrinkDataRunnable(this, glassDrink))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the eaten and water rings and texts to zero before another date loads.
     */
    private fun setInitData() {
        try {
            requireView().findViewById<ProgressBar>(R.id.cPEaten).progress = 0
            requireView().findViewById<ProgressBar>(R.id.cPWater).progress = 0
            requireView().findViewById<TextView>(R.id.tvGlassConsumed).text =
                activity!!.resources.getString(
                    R.string.of_glasses_consumed,
                    "0",
                    glassConsumed.toInt().toString()
                )

            // The water ring's scale is glasses times 100, matching SetGlassDrinkDataRunnable.
            requireView().findViewById<ProgressBar>(R.id.cPWater).max =
                glassConsumed.toInt() * 100

            requireView().findViewById<TextView>(R.id.tvFoodCalorie).text =
                activity!!.resources.getString(
                    R.string.of_cal_eaten,
                    "0",
                    appSession!!.user!!.goal.totalCalEaten.toFloat().toInt().toString()
                )

            // The eaten ring's max becomes the calorie goal here; setCalorieEatenData sets it back
            // to 100 when the new total arrives.
            requireView().findViewById<ProgressBar>(R.id.cPEaten).max = eaten.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the burn and kgs-lost cards and the burn ring's max and secondary progress; getData
     * calls it right after subscribing, so it runs before any database total is shown.
     */
    private fun setData() {
        try {
            requireView().findViewById<TextView>(R.id.tvCalorieBurnt).text =
                activity!!.resources.getString(
                    R.string.of_cal_burnt,
                    "800",
                    burnt.toString()
                )
            requireView().findViewById<TextView>(R.id.tvKgLost).text =
                activity!!.resources.getString(
                    R.string.of_kgs_lost,
                    "2",
                    kgLost.toString()
                )
            requireView().findViewById<ProgressBar>(R.id.cPBurn).max = 100
            requireView().findViewById<ProgressBar>(R.id.cPBurn).secondaryProgress = burnt.toInt()
            val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 800f)
            animator.setDuration(duration)
            animator.setInterpolator(LinearInterpolator())
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (view == null) return
                    val progress = animator.animatedValue as Float
                    requireView().findViewById<ProgressBar>(R.id.cPBurn).setProgress(
                        (progress / burnt * 100).toInt()
                    )
                    requireView().findViewById<TextView>(R.id.tvCalorieBurnt).setText(
                        activity!!.resources.getString(
                            R.string.of_cal_burnt,
                            (animator.animatedValue as Float).toInt().toString(),
                            burnt.toString()
                        )
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When Home was opened with a target fragment and a non-zero request code, that fragment gets
     * RESULT_OK with an empty Intent as Home is destroyed.
     */
    override fun onDestroy() {
        try {
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    Intent()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Results reach here from the Google Fit permission request (109), the update flow
     * (MY_REQUEST_CODE) and fragments that target Home. A cancelled 109 result shows the sync
     * prompt with an empty ring. Any other result re-runs initView, which reloads the day and
     * restores the tile listeners; an isGetStepsData extra set to true also re-checks Google Fit
     * first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Returns when the fragment is no longer attached, since the header and views below
            // need the activity.
            if (activity == null) {
                return
            }
            // A non-OK update-flow result is only logged; the code then goes on to the common
            // handling below.
            if (requestCode == MY_REQUEST_CODE) {
                if (resultCode != Activity.RESULT_OK) {
                    log("Update flow failed! Result code: ", resultCode.toString())
                }
            }
            initHeader()
            if (resultCode == Activity.RESULT_CANCELED && requestCode == 109) {
                requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                    View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
            } else {
                if (data != null) {

                    if (data.hasExtra("isGetStepsData") && data.getBooleanExtra(
                            "isGetStepsData",
                            false
                        )
                    ) {
                        checkGoogleFitDataRequest()
                    }

                }
                initView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks only whether step-count read access is held and never asks for it. Without access the
     * sync prompt shows with the ring at zero; with access the sync prompt also shows until
     * setDataByDate swaps in the step text. Any exception leaves the same sync state.
     */
    private fun checkGoogleFitDataRequest() {
        try {
            val fitnessOptions: FitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()

            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(
                        activity!!
                    ), fitnessOptions
                )
            ) {
                requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                    View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
            } else {
                requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                    View.VISIBLE
                accessGoogleFitDataByDate(selectedDate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
        }
    }

    /**
     * Runs from the sync text. Without access it asks through GoogleSignIn with request code 109,
     * whose result comes to onActivityResult; with access it reads the steps for selectedDate
     * straight away.
     */
    private fun readGoogleFitData() {
        try {

            val fitnessOptions: FitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()

            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(
                        activity!!
                    ), fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this,
                    109,
                    GoogleSignIn.getLastSignedInAccount(activity!!),
                    fitnessOptions
                )
            } else {
                accessGoogleFitDataByDate(selectedDate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
        }
    }

    /**
     * Reads one day's step total from the Google Fit history client; the response goes to
     * setDataByDate, and a failure resets the sync prompt.
     */
    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try {
            val daysFormat = selectedDate.split("-")
            // Time range covers the whole selected day: from its midnight to the next one
            val cal: Calendar = Calendar.getInstance()
            // Calendar is lenient by default, so day of month plus one rolls over: the last day of
            // a month gives midnight on the first of the next. Seconds are zeroed but the
            // milliseconds keep their current value.
            cal.set(daysFormat[0].toInt(), daysFormat[1].toInt() - 1, daysFormat[2].toInt() + 1, 0, 0, 0)
            val endTime: Long = cal.getTimeInMillis()
            cal.add(Calendar.DAY_OF_MONTH, -1)
            val startTime: Long = cal.getTimeInMillis()
            // Reads the derived estimated_steps stream from Google Play services and aggregates it
            // into AGGREGATE_STEP_COUNT_DELTA, in one-day buckets over the range.
            val estimatedStepSource: DataSource = DataSource
                .Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()
            val readRequest: DataReadRequest = DataReadRequest.Builder()
                .aggregate(
                    estimatedStepSource,
                    DataType.AGGREGATE_STEP_COUNT_DELTA
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            // The !! on the last signed-in account throws when no account is signed in; the catch
            // below turns that into the sync state.
            Fitness.getHistoryClient(
                activity!!,
                GoogleSignIn.getLastSignedInAccount(activity!!)!!
            )
                .readData(readRequest)
                .addOnSuccessListener(OnSuccessListener<DataReadResponse> { response ->
                    setDataByDate(response)
                })
                .addOnFailureListener(object : OnFailureListener {
                    // On failure the sync prompt returns, any progress dialog closes and the ring
                    // goes back to zero.
                    override fun onFailure(it: Exception) {

                        log(this@Home.javaClass.name, "onFailure(): $it")

                        requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                            View.VISIBLE

                        dismissProgress()
                        requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0

                    }
                })
                .addOnCompleteListener(object : OnCompleteListener<DataReadResponse> {
                    // Only logs; reading the result of a failed task throws, which the inner catch
                    // prints.
                    override fun onComplete(it: Task<DataReadResponse>) {
                        try {

                            log(
                                this@Home.javaClass.name,
                                "onComplete() " + it.result!!.dataSets
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
        }

    }

    /**
     * Applies the water card on the UI thread for setGlassDrinkData. It holds the fragment itself;
     * if the view is gone by the time it runs, the !! throws and the catch prints it.
     */
    class SetGlassDrinkDataRunnable(
        private val home: Home,
        private val glassDrink: Int
    ) : Runnable {
        override fun run() {
            try {
                home.view!!.findViewById<TextView>(R.id.tvGlassConsumed).text =
                    home.activity!!.resources.getString(
                        R.string.of_glasses_consumed,
                        glassDrink.toString(),
                        home.glassConsumed.toInt().toString()
                    )
                home.view!!.findViewById<ProgressBar>(R.id.cPWater).max =
                    home.glassConsumed.toInt() * 100
                home.view!!.findViewById<ProgressBar>(R.id.cPWater).progress =
                    glassDrink * 100
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Closes the progress dialog when it exists and is showing; the Fit failure path uses it.
     */
    private fun dismissProgress() {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
    }

    /**
     * With one-day buckets over a one-day range this loop normally sees one bucket. An empty data
     * set shows 0 against the steps goal with an empty ring, and a non-empty one goes to
     * setDumpDataSetByDate. No buckets at all leaves the sync prompt in place.
     */
    private fun setDataByDate(dataReadResult: DataReadResponse) {
        try {
            if (dataReadResult.buckets.size > 0) {
                log(javaClass.name, "Number of returned buckets of DataSets is: " + dataReadResult.buckets.size)
                for (bucket in dataReadResult.buckets) {
                    val dataSets = bucket.dataSets
                    for (dataSet in dataSets) {
                        if (dataSet.isEmpty) {
                            requireView().findViewById<TextView>(R.id.tvSteps).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvStepsSync).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvSteps).text = String.format(
                                Locale.getDefault(),
                                resources.getString(R.string.of_steps),
                                "0",
                                appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString()
                            )
                            requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
                        } else {
                            requireView().findViewById<TextView>(R.id.tvSteps).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvStepsSync).visibility = View.GONE
                            setDumpDataSetByDate(dataSet)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setCalorieDataByDate(selectedDate: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.dataSets.size > 0) {
            log(javaClass.name, "Number of returned Calorie buckets of DataSets is: " + dataReadResult.dataSets.size)
            for (dataSet in dataReadResult.dataSets) {
                setDumpCalorieDataSetByDate(selectedDate, dataSet)
            }
        }
    }


    /**
     * For each field of each data point it writes the step text, checks the steps goal, sets the
     * ring and records a google_fit workout; with several points the last one's text and ring
     * stay. A failure shows 0 steps and an empty ring.
     */
    private fun setDumpDataSetByDate(dataSet: DataSet) {
        try {
            for (dp in dataSet.dataPoints) {

                for (field in dp.dataType.fields) {

                    requireView().findViewById<TextView>(R.id.tvSteps).text = String.format(
                        Locale.getDefault(),
                        resources.getString(R.string.of_steps),
                        "" + dp.getValue(field).asInt().toString(),
                        appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString()
                    )

                    // Shows the goal dialog when steps are strictly above the daily goal and the
                    // log lacks selectedDate plus "_steps"; sharing from it then carries the
                    // "Steps" type.
                    if (dp.getValue(field).asInt().toDouble() > appSession!!.user!!.goal.dailyStepsCount.toDouble()) {
                        if (!JSONObject(appSession!!.goalCompleteLog).has(selectedDate + "_steps")) {
                            /*
                                show goal complete dialog
                             */
                            appSession!!.goalCompleteLog = "$selectedDate,steps"
                            DialogGoalComplete(
                                requireActivity(), "You just crossed your steps goal of " +
                                    "${appSession!!.user!!.goal.dailyStepsCount.toDouble()} steps.", R.drawable.bg, R.drawable.dash_ico5,
                                "Trailblazer", "Hats off!", "Steps", this
                            ).show()
                        }


                    }
                    /*
                           Set progress tracker
                         */

                    val steps = dp.getValue(field).asInt()

                    // Example: 5000 steps against a goal of 10000 give 50, the low band; 12000
                    // steps give 120, the high band. A goal of 0 with steps above 0 divides to
                    // Infinity, which toInt turns into Int.MAX_VALUE.
                    val tracker  =
                        ((dp.getValue(field).asInt().toDouble()) / appSession!!.user!!.goal.dailyStepsCount.toDouble() * 100) .toInt()

                    requireView().findViewById<ProgressBar>(R.id.tracker).progress = tracker.toInt()

                    // Same bands as the other rings, but with the circular_progress_* drawables.
                    when {
                        tracker <= 70 -> {
                            requireView().findViewById<ProgressBar>(R.id.tracker).progressDrawable =
                                requireContext().resources.getDrawable(R.drawable.circular_progress_low)
                        }
                        tracker in 71..110 -> {
                            requireView().findViewById<ProgressBar>(R.id.tracker).progressDrawable =
                                requireContext().resources.getDrawable(R.drawable.circular_progress_medium)
                        }
                        tracker > 110 -> {
                            requireView().findViewById<ProgressBar>(R.id.tracker).progressDrawable =
                                requireContext().resources.getDrawable(R.drawable.circular_progress_high)
                        }
                        else -> {
                            requireView().findViewById<ProgressBar>(R.id.tracker).progressDrawable =
                                requireContext().resources.getDrawable(R.drawable.circular_progress_white)

                        }
                    }

                    // Calories from steps at 0.11 per step, passed on as a String: 5000 steps give
                    // roughly 550.
                    checkWorkout(selectedDate, (0.11* steps).toString(), steps)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<TextView>(R.id.tvSteps).text = String.format(
                Locale.getDefault(),
                resources.getString(R.string.of_steps),
                "0",
                appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString()
            )

            requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0
        }


    }


    private fun setDumpCalorieDataSetByDate(selectedDate: String, dataSet: DataSet) {
        try {
            var totalCalorie = 0.0
            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    totalCalorie += dp.getValue(field).asFloat()
                }
            }

            Log.e(javaClass.name, "Total Calories : ${totalCalorie.toDouble()} > ${selectedDate}")
            checkWorkout(selectedDate, totalCalorie.toString(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads that user's google_fit workout rows for the date on an io thread, then on the main
     * thread inserts a new row when none exist, or otherwise calls updateWorkoutData with the new
     * calories and steps. It runs once per data-point field.
     */
    private fun checkWorkout(selectedDate: String, calorie: String, steps: Int) {
        try {
            var dbHelper: BaseDB? = null
            log(javaClass.name, "get data for user : " + appSession!!.user!!.id)
            dbHelper = BaseDB.getInstance(requireActivity())

            Observable.create(ObservableOnSubscribe<List<DBUserWorkout>> {
                if (dbHelper == null) dbHelper = BaseDB.getInstance(requireActivity())
                it.onNext(dbHelper!!.userWorkoutDAO().getAllWorkoutByDateAndType(selectedDate, appSession!!.user!!.id.toString(), "google_fit"))
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        log(javaClass.name, "Calorie eaten today $it")

                        if (it.isEmpty())
                            addWorkout("" + calorie, steps)
                        else
                            updateWorkoutData(
                                calorie.toDouble(),

                                selectedDate,

                                steps
                            )
                    }
                )


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls updateWorkout for this user's google_fit workout on the given date with the new
     * calories and steps, on an io thread; its Int result is widened to Long for the shared onNext
     * handler, and errors are only logged.
     */
    private fun updateWorkoutData(calorie: Double, selectedDate: String, steps: Int) {
        var db: BaseDB? = BaseDB.getInstance(activity!!)
        Observable.create<Long> {
            if (db == null) {
                db = BaseDB.getInstance(activity!!)
            }
            it.onNext(db!!.userWorkoutDAO().
                updateWorkout(
                    calorie, selectedDate, appSession!!.user!!.id.toString(), steps, "google_fit"
                ).toLong()
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
            onError = { Log.d("Update Workout", it.toString() + "Error") },
            // Shows the day's new burnt total on the calorie-burnt card (read off the main thread).
            onNext = WorkoutAddedHandler(this, Ref.ObjectRef<BaseDB?>().apply { element = db })
        )
    }

    /**
     * Builds the day's google_fit workout row, with calories from the steps, the step count kept
     * in timeInMin and the current time, then inserts it on an io thread.
     */
    private fun addWorkout(calorie: String, steps: Int) {
        var dbUserWorkout = DBUserWorkout()
        dbUserWorkout.userId = appSession!!.user!!.id.toString()
        // Each row gets a fresh random uuid; uuid is the column that updateUploadStatusIn in
        // DaoSupport filters rows by.
        dbUserWorkout.uuid = UUID.randomUUID().toString()
        dbUserWorkout.workoutId = ""
        dbUserWorkout.name = "Calories from Google Fit"
        dbUserWorkout.unit = ""
        dbUserWorkout.select = "0"
        dbUserWorkout.calories = calorie.toDouble()
        dbUserWorkout.measurement = "0"
        // timeInMin holds the step count for google_fit rows; updateWorkoutData passes steps the
        // same way.
        dbUserWorkout.timeInMin = steps
        // selectedDate here is the field, not a parameter, so the row takes whatever day is
        // selected when addWorkout runs.
        dbUserWorkout.date = selectedDate
        dbUserWorkout.time = Utilities.getTimeByFormat()
        dbUserWorkout.type = "google_fit"
        var db: BaseDB? = BaseDB.getInstance(activity!!)
        Observable.create<Long> {
            if (db == null) {
                db = BaseDB.getInstance(activity!!)
            }
            it.onNext(db!!.userWorkoutDAO().addWorkout(dbUserWorkout))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.d("Update Workout", "Error") },
                // Shows the day's new burnt total on the calorie-burnt card (read off the main thread).
                onNext = WorkoutAddedHandler(this, Ref.ObjectRef<BaseDB?>().apply { element = db })
            )
    }

    /**
     * Packs the title, text and request code into an Intent for MyBroadcastReceiver and hands it
     * to SetReminder with the trigger time and request code. The shared bundle field is replaced
     * on each call.
     */
    private fun startReminder(time: Long, title: String, content: String, requestCode: Int) {
        try {
            bundle = Bundle()
            val alertIntent = Intent(activity!!, MyBroadcastReceiver::class.java)
            bundle!!.putString("reminder_title", title)
            bundle!!.putString("reminder_content", content)
            bundle!!.putInt("reminder_request_code", requestCode)
            alertIntent.putExtras(bundle!!)
            setReminder!!.startGeneralNotificationAlert(alertIntent, time, requestCode)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("OnResume", "OnResume")
    }

    /**
     * Reads the promotion block from the session; the dialog needs status "1", and today's date is
     * saved before the dialog opens, so it comes up at most once that day.
     */
    private fun fetchPromotions() {
        val time = appSession!!.promotion
        print(time)
        if (appSession?.urls?.result?.promotions != null && appSession?.urls?.result?.promotions!!.status == "1") {
            // The promotion dialog is shown at most once per day
            if (time.isNullOrEmpty() || time != Utilities.getDateByFormat(Calendar.getInstance())) {
                appSession!!.promotion = Utilities.getDateByFormat(Calendar.getInstance())
                DialogPromotions(
                    activity!!,
                    appSession?.urls?.result?.promotions!!.title,
                    appSession?.urls?.result?.promotions!!.description,
                    appSession?.urls?.result?.promotions!!.image,
                    appSession?.urls?.result?.promotions!!.type, this
                ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("OnResume", "OnResume OnDestroy")
    }

    /***************************************************
     ***********Call API**********************
     ***************************************************/
    fun logout() {
        // Clears leftover parameters, sends the token and device id, opens the progress dialog and
        // starts the "logout" request; the observer set up in initUpdateData finishes it.
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["device_id"] = appSession!!.user!!.deviceId
        checkPreUpdateData("logout")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "logout")
    }

    override fun onDismiss() {

    }

    /**
     * Lets code without a Home reference trigger the food-update check; the work is posted to the
     * main looper, so it runs on the main thread whichever thread calls it.
     */
    object UpdateFoodCall {
        /**
         * s is "Loading" or "Loaded"; context must be an activity, since a dialog is shown.
         */
        fun updaingFoodCheck(s: String, context: Context?) {
            Handler(Looper.getMainLooper()).post(FoodUpdateCheckRunnable(s, context))
        }

    }
}
