package com.normetix.ui

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.DateUtilsApp
import com.normetix.util.Utilities
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener, ActivityCompat.OnRequestPermissionsResultCallback,
    DialogPromotions.OnDialogPromotionListener {
    companion object {
        private var instance: Home2? = null

        fun applicationContext(): Context {
            // Both non-null assertions throw a NullPointerException if no instance is stored or
            // the stored fragment has no context.
            return instance!!.context!!
        }
    }

    var selectedDate: String = ""

    override fun onClick(v: View) {
        try {
            if (v == requireView().findViewById<View>(R.id.ivOpenNav)) {
                val activity = getActivity()
                (activity as MainActivity).openDrawer()
            } else if (v == requireView().findViewById<View>(R.id.llCalorieEaten)) {
                // The listener is cleared before the dashboard is added, so repeated taps cannot
                // stack several copies of it.
                requireView().findViewById<View>(R.id.llCalorieEaten).setOnClickListener(null)
                bundle = Bundle()
                fragment = Dashboard()
                bundle!!.putString("type", "calorie_eaten")
                bundle!!.putString("selected_date", selectedDate)
                // Request code 9090 is what the pushed fragment reports back to this one when it
                // returns a result.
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
                // Only the exact text "Today" opens the picker at the current date. Any other text
                // makes it parse selectedDate instead.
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
                    // An empty or malformed selectedDate makes parsing throw here. The outer catch
                    // swallows that, so no picker opens. For example, "2020-03-05" opens at year
                    // 2020, month index 2, day 5.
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
                readGoogleFitData()
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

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
                Log.e(TAG, "Selected Date : $year, $monthOfYear, $dayOfMonth")
                // The calendar starts at the current time and only the date fields are replaced,
                // so the today and yesterday checks compare the chosen day at this time of day.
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
                // This runs after selectedDate is updated, so data is loaded for the newly picked
                // day.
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
        // The upper bound is the current moment, so future days cannot be picked.
        datePicker.maxDate = calendar.timeInMillis

        dialog.setOnCancelListener { Log.e(javaClass.name, "Cancel Clicked") }
        // Passing the dialog as its own button listener uses DatePickerDialog's handling. OK
        // delivers the date to the callback above, and Cancel cancels the dialog, which fires the
        // cancel listener.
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
}
