/*
 * Hosts the main signed-in screen: a fragment container switched from a bottom bar, a side drawer
 * menu, header controls, and screens opened by reminder notifications. onCreate sets the layout,
 * shows Home, fills the drawer header from the session user, starts background database reads and
 * upload calls, and routes a launching reminder intent; onNewIntent repeats that routing for
 * intents that arrive while the activity is alive. The bottom bar and the profile header share
 * currentPage so that a tab already shown is not rebuilt, while drawer items and promotion banners
 * stack fragments over the current one. A back press goes first to a registered
 * OnBackPressedListener, then to the fragment back stack, then to the Home tab, and finally to an
 * exit confirmation.
 */
package com.normetix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.squareup.picasso.Picasso
import com.normetix.DB.BaseDB
import com.normetix.Dialog.DialogConfirm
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
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity2 : BaseActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, DialogPromotions.OnDialogPromotionListener {

    // Drawer header view, assigned in onCreate from the side navigation's first header; every
    // header lookup goes through it, so it must be set before any of them run.
    var headerView: View? = null
    // When non-null, this listener takes every back press in onBackPressed, replacing the default
    // handling; it is set through setOnBackPressedListener.
    private var onBackPressedListener: OnBackPressedListener? = null

    // Tag of the tab now shown by the bottom bar or the profile header. It starts at Home because
    // onCreate shows Home first, and it stops a tab from being replaced with a fresh copy of
    // itself.
    private var currentPage = "Home"
    // Date string from Utilities.getDateByFormat, set in onCreate and passed as selected_date to
    // the dashboards that banners open.
    private var selectedDate = ""

    // Bottom-bar listener: it returns true only when the tapped tab differs from currentPage,
    // after replacing the container. For the tab already shown it returns false and builds no new
    // fragment.
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {


                R.id.navigation_home -> {
                    return if (currentPage != "Home") {
                        currentPage = "Home"
                        // Home and Profile set their tab icon on selection; Videos keeps its menu
                        // icon.
                        item.setIcon(resources.getDrawable(R.drawable.ic_home))
                        replaceFragment(R.id.container, Home(), "Home")
                        true
                    } else
                        false


                }
                R.id.navigation_profile -> {
                    return if (currentPage != "Profile") {
                        currentPage = "Profile"
                        item.setIcon(resources.getDrawable(R.drawable.ic_person))
                        replaceFragment(R.id.container, Profile(), "Profile")
                        true
                    } else
                        false
                }
                R.id.navigation_video -> {
                    return if (currentPage != "Videos") {
                        currentPage = "Videos"

                        replaceFragment(R.id.container, Videos(), "Videos")
                        true
                    } else
                        false
                }
            }
            // Item ids other than the three tabs are rejected.
            return false
        }
    }

    // Called back from the promotions dialog with the promotion type; a null type or an unlisted
    // string does nothing. food and water open Dashboard with a type argument plus selected_date,
    // workout opens WorkoutDashboard with only the date, video selects the video tab, and plan
    // starts the Plans activity.
    override fun onBannerClicked(type: String?) {
        type?.let {
            when (it) {

                "food" -> {
                    // bundle and fragment are shared fields that logout and reminder routing also
                    // write, so each branch builds them fresh before use.
                    bundle = Bundle()
                    fragment = Dashboard()
                    bundle!!.putString("type", "calorie_eaten")
                    bundle!!.putString("selected_date", selectedDate)
                    fragment!!.arguments = bundle
                    addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")

                }
                "video" -> {
                    (SetReminder.activity as MainActivity2).setBottomBarItemToId(R.id.navigation_video)

                }
                "water" -> {
                    bundle = Bundle()
                    fragment = Dashboard()
                    bundle!!.putString("type", "water")
                    bundle!!.putString("selected_date", selectedDate)
                    fragment!!.arguments = bundle
                    addFragmentWithoutRemove(R.id.container, fragment!!, "Dashboard")
                }
                "workout" -> {
                    bundle = Bundle()
                    fragment = WorkoutDashboard()
                    bundle!!.putString("selected_date", selectedDate)
                    fragment!!.arguments = bundle
                    addFragmentWithoutRemove(R.id.container, fragment!!, "WorkoutDashboard")


                }

                "plan" -> {
                    startActivity(Intent(SetReminder.activity, Plans::class.java))
                    overridePendingTransition(R.anim.enter, R.anim.exit)
                }
            }
        }
    }


    // Drawer menu handler; every branch falls through to closing the drawer, and true is returned
    // for any item, including ids not listed.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_plans -> {
                // Plans opens as a separate activity with the enter/exit animation pair rather
                // than as a fragment.
                startActivity(Intent(this, Plans::class.java))
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
            R.id.action_shop -> {
                // Shop, work, health log, reminder and settings screens are added over the current
                // fragment, tagged with their class name, unlike the bottom bar, which replaces
                // it.
                addFragmentWithoutRemove(R.id.container, ShopWithUs(), "ShopWithUs")
            }
            R.id.action_work -> {
                addFragmentWithoutRemove(R.id.container, WorkWithUs(), "WorkWithUs")

            }
            R.id.action_health_logs -> {
                addFragmentWithoutRemove(R.id.container, HealthLog(), "HealthLog")
            }
            R.id.action_reminder -> {
                addFragmentWithoutRemove(R.id.container, AddReminder(), "AddReminder")

            }
            R.id.action_settings -> {
                addFragmentWithoutRemove(R.id.container, Setting(), "Setting")

            }
            R.id.action_share -> {
                // Builds a plain-text ACTION_SEND intent and wraps it in the system chooser so the
                // user picks the app to share with.
                var sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                var textMessage = "I am enjoying getting fit with NormeTix. Let's join with NormeTix Family.\nDownload app from Android : https://play.google.com/store/apps/details?id=com.normetix"
                sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage)
                startActivity(Intent.createChooser(sendIntent, "Share Via"))
            }
            R.id.action_logout -> {

                // Confirming Yes acts only when the fragment in the container is Home; on any
                // other screen the Yes button does nothing.
                DialogConfirm(this, resources.getString(R.string.logout_confirm), object : DialogConfirm.OnDialogConfirmListener {
                    override fun onNo() {

                    }

                    override fun onYes() {
                        var fragment =
                            supportFragmentManager.findFragmentById(R.id.container)
                        if (fragment is Home) {
                            fragment.logout()
                        }
                    }

                },
                    resources.getString(R.string.logout)).show()


            }

        }
        // The drawer is looked up by id on each call rather than cached; openDrawer and lockDrawer
        // do the same.
        var drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)

        return true
    }


    // Clears the session user, stores a SignIn fragment carrying isLogout=true in the shared
    // fields, signs out of Google, then starts StartActivity and finishes this activity.
    fun logout() {

        appSession!!.user = null
        fragment = getFragmentByTagName("SignIn")
        if (fragment == null) {
            fragment = SignIn()
        }
        bundle = Bundle()
        bundle!!.putBoolean("isLogout",true)
        fragment!!.arguments = bundle
        signOut()
        val intent = Intent(this, StartActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses an existing StartActivity and removes the
        // activities above it, rather than stacking a new copy.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        finish()

    }

    // Signs out the Google client built with default sign-in options plus email. The completion
    // callback is empty, and logout goes on to start StartActivity without waiting for it.
    private fun signOut() {
        // Google sign out
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        GoogleSignIn.getClient(this, gso).signOut().addOnCompleteListener(this) {

        }
    }


    // Registers the listener that onBackPressed hands every press to; passing null restores the
    // default handling.
    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener?) {
        try {
            this.onBackPressedListener = onBackPressedListener

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Order matters here. The layout must be set before the synthetic view properties (navigation,
    // navigationSide, the header views) are touched, and appSession must be loaded before the
    // header reads the user. The user is dereferenced with !!, so a signed-in session is required.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        selectedDate = Utilities.getDateByFormat()

        // Initialises the default Firebase app with this context.
        FirebaseApp.initializeApp(this)
        // Home is shown first, matching the initial value of currentPage.
        replaceFragment(R.id.container, Home(), "Home")

        appSession = AppSession.getInstance(this)

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        navigationSide.setNavigationItemSelectedListener(this)
        // Kept for all later header lookups, including the promotion row and the profile row
        // matched in onClick.
        headerView = navigationSide.getHeaderView(0)


        // The avatar source depends on socialType. facebook builds a Graph picture URL from
        // facebookId, google loads profileImage directly, and any other type loads profileImage
        // only when it is non-empty, otherwise keeping the layout's image. Each load shows
        // user_icon while loading and on error.
        if (appSession!!.user!!.socialType == "facebook") {
            Picasso.get()
                .load("https://graph.facebook.com/" + appSession!!.user!!.facebookId + "/picture?type=large")
                .placeholder(
                    resources.getDrawable(R.drawable.user_icon)
                )
                .error(resources.getDrawable(R.drawable.user_icon))
                .into(
                    headerView!!.findViewById<CircleImageView>(R.id.imageView)
                )

        } else if (appSession!!.user!!.socialType == "google") {
            Picasso.get().load(appSession!!.user!!.profileImage)
                .placeholder(
                    resources.getDrawable(R.drawable.user_icon)
                )
                .error(resources.getDrawable(R.drawable.user_icon))
                .into(
                    headerView!!.findViewById<CircleImageView>(R.id.imageView)
                )
        } else {
            if (appSession!!.user!!.profileImage.length > 0) {
                Picasso.get()
                    .load(appSession!!.user!!.profileImage)
                    .placeholder(
                        resources.getDrawable(R.drawable.user_icon)
                    )
                    .error(resources.getDrawable(R.drawable.user_icon))
                    .into(
                        headerView!!.findViewById<CircleImageView>(R.id.imageView)
                    )
            }
        }


        // Reads the food table's last-updated value on an io thread and only logs it. Because
        // observeOn is also io, onNext runs off the main thread as well.
        try {
            var baseDb: BaseDB? = null
            baseDb = BaseDB.getInstance(applicationContext)

            val observable = Observable
                .create<String> { emitter ->
                    if (baseDb == null)
                        // Fallback for the case where getInstance gave null before; the lambda
                        // captures the same local var, so the onNext callback sees the value set
                        // here.
                        baseDb = BaseDB.getInstance(applicationContext)
                    emitter.onNext(baseDb!!.foodDAO().getLastUpdated())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())


            // Errors thrown by the DAO call inside create are delivered to onError and printed;
            // the try around the chain only sees errors raised while building and subscribing.
            observable.subscribeBy(onError = {

                it.printStackTrace()
            }, onNext = {

                Log.i("Find Last Updated Food", "Find Last Updated Food >> ${baseDb!!.foodDAO().getLastUpdated()}")
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The promotion row is hidden unless the session holds a promotions status that is
        // non-null, non-empty and not "0". For example, status "1" shows it, while "" or "0" hides
        // it.
        if (appSession == null || appSession!!.urls == null || appSession!!.urls?.result?.promotions?.status == null
            || appSession!!.urls!!.result!!.promotions!!.status!!.isEmpty() || appSession!!.urls?.result!!.promotions!!.status!! == "0"
        ) {
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).visibility = View.INVISIBLE
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).setOnClickListener(null)
        } else {
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).visibility = View.VISIBLE
            headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).setOnClickListener(this)
        }


        // Both header rows route to onClick, which tells them apart by comparing the clicked view
        // with findViewById results.
        headerView!!.findViewById<LinearLayout>(R.id.llProfile).setOnClickListener(this)
        headerView!!.findViewById<RelativeLayout>(R.id.rlOffer).setOnClickListener(this)
        headerView!!.findViewById<TextView>(R.id.tvUserName).text = appSession!!.user!!.name
        headerView!!.findViewById<TextView>(R.id.tvEmail).text = appSession!!.user!!.email

        //for getting bundle from notification

        if (intent != null) {
            // Launch intent extras. When a reminder notification started the activity, is_reminder
            // is true and reminder_request_code picks the screen.
            bundle = intent.extras
            if (bundle != null) {

                // Only extras with is_reminder present and true are routed; any other launch
                // leaves Home as the only screen added here.
                if (bundle!!.containsKey("is_reminder")) {
                    if (bundle!!.getBoolean("is_reminder") == true) {
                        log(javaClass.name, "Reminder type value is " + bundle!!.getInt("reminder_request_code"))
                        // Default tag. The when below changes it for screens other than Dashboard,
                        // and sets it to empty for unlisted codes; in that case the shared
                        // fragment field keeps whatever value it held before.
                        var frgToReplace = "Dashboard"

                        // Code to screen: 11130 opens Dashboard with type water; 11131, 11135,
                        // 11137 and 11138 open Dashboard with type calorie_eaten; 11134, 11136 and
                        // 22032 open WalkReminder; 22022, 22029, 22030 and 22031 open
                        // FoodReminder; 22024 opens WaterReminder; 22028 opens Home. Every branch
                        // except 11130 clears notifications under a related id; for example, 22029
                        // clears 11138.
                        when (bundle!!.getInt("reminder_request_code")) {
                            11130 -> {
                                bundle!!.putString("type", "water")
                                fragment = Dashboard()
                            }
                            11131 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11131)
                                bundle!!.putString("type", "calorie_eaten")
                                fragment = Dashboard()
                            }
                            11135 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11135)
                                bundle!!.putString("type", "calorie_eaten")
                                fragment = Dashboard()
                            }
                            11137 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11137)
                                bundle!!.putString("type", "calorie_eaten")
                                fragment = Dashboard()
                            }
                            11138 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11138)
                                bundle!!.putString("type", "calorie_eaten")
                                fragment = Dashboard()
                            }
                            11134 -> {
                                frgToReplace = "WalkReminder"
                                NotificationUtils.clearAllNotificationsById(this, 11134)
                                fragment = WalkReminder()
                            }
                            11136 -> {
                                frgToReplace = "WalkReminder"
                                NotificationUtils.clearAllNotificationsById(this, 11136)
                                fragment = WalkReminder()
                            }

                            22022 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11131)
                                fragment = FoodReminder()
                                frgToReplace = "FoodReminder"
                            }
                            22029 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11138)
                                fragment = FoodReminder()
                                frgToReplace = "FoodReminder"
                            }
                            22030 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11135)
                                fragment = FoodReminder()
                                frgToReplace = "FoodReminder"
                            }
                            22031 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11137)
                                fragment = FoodReminder()
                                frgToReplace = "FoodReminder"
                            }
                            22032 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11136)
                                fragment = WalkReminder()
                                frgToReplace = "WalkReminder"
                            }

                            22024 -> {
                                NotificationUtils.clearAllNotificationsById(this, 22024)
                                fragment = WaterReminder()
                                frgToReplace = "WaterReminder"
                            }

                            22028 -> {
                                NotificationUtils.clearAllNotificationsById(this, 11134)
                                fragment = Home()
                                frgToReplace = "Home"
                            }

                            else ->
                                frgToReplace = ""
                        }

                        // The reminder extras, plus any type added above, become the new
                        // fragment's arguments.
                        fragment?.let {
                            fragment!!.arguments = bundle
                        }
                        // Home is added first so the reminder screen sits above it. When the code
                        // maps to Home itself, only this Home is added.
                        addFragmentWithoutRemove(R.id.container, Home(), "Home")
                        if (frgToReplace != "Home" && fragment != null)
                            addFragmentWithoutRemove(R.id.container, fragment!!, frgToReplace)
                    }
                }
            }
        }
        initHeader()
        loadDataToUpdateOnServer()
        getLastFoodId()
        // Loads with exercise as the type argument; getLastFoodId calls the same loader with the
        // last food id in the fourth argument instead.
        LoadDataForDB(this).getData("", null, "exercise","", "")


    }

    // Reads the last food id on an io thread and delivers it on the main thread, where it is
    // logged and, when non-null, passed as the fourth argument to LoadDataForDB.getData. If
    // getInstance gave null, the lambda tries again with SetReminder.activity as the context.
    private fun getLastFoodId() {
        var baseDb: BaseDB? = null
        baseDb = BaseDB.getInstance(this)
        val observable = Observable
            .create<String> { emitter ->
                if (baseDb == null)
                    baseDb = BaseDB.getInstance(SetReminder.activity!!)
                emitter.onNext(baseDb!!.foodDAO().getLastFoodId())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
                log(javaClass.name,"LastFood Id is " +it)

                if (it != null)
                    LoadDataForDB(this).getData("", null, "",it, "")
        })

    }


    // Runs only when a network is available, calling addDataToServer once for each of four
    // endpoint paths, each on a fresh AddFoodToServer. With no network, nothing is sent from here.
    private fun loadDataToUpdateOnServer() {
        if (Utilities().isNetworkAvailable()) {
            AddFoodToServer(this).addDataToServer("foods/add/multiple")
            AddFoodToServer(this).addDataToServer("glass/add")
            AddFoodToServer(this).addDataToServer("workout_log")
            AddFoodToServer(this).addDataToServer("foods")
        }
    }

    // Both header controls route to onClick; there, ivOptionHeader acts as a back button and
    // tvSkip has an empty branch.
    private fun initHeader() {
        ivOptionHeader.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
    }

    // This setter and the ones below it expect View visibility constants such as View.VISIBLE or
    // View.GONE.
    fun setHeaderVisibility(visibility: Int) {
        rlHeader.visibility = visibility
    }

    fun setHeaderOptionVisibility(visibility: Int) {
        ivOptionHeader.visibility = visibility
    }

    fun setTabVisibility(visibility: Int) {
        navigation.visibility = visibility
    }

    fun setHeaderSkip(visibility: Int) {
        tvSkip.visibility = visibility
    }

    fun openDrawer() {
        var drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
    }

    // lockMode takes a DrawerLayout LOCK_MODE constant; for example, LOCK_MODE_LOCKED_CLOSED stops
    // the drawer from being swiped open.
    fun lockDrawer(lockMode:Int) {
        var drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.setDrawerLockMode(lockMode)
    }


    // Returns the bottom-bar item view for the video tab, looked up by its menu id.
    fun getVideoNavigationView(): View {
        return findViewById<View>(R.id.navigation_video)
    }

    fun setTitleHeader(title: String) {
        tvTitleHeader.text = title
    }


    // Setting selectedItemId runs mOnNavigationItemSelectedListener, so this goes to Home through
    // the same currentPage check as a tap; setBottomBarItemToId works the same way for any tab id.
    fun setBottomBarCurrentItemToFirst() {
        navigation.selectedItemId = R.id.navigation_home
    }

    fun setBottomBarItemToId(itemId: Int) {
        navigation.selectedItemId = itemId
    }

    // Views are matched by identity against fresh findViewById lookups and the cached header
    // controls.
    override fun onClick(view: View?) {
        when (view) {


            // Opens the Profile tab unless it is already current, then closes the drawer either
            // way.
            findViewById<LinearLayout>(R.id.llProfile) -> {
                if (currentPage != "Profile") {
                    navigation.selectedItemId = R.id.navigation_profile
                    currentPage = "Profile"
                    replaceFragment(R.id.container, Profile(), "Profile")
                }
                drawer_layout.closeDrawer(GravityCompat.START)

            }

            // Reads the promotion title, description, image and type from the session. This
            // activity is passed as the dialog's listener, and that is where onBannerClicked, onOk
            // and onCancel are implemented.
            findViewById<RelativeLayout>(R.id.rlOffer) -> {
                var title = appSession!!.urls!!.result!!.promotions!!.title
                var body = appSession!!.urls!!.result!!.promotions!!.description
                var image = appSession!!.urls!!.result!!.promotions!!.image
                var type = appSession!!.urls!!.result!!.promotions!!.type


                DialogPromotions(
                    this,
                    title, body, image,type,
                    this
                ).show()
                drawer_layout.closeDrawer(GravityCompat.START)
            }

            // Hides the soft keyboard of the focused view, if there is one, and then runs the same
            // back handling as the system back button.
            ivOptionHeader -> {
                log(this.javaClass.name, "back pressed")
                currentFocus?.let {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                }
                onBackPressed()
            }

            tvSkip -> {
            }
        }
    }

    // Before popping, checks the entry just below the top of the back stack. With entries named
    // Home and then Dashboard, the entry below the top is Home, so the bottom bar is made visible
    // again.
    override fun onBackPressed() {
        try {
            var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment == null) {
                finish()
            }
            fragment!!.tag
            // backStackEntryCount - 2 is the entry under the top; with one entry or none, the name
            // used is empty.
            val indexFrag = if (supportFragmentManager.backStackEntryCount > 1)
                supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name
            else
                ""

            if (indexFrag == "Home") {


                setTabVisibility(View.VISIBLE)
            }

            // A registered listener takes the press entirely, so while one is set the back stack
            // is not popped here.
            if (onBackPressedListener != null) {
                onBackPressedListener!!.onBackPressed()
            } else {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    super.onBackPressed()
                } else {
                    // With an empty back stack, a tab other than Home first goes back to Home;
                    // only on Home does a back press ask to exit.
                    if (navigation.selectedItemId != R.id.navigation_home) {
                        setBottomBarCurrentItemToFirst()
                    } else {

                        DialogConfirm(this, resources.getString(R.string.exit_confirm), object : DialogConfirm.OnDialogConfirmListener {
                            override fun onNo() {

                            }

                            override fun onYes() {
                                finish()
                            }

                        }, resources.getString(R.string.yes)

                        ).show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Shows a short snackbar on the content root with white text on the transparent_blur
    // background; the Action label is given no click handler.
    fun showSnackBar(message: String) {
        val snackBar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
            .setAction("Action", null)
        val snackbarView = snackBar.view
        val textView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(ContextCompat.getColor(this, R.color.white))
        snackBar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_blur))
        snackBar.show()
    }


    // Handles reminder intents delivered to the running activity, storing their extras in the
    // shared bundle field. Unlike onCreate, it adds only the target fragment, with no Home beneath
    // it, on top of whatever the container already holds.
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            if (intent != null) {
                log(javaClass.name, "on new Intent is called intent is not null")
                bundle = intent.extras
                if (bundle != null) {
                    log(javaClass.name, "on new Intent bundle is not null")
                    if (bundle!!.containsKey("is_reminder")) {
                        if (bundle!!.getBoolean("is_reminder") == true) {

                            log(javaClass.name, "Reminder type value is " + bundle!!.getInt("reminder_request_code"))
                            var frag = supportFragmentManager.findFragmentById(R.id.container)



                            var frgToReplace = "Dashboard"

                            // Same code table as in onCreate. For example, 22030 clears
                            // notification 11135 and adds FoodReminder under the tag FoodReminder,
                            // and 22028 adds a Home on top of the current stack.
                            when (bundle!!.getInt("reminder_request_code")) {
                                11130 -> {
                                    bundle!!.putString("type", "water")
                                    fragment = Dashboard()
                                }
                                11131 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11131)
                                    bundle!!.putString("type", "calorie_eaten")
                                    fragment = Dashboard()
                                }
                                11134 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11134)
                                    fragment = WalkReminder()
                                    frgToReplace = "WalkReminder"
                                }
                                11135 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11135)
                                    bundle!!.putString("type", "calorie_eaten")
                                    fragment = Dashboard()
                                }
                                11136 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11136)
                                    fragment = WalkReminder()
                                    frgToReplace = "WalkReminder"
                                }
                                11137 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11137)
                                    bundle!!.putString("type", "calorie_eaten")
                                    fragment = Dashboard()
                                }
                                11138 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11138)
                                    bundle!!.putString("type", "calorie_eaten")
                                    fragment = Dashboard()
                                }
                                22022 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11131)
                                    fragment = FoodReminder()
                                    frgToReplace = "FoodReminder"
                                }
                                22029 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11138)
                                    fragment = FoodReminder()
                                    frgToReplace = "FoodReminder"
                                }
                                22030 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11135)
                                    fragment = FoodReminder()
                                    frgToReplace = "FoodReminder"
                                }
                                22031 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11137)
                                    fragment = FoodReminder()
                                    frgToReplace = "FoodReminder"
                                }
                                22032 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11136)
                                    fragment = WalkReminder()
                                    frgToReplace = "WalkReminder"
                                }
                                22024 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 22024)
                                    fragment = WaterReminder()
                                    frgToReplace = "WaterReminder"
                                }
                                22028 -> {
                                    NotificationUtils.clearAllNotificationsById(this, 11134)
                                    fragment = Home()
                                    frgToReplace = "Home"
                                }
                                else ->
                                    frgToReplace = ""
                            }






                            fragment!!.arguments = bundle
                            addFragmentWithoutRemove(R.id.container, fragment!!, frgToReplace)


                        }
                    }
                }
            }



        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Routes permission results by request code to the fragment on screen. Camera and gallery
    // results call Profile's handlers, and storage calls Home.onShareView, in each case only when
    // the container's fragment carries the matching tag.
    override fun onRequestPermissionsResult(requestCode:Int,permissions:Array<String>,grantResults:IntArray) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults)

        when(requestCode){

            PICK_FROM_CAMERA_PERMISSION->{
                var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment == null) {
                    finish()
                }
                val currentPage: String? = fragment!!.tag

                // The cast relies on the tag: only a fragment added under the Profile tag reaches
                // it.
                if(currentPage == "Profile"){
                    (fragment as Profile).onCameraIntent()
                }
            }


            PICK_FROM_GALLARY_PERMISSION->{
                var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment == null) {
                    finish()
                }
                val currentPage: String? = fragment!!.tag

                if(currentPage == "Profile"){
                    (fragment as Profile).onGalleryIntent()
                }

            }

            STORAGE_PERMISSION->{
                var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment == null) {
                    finish()
                }
                val currentPage: String? = fragment!!.tag

                // As with Profile, the tag Home is what allows the cast to Home here.
                if(currentPage == "Home"){
                    (fragment as Home).onShareView()

                }

            }

        }


    }
    // Request codes matched in onRequestPermissionsResult; they must stay distinct so that each
    // result reaches only one branch.
    companion object {
        const val STORAGE_PERMISSION: Int = 1
        const val PICK_FROM_CAMERA_PERMISSION = 3
        const val PICK_FROM_GALLARY_PERMISSION = 4
    }


    // Promotion dialog callbacks with no action here; banner taps arrive through onBannerClicked
    // instead.
    override fun onOk() {

    }

    override fun onCancel() {

    }


}
