package com.normetix.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.result.DataReadResponse
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogProgress
import com.normetix.Dialog.DialogPromotions
import com.normetix.R
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.json.JSONObject

class Home2 : BaseFragment(),
    View.OnClickListener,
    UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener,
    ActivityCompat.OnRequestPermissionsResultCallback,
    DialogPromotions.OnDialogPromotionListener {


    private var dialogProgress: DialogProgress? = null
    lateinit var selectedDate: String

    companion object {
        private var instance: Home2? = null

        /**
         * Throws a NullPointerException when there is no instance or it has no attached context.
         */
        fun applicationContext(): Context = instance!!.context!!
    }


    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private fun dismissProgress() {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
    }

    private fun setDataByDate(dataReadResult: DataReadResponse) {
        try {
            // With no buckets the step views keep whatever they showed before.
            if (dataReadResult.buckets.size > 0) {
                log(javaClass.name, "Number of returned buckets of DataSets is: " + dataReadResult.buckets.size)
                for (bucket in dataReadResult.buckets) {
                    val dataSets = bucket.dataSets
                    for (dataSet in dataSets) {
                        // An empty data set still shows the label as zero steps of the goal.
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


    /**
     * Calories come from the response's top-level data sets, not from its buckets.
     */
    private fun setCalorieDataByDate(selectedDate: String, dataReadResult: DataReadResponse) {
        if (dataReadResult.dataSets.size > 0) {
            log(javaClass.name, "Number of returned Calorie buckets of DataSets is: " + dataReadResult.dataSets.size)
            for (dataSet in dataReadResult.dataSets) {
                setDumpCalorieDataSetByDate(selectedDate, dataSet)
            }
        }
    }


    private fun setDumpDataSetByDate(dataSet: DataSet) {
        try {
            for (dp in dataSet.dataPoints) {

                // Every field rewrites the same label, so the last field of the last data point is
                // what stays shown.
                for (field in dp.dataType.fields) {

                    requireView().findViewById<TextView>(R.id.tvSteps).text = String.format(
                        Locale.getDefault(),
                        resources.getString(R.string.of_steps),
                        "" + dp.getValue(field).asInt().toString(),
                        appSession!!.user!!.goal.dailyStepsCount.toDouble().toInt().toString()
                    )

                    // Strictly greater than the goal, so reaching the goal exactly does not count
                    // as crossing it.
                    if (dp.getValue(field).asInt().toDouble() > appSession!!.user!!.goal.dailyStepsCount.toDouble()) {
                        // The dialog is shown only when the completion log has no "<date>_steps"
                        // key. A log that is not valid JSON throws here and falls into the catch
                        // below.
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

                    // Percent of the daily goal, truncated toward zero: 7,700 steps of a 10,000
                    // goal gives 77, which picks the medium drawable.
                    val tracker  =
                        ((dp.getValue(field).asInt().toDouble()) / appSession!!.user!!.goal.dailyStepsCount.toDouble() * 100) .toInt()

                    // Values above the bar's maximum, such as 130 when the goal is passed, are
                    // clamped by ProgressBar.
                    requireView().findViewById<ProgressBar>(R.id.tracker).progress = tracker.toInt()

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

                    // Calories are estimated at 0.11 per step, so 5,000 steps is passed on as
                    // "550.0".
                    checkWorkout(selectedDate, (0.11* steps).toString(), steps)

                }
            }
        } catch (e: Exception) {
            // Any failure while reading the points resets the label to zero steps and the bar to
            // empty.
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
            // Adds every field of every point as a float; the total is kept as a Double.
            var totalCalorie = 0.0
            for (dp in dataSet.dataPoints) {
                for (field in dp.dataType.fields) {
                    totalCalorie += dp.getValue(field).asFloat()
                }
            }

            Log.e(javaClass.name, "Total Calories : ${totalCalorie.toDouble()} > ${selectedDate}")
            // Steps are passed as 0 because this path carries calories only.
            checkWorkout(selectedDate, totalCalorie.toString(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the day's workout record of type "google_fit", inserting it when none exists for the
     * date and user, updating it otherwise.
     */
    private fun checkWorkout(selectedDate: String, calorie: String, steps: Int) {
        try {
            var dbHelper: BaseDB? = null
            log(javaClass.name, "get data for user : " + appSession!!.user!!.id)
            dbHelper = BaseDB.getInstance(requireActivity())

            // The query runs on the IO scheduler and its result is handled on the main thread. It
            // emits one list and never completes.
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

}
