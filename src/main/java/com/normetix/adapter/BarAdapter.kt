/*
 * Binds one bar per date in a RecyclerView, showing a day's total as text and as a fill bar whose
 * layout weight is scaled against a goal. For each position, onBindViewHolder reads the date.
 * Depending on type, it either queries workout calories, water glasses or meal calories for that
 * date and the session user on an IO thread, or takes a precomputed step count from subList.
 * Results are delivered on the main thread to setData, which writes the text and the bar's weight.
 * Each holder keeps its subscription, so a later bind can cancel an older query.
 */
package com.normetix.adapter

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BarAdapter(
    activity: Activity,
    list: List<Any>,
    val subList: List<Double> = ArrayList(),
    val type: String = ""
) : RecyclerView.Adapter<BarAdapter.MyViewHolder>() {

    /**
     * The cast requires the caller to pass an ArrayList. Any other List type throws
     * ClassCastException when the adapter is constructed.
     */
    var list: ArrayList<Any> = list as ArrayList<Any>
        private set
    private var appSession: AppSession =AppSession.getInstance(activity)

    private var onClickCallback: OnClickListenerApp.OnClickCallback? = null
    private var activity: Activity = activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_insight_bar, parent, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
      try {
          // Cancels the query left by the holder's previous bind, so a late result for another
          // date cannot overwrite this row.
          holder.disposable?.dispose()
          // Every list item must be a Calendar. Otherwise the exception is caught below and
          // printed, and the row keeps its old views.
          val date = list[position] as Calendar
          holder.tvDate.text =
              Utilities.getDateByFormat(date, SimpleDateFormat("dd \n MMM", Locale.getDefault()))

          // The type chooses the data source. "workout", "water" and "steps" are matched exactly,
          // and any other value, including the empty default, shows meal calories.
          when (type) {
              "workout" -> {
                  Log.e(
                      javaClass.name,
                      "calorie burnt for date " + Utilities.getDateByFormat(date)
                  )
                  // The DAO query runs only when subscribed. Observable.create turns a thrown
                  // exception into onError, so a failed query shows a zero bar instead of crashing
                  // the bind.
                  val observable: Observable<Double> = Observable.create { emitter ->
                      val list = (BaseDB.getInstance(activity)!!.userWorkoutDAO()
                          .getTotalCaloriesBurntByDate(Utilities.getDateByFormat(date), appSession.user!!.id.toString()))
                      emitter.onNext(list)
                  }
                  // subscribeOn moves the database read off the main thread, and observeOn brings
                  // the result back to the main thread before setData touches views.
                  val schedulers =
                      observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                  holder.disposable = schedulers.subscribeBy(
                      onError = {
                          setData(0.0, holder, appSession.user!!.goal.totalCalBurnt.toDouble().toInt())
                          it.printStackTrace()
                      },
                      onNext = { setData(it.toDouble(), holder, appSession.user!!.goal.totalCalBurnt.toDouble().toInt()) }
                  )
              }
              "water" -> {
                  Log.e(
                          javaClass.name,
                          "drink glasses for date " + Utilities.getDateByFormat(date)
                  )
                   // In RxJava 2, emitting a null row is reported as an error, so a date with no
                   // water record falls to the onError branch and shows 0.
                   val observable: Observable<DBUserWater> = Observable.create { emitter ->
                      val list = (BaseDB.getInstance(activity)!!.userWaterDAO()
                              .getAllWaterByDate(Utilities.getDateByFormat(date), appSession.user!!.id.toString()))
                       emitter.onNext(list)
                  }
                  val schedulers =
                          observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                  holder.disposable = schedulers.subscribeBy(
                          onError = {
                              setData(0.0, holder, appSession.user!!.goal.totalGlassPerDay.toDouble().toInt())
                              it.printStackTrace()
                          },
                          onNext = { setData(it.totalGlass.toDouble(), holder, appSession.user!!.goal.totalGlassPerDay.toDouble().toInt()) }
                  )
              }
              "steps" -> {
                  // setTextSize with a bare float is in sp, so the steps variant uses 8sp text for
                  // both labels.
                  holder.tvDate.setTextSize(8f)
                  holder.tvCalCount.setTextSize(8f)

                  // The step value is taken from subList at the same position, so subList must be
                  // at least as long as list. The goal is fixed at 15000, and the "steps" argument
                  // makes setData use a fixed bar width.
                  setData(subList[position], holder, 15000,"steps")
              }
              else -> {
                  Log.e(
                      javaClass.name,
                      "calorie eaten for date " + Utilities.getDateByFormat(date)
                  )
                  val observable: Observable<Double> = Observable.create { emitter ->
                      val totalCalories = (BaseDB.getInstance(activity)!!.userMealsDAO()
                              .getTotalCalorieEatenByDate(Utilities.getDateByFormat(date), appSession.user!!.id.toString()))
                      emitter.onNext(totalCalories)
                  }
                  val schedulers =
                          observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                  holder.disposable = schedulers.subscribeBy(
                          onError = {
                              setData(0.0, holder, appSession.user!!.goal.totalCalEaten.toDouble().toInt())
                              it.printStackTrace()
                          },
                          onNext = { setData(it, holder, appSession.user!!.goal.totalCalEaten.toDouble().toInt()) }
                  )
              }
          }
      }catch (e:Exception)
      {
      e.printStackTrace()
      }

    }

    /**
     * Produces a layout weight from 0 to 10 for the fill bar. Values at or above the goal are
     * capped at 10, and smaller values get a proportional share of 10.
     */
    private fun setData(
            calories: Double,
            holder: MyViewHolder,
            total: Int,
            type: String = ""
    ) {
    try {
        Log.e(javaClass.name,"calorie eaten "+calories+" and total is "+total)
        // Both arms give the same text: the value truncated toward zero, so 12.9 shows as 12.
        holder.tvCalCount.text = if (calories != 0.0) calories.toInt().toString() else calories.toInt().toString()
        var width = LinearLayout.LayoutParams.WRAP_CONTENT
        // Any non-empty type, which only the steps call passes, gives the bar the dp5 dimension
        // width. Otherwise the bar wraps its content.
        if (type.length>0) width=activity.resources.getDimensionPixelOffset(R.dimen.dp5)
        // A zero value gets weight 0, leaving the bar empty.
        if (calories == 0.0) {
            val layoutParams =
                    LinearLayout.LayoutParams(
                            width,
                            0, 0f
                    )
            layoutParams.gravity = Gravity.CENTER
            holder.viewWeightBarFill.layoutParams = layoutParams
        } else {
            var cal = calories.toInt()
            // Example: a total of 2000 gives an offset of 200, so 1000 calories gets weight 5.0.
            // When the total is below 10, the offset is 0, but then total <= calories always holds
            // and the capped branch avoids dividing by it.
            val offset = if (cal >= 10) total / 10 else cal
            val layoutParams: LinearLayout.LayoutParams
            // The branch uses the truncated value, so 9.7 is handled by the below-10 scaling.
            layoutParams = if (cal >= 10) {
                if (total <= calories){
                    LinearLayout.LayoutParams(width, 0, 10f)
                }else {
                    LinearLayout.LayoutParams(
                            width,
                            0, (calories / offset).toFloat()
                    )
                }
            } else {
                // Below 10 the value is scaled to the goal. Example: 4 of 8 glasses gives weight 5.
                if (total <= calories){
                    LinearLayout.LayoutParams(width, 0, 10f)
                }else {
                    LinearLayout.LayoutParams(
                            width,
                            0, (calories * 10 / total).toFloat()
                    )
                }
            }
            layoutParams.gravity = Gravity.CENTER
            holder.viewWeightBarFill.layoutParams = layoutParams
        }

    }catch (e:Exception)
    {
    e.printStackTrace()
    }
    }

    /**
     * The count comes from list alone. subList is not checked here.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallback) {
        this.onClickCallback = onClickCallback
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvCalCount: TextView = view.findViewById(R.id.tvCalCount)
        val viewWeightBarFill: View = view.findViewById(R.id.viewWeightBarFill)
        /**
         * Holds the row's in-flight query so that the next onBindViewHolder can dispose it.
         */
        var disposable: Disposable? = null

    }
}
