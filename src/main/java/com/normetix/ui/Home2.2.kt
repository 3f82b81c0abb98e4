package com.normetix.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.ads.AdView
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogPromotions
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.VideoFoodActivityFromDeepLink
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import devs.mulham.horizontalcalendar.HorizontalCalendar
import java.io.File

// Home screen fragment showing the user's daily goal progress.
class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView, DialogGoalComplete.OnDialogConfirmListener, ActivityCompat.OnRequestPermissionsResultCallback, DialogPromotions.OnDialogPromotionListener {

    lateinit var adView: AdView
    private var rootView: View? = null
    private var setReminder: SetReminder? = null
    // Input Section
    private var eaten: Float = 0.toFloat()
    private var burnt: Float = 0.toFloat()
    internal var glassConsumed: Float = 0F
    internal var selectedDate: String? = null
    var horizontalCalendar: HorizontalCalendar? = null
    var dialogProgress: DialogProgress? = null
    private var goalType: String? = null

    /**
     * Shares an image file with a goal-specific caption, chosen by goalType.
     */
    private fun shareImage(file: File) {
        // The authority must match a FileProvider declared for this app, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file)
        if (uri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // Assigning flags replaces any earlier flags. This grant lets the receiving app read
            // the content URI.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.setDataAndType(uri, context!!.contentResolver.getType(uri))
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // A null or unmatched goalType adds no EXTRA_TEXT, so only the image is sent.
            goalType?.let { goalType ->
                when (goalType) {
                    "Calorie" -> {
                        var desc: String? = null
                        // The first app message with id 561 wins. If none matches, the caption is
                        // sent without a suffix.
                        for (i in appSession!!.urls!!.result!!.appMessages!!.indices) {
                            if (appSession!!.urls!!.result!!.appMessages!![i].id == 561) {
                                desc = appSession!!.urls!!.result!!.appMessages!![i].description
                                break
                            }
                        }
                        desc?.let {
                            // eaten is a Float, so a goal of 1500 appears as "1500.0" in the
                            // caption.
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
                            // The step count comes from the user's goal, not from a field of this
                            // fragment.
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
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily water intake $glassConsumed goal on NormeTix. $it")
                        } ?: kotlin.run {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "${appSession!!.user!!.name} just reached their daily water intake $glassConsumed goal on NormeTix.")
                        }
                    }
                }
            }
            // If no app can handle the share, the chooser launch throws ActivityNotFoundException,
            // which is shown as a toast.
            try {
                startActivity(Intent.createChooser(shareIntent, "Share Goal"))
            } catch (ex: android.content.ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.home, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any exception during setup is printed and swallowed, so the steps after the failing one
        // do not run.
        try {
            super.onViewCreated(view, savedInstanceState)
            adView = view.findViewById(R.id.adViewFile)
            // Init View Model
            updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
            initUpdateData()
            bundle = arguments

            // appSession must be assigned here before the goal totals below read from it.
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            setReminder = SetReminder.getInstance(activity!!)

            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            initHeader()
            dialogProgress = DialogProgress(activity!!)
            // Totals are converted to Float for the share captions. For example, 8 glasses becomes
            // 8.0.
            eaten = appSession!!.user!!.goal.totalCalEaten.toFloat()
            burnt = appSession!!.user!!.goal.totalCalBurnt.toFloat()
            glassConsumed = appSession!!.user!!.goal.totalGlassPerDay.toFloat()
            selectedDate = Utilities.getDateByFormat()

            // initView runs only after the totals and selectedDate are filled.
            initView()

            // This is cleared only after the view has been set up.
            appSession!!.showWelcomeScreen = false

            fetchPromotions()

            // A new activity is launched each time this runs while isFromDeepLink is true, because
            // the flag is not cleared here.
            if (appSession!!.isFromDeepLink) {
                startActivity(Intent(context, VideoFoodActivityFromDeepLink::class.java))
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun initHeader() {
        try {
            // With no host activity, header setup is skipped.
            if (activity != null) {
                // A host that is not MainActivity throws ClassCastException, which is caught and
                // printed below.
                val mainActivity = activity as MainActivity
                mainActivity.setHeaderVisibility(View.GONE)
                mainActivity.setTabVisibility(View.VISIBLE)
                mainActivity.setTitleHeader("")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

}
