/*
 * Shows one row per UtilityDTO, with a day title and a progress bar of glasses drunk that is
 * capped at 15. Binding first resets the row to zero. It then reads that date's water record for
 * the session user from the database on an IO thread and applies the count on the main thread. The
 * item is stored as the row's view tag, so a late result is applied only if the holder still shows
 * the same item after recycling. The list passed in is held as is, so removeItem also changes the
 * caller's list.
 */
package com.normetix.adapter

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.UtilityDTO

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class WaterAnalysisAdapter(activity: Activity, list: List<Any>) :
    RecyclerView.Adapter<WaterAnalysisAdapter.MyViewHolder>() {
    private var activity: Activity? = activity
    /**
     * This must be the caller's ArrayList instance, because init casts it; a List of another class
     * throws at construction.
     */
    var list: ArrayList<Any>
        private set
    private val appSession: AppSession
    private var onClickCallback: OnClickListenerApp.OnClickCallback? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_progress, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // Every item must be a UtilityDTO: title is the row label and content is the date key
            // for the database lookup. A wrong type throws, the catch below swallows it, and the
            // row is left unbound.
            val utilityDTO = list[position] as UtilityDTO
            // Matches the top of the tint ranges in setData, so 15 glasses fill the bar.
            holder.cpProgress.max = 15
            holder.tvDay.text = utilityDTO.title
            // Identity token checked in both callbacks below; rebinding this holder to another
            // item replaces it, so results for the old item are dropped.
            holder.itemView.tag = utilityDTO
            // Clears any count left from the holder's previous item until the query returns.
            setData(0, holder)
            Log.e(
                javaClass.name,
                "Glass for today " + utilityDTO.content
            )
            // Runs on the IO scheduler; if the session user or database instance is missing, the
            // throw here reaches onError, which resets the row to zero.
            val observable = Observable.create { e: ObservableEmitter<DBUserWater> ->
                val daoWater = BaseDB.getInstance(activity!!)!!.userWaterDAO()
                val dbUserWater = daoWater.getAllWaterByDate(
                    utilityDTO.content,
                    appSession.user!!.id.toString()
                )
                // If there is no record for the date, nothing is emitted and the row keeps the zero
                // set above.
                if (dbUserWater != null) {
                    e.onNext(dbUserWater)
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            observable.subscribeBy(onError = {
                if (holder.itemView.tag === utilityDTO) {
                    setData(0, holder)
                }
                it.printStackTrace()
            },
                onNext = {
                    Log.e(
                        javaClass.name,
                        "Glass consumed today " + it.totalGlass + "  date : " + utilityDTO.content
                    )
                    if (holder.itemView.tag === utilityDTO) {
                        setData(it.totalGlass, holder)
                    }
                })


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the count as text and as progress, then tints by range on API 21 and up: 0 to 7 blue,
     * 8 to 11 yellow (6 and 7 already match the first branch), 12 to 15 blue. Values below 0 or
     * above 15 keep the tint from the holder's last bind.
     */
    private fun setData(totalGlass: Int, holder: MyViewHolder) {
        holder.tvData.text = totalGlass.toString()
        holder.cpProgress.progress = totalGlass
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (totalGlass >= 0 && totalGlass <= 7) {
                holder.cpProgress.progressTintList = ColorStateList.valueOf(Color.BLUE)
            } else if (totalGlass >= 6 && totalGlass <= 11) {
                holder.cpProgress.progressTintList = ColorStateList.valueOf(Color.YELLOW)
            } else if (totalGlass >= 12 && totalGlass <= 15) {
                holder.cpProgress.progressTintList = ColorStateList.valueOf(Color.BLUE)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallback) {
        this.onClickCallback = onClickCallback
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvData = view.findViewById<TextView>(R.id.tvData)
        val tvDay = view.findViewById<TextView>(R.id.tvDay)
        val cpProgress = view.findViewById<ProgressBar>(R.id.cpProgress)

    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    init {

        this.list = list as ArrayList<Any>
        // The session supplies the user id used as the second key of the water lookup.
        appSession = AppSession.getInstance(activity)
    }
}
