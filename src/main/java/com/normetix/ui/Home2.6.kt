package com.normetix.ui

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.Dialog.DialogPromotions
import com.normetix.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Home screen fragment that shows, for one date, the calories eaten, the calories burnt and the
 * glasses of water, and reacts to the goal and promotion dialogs.
 */
class Home2 : BaseFragment(), View.OnClickListener, UpdateDataView,
    DialogGoalComplete.OnDialogConfirmListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DialogPromotions.OnDialogPromotionListener {
    private       var eaten          : Float                 = 0f
    /**
     * With a zero duration the animator jumps straight to its end value, so the progress ring is
     * set at once.
     */
    private       val duration       : Long                  = 0
    public        var selectedDate   : String?               = null

    companion object {
        fun applicationContext(): Context {
            // Throws if instance or its context is null, for example before the fragment is
            // attached.
            return instance!!.context!!
        }
    }

    /**
     * Loads the calories eaten, the calories burnt and the glasses of water
     * for the given date from the database and shows them on screen.
     * */
    private fun getData(date : String ) {
        try{
            log(this::class.java.name, "get data for user : ${appSession!!.user!!.id}" )
            var db          = BaseDB.getInstance(activity!!)
            // Each query runs on the io scheduler and its result comes back on the main thread,
            // because the handlers update views.
            var calorieIntake = Observable.create<Double> {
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
            glassIntake.subscribeBy (onError = {
                setGlassDrinkData(0)
                it.printStackTrace() },onNext = {
                log(this::class.java.name, "Glass consumed today ${it.totalGlass}")
                setGlassDrinkData(it.totalGlass)
            })

            // Runs right away, before any of the queries above has emitted.
            setData()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun setCalorieEatenData(calEaten: Double) {
        try {
            val calories = calEaten.toFloat()
            // The goal dialog needs the total to be strictly above the goal. The log check stops
            // it from showing twice for the same date.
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

            requireView().findViewById<TextView>(R.id.tvFoodCalorie).text =
                activity!!.resources.getString(
                    R.string.of_cal_eaten,
                    calEaten.toInt().toString(),
                    appSession!!.user!!.goal.totalCalEaten.toFloat().toInt().toString()
                )
            // A max of 100 lets progress be read as a whole percentage.
            requireView().findViewById<ProgressBar>(R.id.cPEaten).max = 100
            val vA = ValueAnimator.ofFloat(0F, calories)
            vA.duration = duration
            vA.interpolator = LinearInterpolator()
            vA.addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                // The percentage is measured against eaten, not against the goal. For example,
                // eaten 2000 and an animated value of 1500 give 75.
                val percentage = ((animatedValue / eaten) * 100).toInt()
                requireView().findViewById<ProgressBar>(R.id.cPEaten).progress = percentage
                // Bands: up to 70 is low, 71 to 110 is medium, and above 110 is high. So 75 picks
                // the medium drawable.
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

}
