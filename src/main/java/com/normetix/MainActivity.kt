/*
 * Hosts the main screen: one container view whose fragment is swapped by the bottom tabs, the side
 * drawer, promotion banners and reminder notifications, plus a shared top header, tab bar and
 * drawer that public setters let other code adjust. onCreate needs a signed-in user in the
 * inherited appSession, fills the drawer header from it, and when the network is up starts
 * background work: BaseUrlTaskAd, a delayed local timestamp lookup that feeds LoadDataForDB, and
 * four AddFoodToServer uploads. Reminder intents, both at launch and through onNewIntent, are
 * mapped by request code to a screen stacked over the container. currentPage is shared by the
 * bottom-bar listener and the profile header click so that a tab already shown is not rebuilt.
 * Back presses go to a registered OnBackPressedListener first; otherwise they pop the back stack,
 * return to the Home tab or ask before exiting.
 */
package com.normetix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.squareup.picasso.Picasso
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogPromotions
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.Reminder.NotificationUtils
import com.normetix.tasks.AddFoodToServer
import com.normetix.tasks.LoadDataForDB
import com.normetix.ui.AddReminder
import com.normetix.ui.Dashboard
import com.normetix.ui.FoodReminder
import com.normetix.ui.HealthLog
import com.normetix.ui.Home
import com.normetix.ui.Plans
import com.normetix.ui.Profile
import com.normetix.ui.Setting
import com.normetix.ui.ShopWithUs
import com.normetix.ui.SignIn
import com.normetix.ui.Videos
import com.normetix.ui.WalkReminder
import com.normetix.ui.WaterReminder
import com.normetix.ui.WorkWithUs
import com.normetix.ui.WorkoutDashboard
import com.normetix.util.AppSession
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Besides the activity itself, this class acts as click listener for the header and drawer views,
 * as the drawer's item listener and as the promotions dialog listener; fragment, bundle,
 * appSession and the fragment helpers used below are inherited from BaseActivity.
 */
