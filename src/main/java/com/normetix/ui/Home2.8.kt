package com.normetix.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class Home2 : BaseFragment(), View.OnClickListener,
    UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener, ActivityCompat.OnRequestPermissionsResultCallback,
    DialogPromotions.OnDialogPromotionListener {
    private val MY_REQUEST_CODE: Int
    var glassConsumed = 0f
    private var eaten: Float = 0.0f
    private var burnt: Float = 0.0f
    private var kgLost: Float = 0.0f
    val duration: Long

    var selectedDate: String = ""

    private fun setGlassDrinkData(glassDrink: Int) {
        try {
            // glassConsumed is used as the target count. The goal counts as crossed only when
            // strictly exceeded, so reaching it exactly shows nothing.
            if (glassDrink > glassConsumed.toInt()) {
                // The goal-complete log must parse as a JSON object. Otherwise the exception skips
                // the dialog and the UI update below.
                if (!JSONObject(appSession!!.getGoalCompleteLog()).has("${selectedDate}_glasses")) {
                    appSession!!.setGoalCompleteLog("${selectedDate},glasses")
                    DialogGoalComplete(
                        activity!!, "You just crossed your hydration goal of " + glassConsumed.toInt() + " glasses.",
                        R.drawable.bg, R.drawable.dash_ico2, "Drink-King", "Hats off!", "GlassDrink", this
                    ).show()
                }
            }
            activity!!.runOnUiThread(SetGlassDrinkDataRunnable(this, glassDrink))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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

            // Max and progress are both scaled by 100. For example, a target of 8 gives max 800,
            // and 3 glasses gives progress 300, 37.5%.
            requireView().findViewById<ProgressBar>(R.id.cPWater).max =
                glassConsumed.toInt() * 100

            requireView().findViewById<TextView>(R.id.tvFoodCalorie).text =
                activity!!.resources.getString(
                    R.string.of_cal_eaten,
                    "0",
                    appSession!!.user!!.goal.totalCalEaten.toFloat().toInt().toString()
                )

            requireView().findViewById<ProgressBar>(R.id.cPEaten).max = eaten.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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
            // secondaryProgress takes burnt unscaled against a max of 100.
            requireView().findViewById<ProgressBar>(R.id.cPBurn).secondaryProgress = burnt.toInt()
            val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 800f)
            animator.setDuration(duration)
            animator.setInterpolator(LinearInterpolator())
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val progress = animator.animatedValue as Float
                    // Float division: when burnt is 0 the first value gives NaN (toInt 0), later
                    // ones Infinity (toInt Int.MAX_VALUE), which the bar clamps to its max. With
                    // burnt 1000 and value 400 the bar shows 40.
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

    override fun onDestroy() {
        try {
            // A request code of 0 is treated as no target. Otherwise the target always gets
            // RESULT_OK with an empty Intent on destroy.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    Intent()
                )
            }
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Returns early once detached, before any activity!! or requireView call can throw.
            if (activity == null) {
                return
            }
            // A non-OK result for this request is only logged. Execution continues to initHeader.
            if (requestCode == MY_REQUEST_CODE) {
                if (resultCode != Activity.RESULT_OK) {
                    log("Update flow failed! Result code: ", resultCode.toString())
                }
            }
            initHeader()
            // 109 is the request code passed to GoogleSignIn.requestPermissions in
            // readGoogleFitData. Cancelling the Fit permission dialog shows the sync prompt and
            // zeroes the tracker.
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

    private fun checkGoogleFitDataRequest() {
        try {
            val fitnessOptions: FitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build()

            // This only checks the permission and never prompts. readGoogleFitData is the path
            // that requests it.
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
                // The sync label stays visible in both branches. The step count is not shown here
                // even when access is granted.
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
                // The grant or denial arrives in onActivityResult under request code 109.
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

    private fun accessGoogleFitDataByDate(selectedDate: String) {
        try {
            // selectedDate must be year-month-day joined by hyphens. The default empty value
            // parses to a single non-numeric part, so toInt throws and the catch below shows the
            // sync state instead.
            val daysFormat = selectedDate.split("-")
            // Time range covers the whole selected day: from its midnight to the next one
            val cal: Calendar = Calendar.getInstance()
            // Month is zero-based, hence the -1. The day is set one past the selected day so this
            // lands on the next midnight. A lenient Calendar rolls an overflowing day into the
            // next month or year. The millisecond field is left as is, so both bounds share it.
            cal.set(daysFormat[0].toInt(), daysFormat[1].toInt() - 1, daysFormat[2].toInt() + 1, 0, 0, 0)
            val endTime: Long = cal.getTimeInMillis()
            // Stepping back by a calendar day, not by a fixed 24 hours, keeps the range on a
            // midnight boundary when DST changes.
            cal.add(Calendar.DAY_OF_MONTH, -1)
            val startTime: Long = cal.getTimeInMillis()
            val estimatedStepSource: DataSource = DataSource
                .Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build()
            // One 1-day bucket over a one-day range gives at most a single bucket of summed steps.
            val readRequest: DataReadRequest = DataReadRequest.Builder()
                .aggregate(
                    estimatedStepSource,
                    DataType.AGGREGATE_STEP_COUNT_DELTA
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            Fitness.getHistoryClient(
                activity!!,
                GoogleSignIn.getLastSignedInAccount(activity!!)!!
            )
                .readData(readRequest)
                .addOnSuccessListener(OnSuccessListener<DataReadResponse> { response ->
                    setDataByDate(response)
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(it: Exception) {

                        log(this@Home2.javaClass.name, "onFailure(): $it")

                        requireView().findViewById<TextView>(R.id.tvSteps).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvStepsSync).visibility =
                            View.VISIBLE

                        // dismissProgress is called on the failure path only.
                        dismissProgress()
                        requireView().findViewById<ProgressBar>(R.id.tracker).progress = 0

                    }
                })
                .addOnCompleteListener(object : OnCompleteListener<DataReadResponse> {
                    override fun onComplete(it: Task<DataReadResponse>) {
                        try {

                            // Task.getResult throws on a failed read. The catch keeps onComplete
                            // from crashing after onFailure has already run.
                            log(
                                this@Home2.javaClass.name,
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

    companion object {
        private var instance: Home2? = null
    }

    /**
     * Holds a strong reference to the fragment until run. If the view is gone by then, view!!
     * throws and the update is dropped.
     */
    class SetGlassDrinkDataRunnable(
        private val home: Home2,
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
}
