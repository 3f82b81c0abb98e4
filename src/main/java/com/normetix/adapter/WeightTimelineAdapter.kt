/*
 * Lists DBUserWeight entries, each shown as a formatted date, its content and its weight. Row
 * clicks are forwarded with their current adapter position to a callback set through
 * setOnClickCallback. The list is the caller's ArrayList itself, so removeItem changes both lists
 * and animates the removal.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.DB.Entity.DBUserWeight
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.DateUtilsApp
import com.normetix.util.OnClickListenerApp

import java.text.SimpleDateFormat

class WeightTimelineAdapter(private val activity: Activity, list: List<Any>) :
    RecyclerView.Adapter<WeightTimelineAdapter.MyViewHolder>() {
    var list: ArrayList<Any>
        private set
    private val appSession: AppSession
    private var onClickCallback: OnClickListenerApp.OnClickCallback? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_weight_log, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // Every item must be a DBUserWeight; any failure here or in date parsing is caught
            // below, and the holder keeps whatever text it showed before.
            val dbUserWeight = list[position] as DBUserWeight
            // The stored date is read as year-month-day and shown with the full weekday and short
            // month name in the default locale.
            val dateFormat = SimpleDateFormat("EEEE, dd MMM yyyy")
            val date = DateUtilsApp.getDateFromString(
                SimpleDateFormat("yyyy-MM-dd"),
                dbUserWeight.date
            )
            holder.tvDate.text = dateFormat.format(date.time)
            holder.tvContent.text = dbUserWeight.content
            holder.tvWeight.text = dbUserWeight.weight.toString()
            // The callback receives the holder's current position at click time.
            holder.itemView.setOnClickListener {
                // Read at click time rather than bind time, since removals shift positions without
                // rebinding; NO_POSITION, during removal or when detached, drops the click.
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    OnClickListenerApp(
                        currentPosition,
                        onClickCallback
                    ).onClick(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The callback is read only when a click happens, so it can be set after rows are bound.
     */
    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallback) {
        this.onClickCallback = onClickCallback
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvWeight: TextView = view.findViewById(R.id.tvWeight)
        var tvContent: TextView = view.findViewById(R.id.tvContent)
        var tvDate: TextView = view.findViewById(R.id.tvDate)
    }

    /**
     * Position indexes the adapter list; an out-of-range value throws IndexOutOfBoundsException
     * before any notify.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    init {
        this.list = list as ArrayList<Any>
        appSession = AppSession.getInstance(activity)
    }
}
