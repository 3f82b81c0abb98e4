package com.normetix.ui

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.R
import com.normetix.util.Utilities

import org.json.JSONObject

class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener, ActivityCompat.OnRequestPermissionsResultCallback,
    DialogPromotions.OnDialogPromotionListener {

    private lateinit var  selectedDate: String
    val duration: Long = 500
    /**
     * This is the denominator for burn progress and the total shown in the burnt text, so 999 cals
     * reads as 100.
     */
    private var burnt = 999f

    /**
     * This throws if instance or its context is null.
     */
    companion object { private var instance: Home2? = null; fun applicationContext(): Context { return instance!!.context!! } }

    @SuppressLint("SetTextI18n")
    fun setCalorieBurnData(calorieBurnt: Double) {
        try {
            val burntCals = calorieBurnt.toFloat()
            // The dialog needs a strict excess over the goal and no log key for this date's
            // workout. The log is written before the dialog is shown.
            if(burntCals> appSession!!.user!!.goal.totalCalBurnt.toFloat())
                // A log that does not parse as a JSON object throws here, and the catch then skips
                // the text and ring update.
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
            // This places integer values until the first animation frame replaces it with the
            // of_cal_burnt text.
            burnData3.text = activity!!.resources.getString(R.string.of_cal_eaten, calorieBurnt.toInt().toString(),appSession!!.user!!.goal.totalCalBurnt.toFloat().toInt().toString())
            val circularProgressBar = requireView().findViewById<ProgressBar>(R.id.cPBurn)
            circularProgressBar.max = 100
            val va: ValueAnimator = ValueAnimator.ofFloat(0.0f, burntCals)
            va.duration = duration
            va.interpolator = LinearInterpolator()
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val animProgress = animation.animatedValue as Float
                    // Progress is measured against burnt, not the user's goal. For example, 1200
                    // animated cals gives 1200 / 999 * 100 = 120, which selects the high drawable.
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

    private fun setWeightLoss() {
        try {
            // i is initial minus current and is positive after a loss. l is initial minus target,
            // and j is target minus current.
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

            // A negative j means current weight is still above target. Otherwise the animation
            // runs from 0 to 0 and fires only to draw the ring and text.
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
                    if (requireView().findViewById<ProgressBar>(R.id.cPLost) == null) return

                    // Progress ignores the animated value and is fixed at i / l * 100. For
                    // example, initial 80, target 70 and current 75 give 5 / 10 * 100 = 50. A zero
                    // l makes this infinite or NaN, which toInt turns into Int.MAX_VALUE or 0.
                    var progress: Int = ((((i*100)/(l*100))*100).toInt())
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
                        // A non-negative l is a loss goal. A negative l is a gain goal, which
                        // shows the size of i as gained.
                        if(l>=0) {
                            // This mixes Int and Float, so the text reads "0" when weight went up
                            // but something like "5.0" when it went down.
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
}