class MainActivity : BaseActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener,
    DialogPromotions.OnDialogPromotionListener {
    private var i: Int = 0
    private var progressBar: ProgressBar? = null
    /**
     * Each tab replaces the container's fragment only when currentPage differs from that tab's
     * tag, and records the new tag first so the next tap can see it. For example, while on Home,
     * tapping Home skips the replace and falls through to return false.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    if (currentPage != "Home") {
                        currentPage = "Home"
                        item.icon = resources.getDrawable(R.drawable.ic_home)
                        replaceFragment(R.id.container, Home(), "Home")
                        return true
                    }
                }
                R.id.navigation_profile -> {
                    if (currentPage != "Profile") {
                        currentPage = "Profile"
                        item.icon = resources.getDrawable(R.drawable.ic_person)
                        replaceFragment(R.id.container, Profile(), "Profile")
                        return true
                    }
                }
                R.id.navigation_video -> {
                    if (currentPage != "Videos") {
                        currentPage = "Videos"
                        replaceFragment(R.id.container, Videos(), "Videos")
                        return true
                    }
                }
            }
            // Reached when the tapped tab is already current or the id matches no case; returning
            // false tells BottomNavigationView not to mark the item as selected.
            return false
        }
    }
    private var txtView: TextView? = null
    private var onBackPressedListener: OnBackPressedListener? = null
    var headerView: View? = null
    /**
     * Tag of the tab last placed in the container by the bottom bar or the profile header. It
     * starts as "Home" to match the fragment onCreate puts in first.
     */
    private var currentPage: String = "Home"
    /**
     * Assigned only in onCreate from Utilities.getDateByFormat(); banner taps pass it to the
     * dashboards as selected_date.
     */
    private var selectedDate: String = ""
    private val handler = Handler()
    var dataListener: LoadDataForDB.LoadDataListener? = null

    /**
     * The three permission codes are matched in onRequestPermissionsResult to decide which
     * fragment action to resume.
     */
    companion object {
        const val STORAGE_PERMISSION = 1
        const val PICK_FROM_CAMERA_PERMISSION = 3
        const val PICK_FROM_GALLARY_PERMISSION = 4
        /**
         * Never written in this class; onCreate only logs it.
         */
        var isLoading: Boolean = false
    }

    object UpdateFoodCall {
        fun updaingFoodCheck(s: String) {
            Log.i("Food is", "Food in MainActivity  >> " + s)
        }

    }

    /**
     * Maps a promotion type to a destination: workout opens WorkoutDashboard, food and water open
     * Dashboard with type calorie_eaten or water, video selects the videos tab and plan starts the
     * Plans activity. A null type or any other string does nothing.
     */
    override fun onBannerClicked(type: String?) {

        when (type) {
            "workout" -> {
                // bundle and fragment are inherited mutable fields, so each branch makes a fresh
                // Bundle and fragment before linking them; the !! calls lean on those assignments
                // just made.
                bundle = Bundle()
                fragment = WorkoutDashboard()

                bundle!!.putString("selected_date", selectedDate)
                fragment!!.arguments = bundle

                addFragmentWithoutRemove(R.id.container, fragment!!, "WorkoutDashboard")
            }
            "food" -> {
                bundle = Bundle()
                fragment = Dashboard()

                bundle!!.putString("type", "calorie_eaten")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.arguments = bundle

                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }

            "video" -> {
                // The cast throws if SetReminder.activity is null or is not a MainActivity.
                // Selecting the tab goes through the bottom-bar listener, so the container changes
                // only if videos is not already current.
                val mainActivity = SetReminder.activity as MainActivity
                mainActivity.setBottomBarItemToId(R.id.navigation_video)
            }

            "plan" -> {
                val intent = Intent(SetReminder.activity, Plans::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            "water" -> {

                bundle = Bundle()
                fragment = Dashboard()

                bundle!!.putString("type", "water")
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.arguments = bundle

                addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
            }
        }
    }

    /**
     * Settings, shop, work, reminder and health-log items are stacked over the container through
     * addFragmentWithoutRemove, so back returns to the screen beneath. Plans opens as its own
     * activity with the enter/exit animation, logout asks for confirmation and share opens a
     * chooser.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.action_settings -> {
                addFragmentWithoutRemove(R.id.container, Setting(), "Setting")
            }
            R.id.action_shop -> {
                addFragmentWithoutRemove(R.id.container, ShopWithUs(), "ShopWithUs")
            }
            R.id.action_work -> {
                addFragmentWithoutRemove(R.id.container, WorkWithUs(), "WorkWithUs")
            }
            R.id.action_reminder -> {
                addFragmentWithoutRemove(R.id.container, AddReminder(), "AddReminder")
            }
            R.id.action_health_logs -> {
                addFragmentWithoutRemove(R.id.container, HealthLog(), "HealthLog")
            }
            R.id.action_plans -> {
                val intent = Intent(this, Plans::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
            R.id.action_logout -> {
                val dialog = DialogConfirm(
                    this,
                    resources.getString(R.string.logout_confirm),
                    object : DialogConfirm.OnDialogConfirmListener {
                        override fun onYes() {
                            // Confirming is passed on to the Home fragment, so it has an effect
                            // only when Home is the fragment currently in the container.
                            val fragment = supportFragmentManager.findFragmentById(R.id.container)
                            if (fragment is Home) {
                                fragment.logout()
                            }
                        }

                        override fun onNo() {}
                    },
                    resources.getString(R.string.logout)
                )
                dialog.show()
            }
            R.id.action_share -> {
                // ACTION_SEND with type text/plain, wrapped by createChooser so the user picks the
                // target app every time rather than a remembered default.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "I am enjoying getting fit with NormeTix. Let's join with NormeTix Family.\nDownload app from Android : https://play.google.com/store/apps/details?id=com.normetix"
                )
                startActivity(Intent.createChooser(intent, "Share Via"))
            }
        }
        // Runs for every item, including logout and share, so the drawer is closed before the
        // dialog or chooser shows; returning true marks the item as selected.
        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * onCancel and onOk are required by OnDialogPromotionListener; neither does anything here.
     */
    override fun onCancel() {
    }

    override fun onOk() {
    }

    /**
     * The session user is cleared first, so anything reading appSession.user afterwards sees null.
     * The flags bring StartActivity into a task and clear the activities above it, and finish()
     * removes this one, so back cannot return here.
     */
    fun logout() {
        appSession!!.user = null

        fragment = getFragmentByTagName("SignIn")
        if (fragment == null) {
            fragment = SignIn()
        }
        // The SignIn fragment, reused by its tag when it exists, gets isLogout = true in its
        // arguments.
        bundle = Bundle()
        bundle!!.putBoolean("isLogout", true)
        fragment!!.arguments = bundle

        signOut()
        val intent = Intent(this, StartActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        finish()
    }

    /**
     * Builds a client from the default sign-in options with email requested and signs it out. The
     * request runs in the background with an empty completion listener, so logout carries on and
     * may finish the activity before it completes.
     */
    private fun signOut() {
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        val mGoogleSignInClient =
            GoogleSignIn.getClient(this, gso)

        mGoogleSignInClient.signOut().addOnCompleteListener(
            this
        ) {
        }
    }


    /**
     * A fragment registers here to take over back presses entirely; passing null restores the
     * default path in onBackPressed.
     */
    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener?) {
        try {
            this.onBackPressedListener = onBackPressedListener
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Order matters: the layout must be set before any findViewById, and appSession must be
     * assigned before the header reads appSession!!.user!!, which throws if nobody is signed in.
     * Network work, reminder routing, header clicks and uploads follow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        selectedDate = Utilities.getDateByFormat()
        FirebaseApp.initializeApp(this@MainActivity)
        // Home is placed before anything else so the container is never empty, matching
        // currentPage's starting value.
        replaceFragment(R.id.container, Home(), "Home")
        appSession = AppSession.getInstance(this)

        val navigation = findViewById(R.id.navigation) as BottomNavigationView
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        val navigationView = findViewById(R.id.navigationSide) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)
        // Header view 0 of the drawer; the avatar, name, email, profile row and offer banner below
        // are all looked up inside it.
        headerView = (navigationView.getHeaderView(0))

        // The avatar source follows socialType: for facebook a Graph API picture URL is built from
        // facebookId, for google the stored profileImage is used, and otherwise profileImage is
        // used only if non-empty. With none of these the layout's own image stays. user_icon
        // serves as both placeholder and error image.
        if (appSession!!.user!!.socialType.equals("facebook")) {
            val id = appSession!!.user!!.facebookId
            Picasso.get()
                .load("https://graph.facebook.com/$id/picture?type=large")
                .placeholder(resources.getDrawable(R.drawable.user_icon))
                .error(resources.getDrawable(R.drawable.user_icon))
                .into(headerView!!.findViewById<CircleImageView>(R.id.imageView))
        } else if (appSession!!.user!!.socialType.equals("google")) {
            Picasso.get().load(appSession!!.user!!.profileImage)
                .placeholder(resources.getDrawable(R.drawable.user_icon))
                .error(resources.getDrawable(R.drawable.user_icon))
                .into(headerView!!.findViewById<CircleImageView>(R.id.imageView))
        } else if (appSession!!.user!!.profileImage.isNotEmpty()) {
            Picasso.get().load(appSession!!.user!!.profileImage)
                .placeholder(resources.getDrawable(R.drawable.user_icon))
                .error(resources.getDrawable(R.drawable.user_icon))
                .into(headerView!!.findViewById<CircleImageView>(R.id.imageView))
        }
        // The offer banner shows only when the promotions status is present, non-empty and not
        // "0". For example, status "1" makes it visible and clickable, while "0" or a missing
        // status makes it INVISIBLE, which still keeps its space in the header.
        if (!appSession?.urls?.result?.promotions?.status.isNullOrEmpty() && appSession?.urls?.result?.promotions?.status != "0") {
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).visibility = View.VISIBLE
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).setOnClickListener(this)
        } else {
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).visibility = View.INVISIBLE
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).setOnClickListener(null)
        }

        headerView!!.findViewById<LinearLayout>(R.id.llProfile).setOnClickListener(this)
        headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).setOnClickListener(this)
        headerView!!.findViewById<TextView>(R.id.tvUserName).text = appSession!!.user!!.name
        headerView!!.findViewById<TextView>(R.id.tvEmail).text = appSession!!.user!!.email

        // All three loaders run only with a connection; with none, nothing is fetched until the
        // next onCreate.
        if (Utilities().isNetworkAvailable()) {

            var taskAd = BaseUrlTaskAd(AppSession.getInstance(this), false)
            taskAd.getData()

            // Handler() built here uses the main thread's looper, so one second later
            // getLastFoodId and the exercise load are started from the main thread.
            Handler().postDelayed({
                getLastFoodId()
                // The same loader receives "exercise" as its third argument here, while
                // getLastFoodId calls it with an empty one plus a timestamp.
                LoadDataForDB(this).getData("", null, "exercise", "", "")
            }, 1000)

        }


        // Reminder routing runs only when the extras hold is_reminder set to true.
        // reminder_request_code picks the fragment and tag, some codes also clear a notification
        // id, and the Dashboard cases write a type key into this same extras bundle.
        if (intent != null) {
            bundle = intent.extras
            if (bundle != null) {

                if (bundle!!.containsKey("is_reminder")) {
                    if (bundle!!.getBoolean("is_reminder")) {
                        log(this::class.java.name, "Reminder type value is ${bundle!!.getInt("reminder_request_code")}")

                        // Picks the screen that matches the reminder notification
                        var tag = "Dashboard"
                        // getInt returns 0 when the key is absent, which lands in the else branch.
                        // Traced example: 11131 clears notification 11131 and opens Dashboard
                        // tagged "Dashboard" with type calorie_eaten; 22024 clears 22024 and opens
                        // WaterReminder tagged "WaterReminder".
                        when (bundle!!.getInt("reminder_request_code")) {
                            11130 -> {
                                fragment = Dashboard()
                                bundle!!.putString("type", "water")
                            }
                            11131 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11131)
                                fragment = Dashboard()
                                bundle!!.putString("type", "calorie_eaten")
                            }
                            22022 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11131)
                                tag = "FoodReminder"
                                fragment = FoodReminder()
                            }
                            22024 -> {
                                NotificationUtils.clearAllNotificationsById(this, 22024)
                                tag = "WaterReminder"
                                fragment = WaterReminder()
                            }
                            11134 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11134)
                                tag = "WalkReminder"
                                fragment = WalkReminder()
                            }
                            11135 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11135)
                                fragment = Dashboard()
                                bundle!!.putString("type", "calorie_eaten")
                            }
                            11136 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11136)
                                tag = "WalkReminder"
                                fragment = WalkReminder()
                            }
                            11137 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11137)
                                fragment = Dashboard()
                                bundle!!.putString("type", "calorie_eaten")
                            }
                            11138 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11138)
                                fragment = Dashboard()
                                bundle!!.putString("type", "calorie_eaten")
                            }
                            22028 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11134)
                                tag = "Home"
                                fragment = Home()
                            }
                            22029 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11138)
                                tag = "FoodReminder"
                                fragment = FoodReminder()
                            }
                            22030 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11135)
                                tag = "FoodReminder"
                                fragment = FoodReminder()
                            }
                            22031 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11137)
                                tag = "FoodReminder"
                                fragment = FoodReminder()
                            }
                            22032 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11136)
                                tag = "WalkReminder"
                                fragment = WalkReminder()
                            }
                            else -> {
                                tag = ""
                            }
                        }

                        // The whole extras bundle becomes the arguments, so the target screen also
                        // receives is_reminder and reminder_request_code besides type.
                        fragment?.arguments = bundle

                        // Home is stacked first so it sits under the reminder screen. Code 22028
                        // targets Home itself, so the tag check stops it being added a second
                        // time.
                        addFragmentWithoutRemove(R.id.container, Home(), "Home")
                        if (tag != "Home" && fragment != null){
                            addFragmentWithoutRemove(R.id.container, fragment!!, tag)

                        }
                    }
                }
            }
        }
        Log.i("Food is adding ", "Food is Loaded MainActivity>> " + isLoading)

        initHeader()


        // Runs after reminder routing and the header setup, and only does anything when a
        // connection is available.
        loadDataToUpdateOnServer()
    }

    /**
     * Works on the dialog held in the static DialogProgress.dialogProgress and dismisses it only
     * if it is showing, so calling this with no dialog is harmless.
     */
    private fun dismissProgress() {
        if (DialogProgress.dialogProgress != null) {
            if (DialogProgress.dialogProgress!!.isShowing) {
                DialogProgress.dialogProgress!!.dismiss()
            }
        }
    }


    /**
     * Any dialog still showing is dismissed before a new one is built on SetReminder.activity (the
     * !! throws if that is null). The new dialog is stored in the shared static so dismissProgress
     * can find it later.
     */
    private fun showProgress() {
        if (DialogProgress.dialogProgress != null) {
            if (DialogProgress.dialogProgress!!.isShowing) {
                DialogProgress.dialogProgress!!.dismiss()
            }
        }
        DialogProgress.dialogProgress = DialogProgress(SetReminder.activity!!)
        DialogProgress.dialogProgress!!.show()
    }

    /**
     * Volatile so a value written on one thread is seen by others; when it is non-null,
     * getDataObservable returns it instead of wrapping a new call.
     */
    @Volatile
    private var dataObservable: Observable<Result>? = null


    /**
     * The last-updated stamp is read from the food DAO on an io thread, and the result is also
     * observed on io. LoadDataForDB is therefore started off the main thread, with the stamp as
     * its fifth argument. Exceptions while the chain is set up are caught and printed; errors from
     * the query reach onError.
     */
    private fun getLastFoodId() {
        try {
            var dbHelper: BaseDB? = BaseDB.getInstance(applicationContext)
            val observable: Observable<String> = Observable.create<String> {
                // The instance is looked up again inside the emitter if the first lookup returned
                // null.
                if (dbHelper == null)
                    dbHelper = BaseDB.getInstance(applicationContext)
                it.onNext(dbHelper!!.foodDAO().getLastUpdatedStamp())

            }.subscribeOn(
                Schedulers.io()
            )
                .observeOn(
                    Schedulers.io()
                )
            observable.subscribeBy(
                onNext = {
                    if (it != "null" && it.isNotEmpty()) {
                        Log.i("lastUpdated", "lastUpdated  Fill>>" + it)

                        LoadDataForDB(this).getData("", null, "", "", it)
                    } else {
                        LoadDataForDB(this).getData("", null, "", "", "")
                        Log.i("lastUpdated", "lastUpdated Empty>>" + it)
                    }

                },
                onError = {
                    it.printStackTrace()
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
    /**
     * Needs a connection. Each endpoint path gets its own AddFoodToServer built with this
     * activity, called in the order shown.
     */
    private fun loadDataToUpdateOnServer(){
        if(Utilities().isNetworkAvailable()) {
            AddFoodToServer(this).addDataToServer("foods/add/multiple")
            AddFoodToServer(this).addDataToServer("glass/add")
            AddFoodToServer(this).addDataToServer("workout_log")
            AddFoodToServer(this).addDataToServer("foods")
        }
    }

    /**
     * Both header controls are handled in onClick: the option icon acts as back, and the skip text
     * does nothing.
     */
    private fun initHeader() {
        findViewById<ImageView>(R.id.ivOptionHeader).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
    }

    /**
     * The setters below take View.VISIBLE, INVISIBLE or GONE and change only the shared activity
     * views, not the fragment in the container.
     */
    fun setHeaderVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.rlHeader).visibility = visibility
    }

    fun setHeaderOptionVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.ivOptionHeader).visibility = visibility
    }

    fun setTabVisibility(visibility: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).visibility = visibility
    }

    fun setHeaderSkip(visibility: Int) {
        findViewById<TextView>(R.id.tvSkip).visibility = visibility
    }

    fun openDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }

    /**
     * mode is one of DrawerLayout's LOCK_MODE constants; locking closed stops the drawer from
     * being swiped open.
     */
    fun lockDrawer(mode: Int) {
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(mode)
    }

    /**
     * Returns the bottom-bar item view for the videos tab, looked up by its menu id in the
     * activity's view tree.
     */
    fun getVideoNavigationView(): View {
        return findViewById(R.id.navigation_video)
    }

    fun setTitleHeader(title: String) {
        findViewById<TextView>(R.id.tvTitleHeader).text = title
    }

    /**
     * Setting selectedItemId runs the bottom-bar listener, so Home is loaded only if currentPage
     * is not already "Home".
     */
    fun setBottomBarCurrentItemToFirst() {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
    }

    /**
     * Like the method above, but for any tab id. An id not present in the bottom menu changes
     * nothing.
     */
    fun setBottomBarItemToId(navigationId: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = navigationId
    }

    // Back to Home: the screens added over it are popped and the Home tab is selected.
    fun setHomeClickListener() {
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        setBottomBarItemToId(R.id.navigation_home)
    }

    // Opens the meals eaten on date (the calorie-eaten dashboard) over the current screen.
    fun setUserMealClickListener(date: String) {
        val args = Bundle()
        args.putString("type", "calorie_eaten")
        args.putString("selected_date", date)
        val dashboard = Dashboard()
        dashboard.arguments = args
        addFragmentWithoutRemove(R.id.container, dashboard, "Dashboard")
    }

    /**
     * Views are compared by identity with the ones found by id. The drawer header belongs to this
     * activity's view tree, so findViewById reaches llProfile and rlOffer.
     */
    override fun onClick(view: View?) {
        if (view === findViewById<LinearLayout>(R.id.llProfile)) {
            // Switching to Profile updates both the bottom-bar selection and currentPage; the
            // drawer is closed either way.
            if (currentPage != "Profile") {
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
                currentPage = "Profile"
                replaceFragment(R.id.container, Profile(), "Profile")
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (view === findViewById<RelativeLayout>(R.id.rlOffer)) {
            // Every promotion field is read with !!, so this branch needs the promotions data the
            // banner check saw in onCreate. Passing this as listener routes the dialog's callbacks
            // to the OnDialogPromotionListener methods above.
            val dialogPromotions = DialogPromotions(
                this,
                appSession!!.urls!!.result!!.promotions!!.title,
                appSession!!.urls!!.result!!.promotions!!.description,
                appSession!!.urls!!.result!!.promotions!!.image,
                appSession!!.urls!!.result!!.promotions!!.type,
                this
            )
            dialogPromotions.show()
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (view === findViewById<ImageView>(R.id.ivOptionHeader)) {
            log(this::class.java.name, "back pressed")
            // The keyboard is hidden first, so it does not stay open over the screen that back
            // returns to.
            if (currentFocus != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
            onBackPressed()

        } else if (view === findViewById<TextView>(R.id.tvSkip)) {
        }
    }

    /**
     * Asks the food endpoint for page 0 with a fixed updated_at value, authorised with the session
     * token, and only logs the result. A null user or session throws, and the catch below prints
     * it.
     */
    fun callBaseUrl() {
        Log.i("Called", "Called")
        val builder = HashMap<String, String>()
        builder.put("updated_at", "2020-02-08")
        builder.put("page", "0")

        val apiInterface = ApiClient.client.create(ApiInterface::class.java)
        var newsResponse = LiveDataResult()

        try {
            val call: Call<Result> = apiInterface
                .getFoodData(
                    "bearer " + appSession!!.user!!.token,
                    builder
                )

            // Subscribing is what starts the request, because the Observable built by
            // getDataObservable calls enqueue only when subscribed; both the request and its
            // callbacks stay off the main thread.
            var observable =
                getDataObservable(call).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

            observable.subscribeBy(
                onError = {
                    Log.d(
                        this@MainActivity::class.java.name
                        , "===================== Response On Error DataLoad ================="
                    )
                    it.printStackTrace()
                    newsResponse.errorType = 3
                    newsResponse.success = false
                },

                onNext = {
                    Log.d(
                        this@MainActivity::class.java.name,
                        "Response on Food Data Load Second:  " + Gson().toJson(it)
                    )
                }
            )


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs the request URL, header names and method, then wraps the Retrofit call in an
     * Observable. A successful response is emitted through onNext, while an HTTP error or a
     * transport failure becomes onError. The emitter never completes, so subscribers see only
     * onNext or onError.
     */
    private fun getDataObservable(
        call: Call<Result>,
        params: Array<String> = arrayOf("")
    ): Observable<Result> {

        Log.d(
            this@MainActivity::class.java.name, "ServiceUrl   :  " + call.request().url()
        )
        Log.d(
            this@MainActivity::class.java.name, "Headers      :  " + call.request().headers().names()
        )
        Log.d(
            this@MainActivity::class.java.name, "Method       :  " + call.request().method()
        )


        if (dataObservable == null) {

            // The lock is held only while the Observable is created; the request starts later,
            // when something subscribes, because enqueue sits inside the create block.
            synchronized(LoadDataForDB::class) {
                return Observable.create<Result> {

                    try {

                        call.enqueue(object : Callback<Result> {
                            override fun onFailure(call: Call<Result>?, t: Throwable?) {

                                Log.d(
                                    javaClass.name,
                                    "===================== On Response Failure ================="
                                )
                                Log.d(
                                    javaClass.name,
                                    call!!.request().body().toString()
                                )
                                t!!.printStackTrace()
                                it.onError(Throwable())
                            }

                            override fun onResponse(
                                call: Call<Result>?,
                                response: Response<Result>?
                            ) {
                                // body() is read before the success check; for error codes it is
                                // null, and the details logged below come from message(),
                                // errorBody() and code().
                                val jsonResponse: Result? = response!!.body()
                                if (response.isSuccessful) {
                                    it.onNext(jsonResponse!!)
                                } else {
                                    Log.d(
                                        javaClass.name,
                                        "===================== Response ================="
                                    )
                                    Log.d(javaClass.name, "Response message :  " + response.message())
                                    Log.d(javaClass.name, "Response body :  " + response.body())
                                    Log.d(javaClass.name, "Response error :  " + response.errorBody())
                                    Log.d(javaClass.name, "Response code :  " + response.code())
                                    // The error carries no message or cause, so a subscriber
                                    // cannot tell an HTTP failure from a transport one; the
                                    // details exist only in the log lines above.
                                    it.onError(Throwable())
                                    it.isDisposed
                                }
                            }
                        })


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            return dataObservable!!
        }
    }

    /**
     * A registered listener takes over the whole back action. Without one, back pops the back
     * stack when entries exist; with an empty stack it returns to the Home tab from another tab,
     * and only from Home asks before exiting.
     */
    override fun onBackPressed() {
        try {
            var fragmentManager = supportFragmentManager

            var fragment = fragmentManager.findFragmentById(R.id.container)
            if (fragment == null) {
                finish()
            }

            var fragmentName = fragment!!.tag
            // Looks one entry below the top of the back stack. For example, with two entries named
            // Home and Dashboard, index 0 is "Home", so the tab bar is shown again because the pop
            // will uncover Home. With fewer than two entries the name stays empty.
            val count = fragmentManager.backStackEntryCount
            var beforeLastFragment: String? = ""
            if (count > 1) {
                val entry = fragmentManager.getBackStackEntryAt(count - 2)
                beforeLastFragment = entry.name
            }

            if (beforeLastFragment == "Home") {
                setTabVisibility(View.VISIBLE)
            }

            if (onBackPressedListener != null) {
                onBackPressedListener!!.onBackPressed()
            } else {
                if (fragmentManager.backStackEntryCount > 0)
                    super.onBackPressed()
                else {
                    // An empty stack on a tab other than Home goes back to the Home tab instead of
                    // exiting, through the same bottom-bar listener.
                    if (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId != R.id.navigation_home) {
                        setBottomBarCurrentItemToFirst()
                    } else {
                        val dialog = DialogConfirm(
                            this,
                            resources.getString(R.string.exit_confirm),
                            object :
                                DialogConfirm.OnDialogConfirmListener {
                                override fun onYes() {
                                    finish()
                                }

                                override fun onNo() {

                                }
                            }, resources.getString(R.string.yes)
                        )
                        dialog.show()


                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in this path is only printed, so the press is then swallowed.
            e.printStackTrace()
        }


    }

    /**
     * Short snackbar on the content root, with white text on the transparent_blur background. The
     * action label has a null listener, and Snackbar hides an action without a listener, so no
     * button appears.
     */
    fun showSnackBar(message: String) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
            .setAction("Action", null)

        val snackBarView = snackbar.view
        val textView = snackBarView.findViewById(R.id.snackbar_text) as TextView
        textView.setTextColor(ContextCompat.getColor(this, R.color.white))

        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_blur))
        snackbar.show()

    }

    /**
     * Handles reminder intents that reach the activity while it is already running.
     * super.onNewIntent does not replace getIntent(), so only the intent passed in is read, with
     * the same code-to-screen table as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        try {

            super.onNewIntent(intent)

            if (intent != null) {
                log(this::class.java.name, "on new Intent is called intent is not null")

                bundle = intent.extras
                if (bundle != null) {
                    log(this::class.java.name, "on new Intent bundle is not null")

                    if (bundle!!.containsKey("is_reminder")) {
                        if (bundle!!.getBoolean("is_reminder")) {

                            log(this::class.java.name, "Reminder type value is ${bundle!!.getInt(
                                "reminder_request_code"
                            )}")

                            var tag = "Dashboard"
                            val fm = supportFragmentManager
                            fm.findFragmentById(R.id.container)
                            when (bundle!!.getInt("reminder_request_code")) {
                                11130 -> {
                                    fragment = Dashboard()
                                    bundle!!.putString("type", "water")
                                }
                                11131 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11131)
                                    fragment = Dashboard()
                                    bundle!!.putString("type", "calorie_eaten")
                                }
                                22022 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11131)
                                    tag = "FoodReminder"
                                    fragment = FoodReminder()
                                }
                                22024 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 22024)
                                    tag = "WaterReminder"
                                    fragment = WaterReminder()
                                }
                                11134 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11134)
                                    tag = "WalkReminder"
                                    fragment = WalkReminder()
                                }
                                11135 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11135)
                                    fragment = Dashboard()
                                    bundle!!.putString("type", "calorie_eaten")
                                }
                                11136 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11136)
                                    tag = "WalkReminder"
                                    fragment = WalkReminder()
                                }
                                11137 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11137)
                                    fragment = Dashboard()
                                    bundle!!.putString("type", "calorie_eaten")
                                }
                                11138 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11138)
                                    fragment = Dashboard()
                                    bundle!!.putString("type", "calorie_eaten")
                                }
                                22028 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11134)
                                    tag = "Home"
                                    fragment = Home()
                                }
                                22029 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11138)
                                    tag = "FoodReminder"
                                    fragment = FoodReminder()
                                }
                                22030 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11135)
                                    tag = "FoodReminder"
                                    fragment = FoodReminder()
                                }
                                22031 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11137)
                                    tag = "FoodReminder"
                                    fragment = FoodReminder()
                                }
                                22032 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11136)
                                    tag = "WalkReminder"
                                    fragment = WalkReminder()
                                }
                                else -> {
                                    tag = ""
                                }
                            }

                            // Unlike onCreate, the reminder screen is stacked straight over
                            // whatever the container shows, without Home beneath it. A code that
                            // leaves fragment null makes the !! throw, and the catch below prints
                            // it.
                            fragment!!.arguments = bundle
                            addFragmentWithoutRemove(R.id.container, fragment!!, tag)

                        }
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each request code resumes the action on the fragment that asked, found through the tag of
     * the container's current fragment: storage goes to Home.onShareView, camera to
     * Profile.onCameraIntent and gallery to Profile.onGalleryIntent. If another fragment is on
     * top, nothing runs. grantResults is not read here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            STORAGE_PERMISSION -> {
                val fragmentManager = supportFragmentManager

                val fragment = fragmentManager.findFragmentById(R.id.container)
                if (fragment == null) {
                    finish()
                }
                val fragmentName = fragment!!.tag

                if (fragmentName == "Home") {
                    (fragment as Home).onShareView()
                }
            }
            PICK_FROM_CAMERA_PERMISSION -> {
                val fragmentManagerCamera = supportFragmentManager

                val fragmentCamera = fragmentManagerCamera.findFragmentById(R.id.container)
                if (fragmentCamera == null) {
                    finish()
                }
                val fragmentNameCamera = fragmentCamera!!.tag
                if (fragmentNameCamera == "Profile") {
                    (fragmentCamera as Profile).onCameraIntent()
                }

            }
            PICK_FROM_GALLARY_PERMISSION -> {
                val fragmentManagerGallary = supportFragmentManager
                val fragmentGallary = fragmentManagerGallary.findFragmentById(R.id.container)
                if (fragmentGallary == null) {
                    finish()
                }
                val fragmentNameGallary = fragmentGallary!!.tag
                if (fragmentNameGallary == "Profile") {
                    (fragmentGallary as Profile).onGalleryIntent()
                }
            }
        }
    }

}
