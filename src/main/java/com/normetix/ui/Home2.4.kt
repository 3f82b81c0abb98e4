package com.normetix.ui

import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.MainActivity
import com.normetix.R
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.OnViewInflateListener

/**
 * Home screen fragment. The onboarding tutorial overlays are chained:
 * each one is shown once and then hands over to the next.
 */
class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener,
    ActivityCompat.OnRequestPermissionsResultCallback,
    DialogPromotions.OnDialogPromotionListener {
    // Tutorial overlays, shown one after another
    var fancyShowCaseViewForSteps: FancyShowCaseView? = null
    var fancyShowCaseViewForVideo: FancyShowCaseView? = null
    var fancyShowCaseViewForWeightLog: FancyShowCaseView? = null
    var fancyShowCaseViewForCalBurnt: FancyShowCaseView? = null
    var fancyShowCaseViewForCalEaten: FancyShowCaseView? = null
    var fancyShowCaseViewForGlasses: FancyShowCaseView? = null

    /**
     * First link of the tutorial chain: cal eaten, glasses, cal burnt, weight log, steps, then
     * video. Each link skips ahead when its overlay was already seen, so the user always resumes
     * at the first unseen step.
     */
    private fun showCalEatenTutorial() {
        if (appSession!!.isViewCalEatenTutorial()) {
            showGlassesTutorial()
            return
        }
        // The flag is stored before the overlay is shown, so this step is not offered again on
        // later visits.
        appSession!!.setViewCalEatenTutorial(true)

        fancyShowCaseViewForCalEaten = FancyShowCaseView.Builder(activity!!)
            .focusOn(view!!.findViewById<ImageView>(R.id.imageView2))
            .focusCircleRadiusFactor(2.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_cal_eaten, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    // closeOnTouch(false) means only a tap on this custom view moves the tutorial
                    // on, and the next step hides this overlay.
                    view.setOnClickListener { showGlassesTutorial() }
                }
            })
            .build()

        // The overlay is shown after a 500 ms delay instead of at once.
        Handler().postDelayed({
            fancyShowCaseViewForCalEaten!!.show()
        }, 500)
    }

    private fun showGlassesTutorial() {
        // The previous overlay is hidden and cleared before the seen check, so it is closed even
        // when this step is skipped.
        fancyShowCaseViewForCalEaten?.hide()
        fancyShowCaseViewForCalEaten = null
        if (appSession!!.isViewGlassesTutorial()) {
            showCalBurntTutorial()
            return
        }
        appSession!!.setViewGlassesTutorial(true)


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
        // Same handover as the other steps: close the glasses overlay first, then check this
        // step's flag.
        fancyShowCaseViewForGlasses?.hide()
        fancyShowCaseViewForGlasses = null
        if (appSession!!.isViewCalBurntTutorial()) {
            showWeightLogTutorial()
            return
        }
        appSession!!.setViewCalBurntTutorial(true)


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
        if (appSession!!.isViewWeightLogTutorial()) {
            showStepsTutorial()
            return
        }
        appSession!!.setViewWeightLogTutorial(true)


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
        if (appSession!!.isViewStepsTutorial()) {
            showVideoTutorial()
            return
        }
        appSession!!.setViewStepsTutorial(true)
        // The focus target here is ivSteps rather than one of the numbered image views.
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

    private fun showVideoTutorial() {
        fancyShowCaseViewForSteps?.hide()
        fancyShowCaseViewForSteps = null
        // Last link in the chain, so when it is already seen there is no further step to hand over
        // to.
        if (appSession!!.isViewVideoTutorial()) {
            return
        }

        appSession!!.setViewVideoTutorial(true)
        // The focus target comes from the hosting MainActivity rather than this fragment's view,
        // with a smaller focus radius factor (0.5 against 2.5 in the other steps).
        fancyShowCaseViewForVideo = FancyShowCaseView.Builder(activity!!)
            .focusOn((activity as MainActivity).getVideoNavigationView())
            .focusCircleRadiusFactor(0.5)
            .fitSystemWindows(true)
            .closeOnTouch(false)
            .customView(R.layout.tutorial_video, object : OnViewInflateListener {
                override fun onViewInflated(view: View) {
                    // End of the chain: the tap only closes this overlay and starts no further
                    // step.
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
}
