package com.normetix.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.R
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities
import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Fragment that wires the home screen's click targets, the date strip, weight-goal progress, four
 * daily reminders and the in-app update prompt.
 */
class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView, DialogGoalComplete.OnDialogConfirmListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DialogPromotions.OnDialogPromotionListener {

    companion object {
        private var instance: Home2? = null

        fun applicationContext(): Context {
            // Throws NullPointerException when no instance is held or the fragment is not attached
            // to a context.
            return instance!!.context!!
        }
    }

    lateinit var adView: AdView
    private var horizontalCalendar: HorizontalCalendar? = null

    private var eaten = 0f
    private var burnt = 0f
    var selectedDate: String = ""

    // Offers the restart prompt once a downloaded update is ready to install
    private val listener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate()
        }
    }
    private var appUpdateManager: AppUpdateManager? = null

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

            Log.i("UserDetails","UserDetails${appSession!!.getUser()}")
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)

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
            // Seeds the daily totals from the user's stored goal before any data for a date is
            // loaded.
            eaten = appSession!!.getUser()!!.goal.totalCalEaten.toFloat()
            burnt = appSession!!.getUser()!!.goal.totalCalBurnt.toFloat()
            // selectedDate stays empty until the user picks a date on the strip.
            getData(selectedDate)
            val startDate: Calendar = Calendar.getInstance()
            // The strip spans six months back up to today, so future dates cannot be picked.
            startDate.add(Calendar.MONTH, -6)
            val endDate: Calendar = Calendar.getInstance()
            // Built only once, so calling initView again keeps the existing strip and its single
            // listener.
            if (horizontalCalendar == null) {
                horizontalCalendar = HorizontalCalendar.Builder(activity,
                    R.id.hcvDate)
                .range(startDate, endDate)
                .datesNumberOnScreen(5)
                .build()

                horizontalCalendar!!.calendarListener = object : HorizontalCalendarListener() {
                    override fun onDateSelected(date: Calendar?, position: Int) {

                        if (date != null) {
                            // Shows "Today" or "Yesterday" where it applies, otherwise a day and
                            // short month such as "05 Mar" in the default locale.
                            requireView().findViewById<TextView>(R.id.tvDate).text =  if (DateUtilsApp.isToday(date.timeInMillis))
                                getString(R.string.today)
                            else if (DateUtilsApp.isYesterday(date.timeInMillis)) {
                                getString(R.string.yesterday)
                            } else {
                                val format =
                                    SimpleDateFormat("dd MMM", Locale.getDefault())
                                format.format(date.time)
                            }

                            // Runs before selectedDate changes, so reset values are shown while
                            // the new date's data is fetched.
                            setInitData()
                            selectedDate = Utilities.getDateByFormat(date)
                            getData(selectedDate)
                            checkGoogleFitDataRequest()
                            requireView().findViewById<LinearLayout>(R.id.llCalender).visibility = View.GONE
                            // A target weight of "0", "0.00" or empty counts as no goal. The bar
                            // shows 0 of 100 and the label prompts the user to set one.
                            if (appSession!!.getUser()!!.goal.targetWeight == "0" || appSession!!.getUser()!!.goal.targetWeight == "0.00" || appSession!!.getUser()!!.goal.targetWeight.isEmpty()) {
                                requireView().findViewById<ProgressBar>(R.id.cPLost).max = 100
                                requireView().findViewById<ProgressBar>(R.id.cPLost).progress = 0
                                requireView().findViewById<TextView>(R.id.tvKgLost).text =
                                    "${appSession!!.getUser()!!.weight} kgs - Set Goal"
                            } else {
                                setWeightLoss()
                            }
                        }
                    }
                }
            }

            // Same no-goal check as in the date listener, applied here for the first display.
            if (appSession!!.getUser()!!.goal.targetWeight == "0" || appSession!!.getUser()!!.goal.targetWeight == "0.00" || appSession!!.getUser()!!.goal.targetWeight.isEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.cPLost).max = 100
                requireView().findViewById<ProgressBar>(R.id.cPLost).progress = 0
                requireView().findViewById<TextView>(R.id.tvKgLost).text =
                    "${appSession!!.getUser()!!.weight} kgs - Set Goal"
            } else {
                setWeightLoss()
            }
            mgr!!.hideSoftInputFromWindow(view!!.windowToken, 0)
            checkGoogleFitDataRequest()
            showCalEatenTutorial()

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
        // This is today at 08:00:00. Milliseconds are not cleared, so a call at 10:30:15.250 gives
        // 08:00:00.250, a time already past.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        // Each reminder passes its own request code, 10114 to 10117.
        startReminder(
            calendar.timeInMillis,
            "It's Breakfast Time",
            "${getString(R.string.hey_user_did_you_take_your_breakfast_, Utilities.upperCaseFirst(appSession!!.getUser()!!.firstName))}",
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
            "${getString(R.string.hey_user_did_you_take_your_lunch, Utilities.upperCaseFirst(appSession!!.getUser()!!.firstName))}",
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
            "${getString(R.string.hey_user_did_you_take_your_dinner_, Utilities.upperCaseFirst(appSession!!.getUser()!!.firstName))}",
            10117
        )
    }
  private fun checkUpdate(){
      appUpdateManager = AppUpdateManagerFactory.create(context)
      // Registered before the query, so a download that finishes later still brings up the restart
      // prompt.
      appUpdateManager!!.registerListener(listener)
      val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo
      // Starts a flow only when an update is available or one is already in progress. Otherwise it
      // offers a restart if a download has already finished.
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
    fun popupSnackbarForCompleteUpdate() {
        // Anchored on the weight label. The bar stays until its action is tapped or it is
        // dismissed.
        val snackbar = Snackbar.make(requireView().findViewById<TextView>(R.id.tvKgLost),
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE)
        // Relies on appUpdateManager having been set by checkUpdate. Calling it earlier throws
        // NullPointerException.
        snackbar.setAction("RESTART") { view -> appUpdateManager!!.completeUpdate() }
        snackbar.setActionTextColor(resources.getColor(R.color.colorPrimary))
        snackbar.show()
    }

}
