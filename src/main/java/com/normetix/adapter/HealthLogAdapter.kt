/*
 * Lists health log entries, each showing a title and, when answered, the value with its unit. Both
 * the add button and the whole row report taps through the HealthLogClickListener given to the
 * constructor. Only the row's current position is passed, so the caller looks the entry up in its
 * own list. That list is the same ArrayList the adapter shows and removeItem edits, so the
 * positions match for the caller.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.dto.HealthDatum
import com.normetix.util.AppSession

class HealthLogAdapter(
    private var activity: Activity,
    list: List<Any>,
    healthLogClickListener: HealthLogClickListener
) :
    RecyclerView.Adapter<HealthLogAdapter.MyViewHolder>() {
    var list = arrayListOf<Any>()
        private set
    private val originalList = list
    private lateinit var appSession: AppSession
    private var onClickCallback: HealthLogClickListener? = healthLogClickListener

    init {
        this.list = list as ArrayList<Any>
        appSession = AppSession.getInstance(activity)
    }
    /**
     * The single callback receives an adapter position, not the item, and the same method is
     * called for both tap targets in a row.
     */
    interface HealthLogClickListener {
        fun onPositiveClick(position: Int)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvAdd: TextView = view.findViewById(R.id.tvAdd)
        var tvName: TextView = view.findViewById(R.id.tvName)
        var tvValue: TextView = view.findViewById(R.id.tvValue)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_health_log, parent, false)
        return MyViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val dto = list[position] as HealthDatum
            holder.tvAdd.setOnClickListener {
                // The position is read when tapped, since rows can move after removeItem without
                // rebinding. NO_POSITION means the row was removed, so nothing is reported.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) onClickCallback?.onPositiveClick(pos)
            }
            holder.itemView.setOnClickListener {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) onClickCallback?.onPositiveClick(pos)
            }
            holder.tvName.text = dto.logTitle
            // An empty answer clears tvValue. Otherwise the answer and unit are joined,
            // e.g. "72" and "kg" give "72 kg".
            if(dto.logAns.isNotEmpty()){
                holder.tvValue.text = "${dto.logAns} ${dto.logUnit}"
            } else {
                holder.tvValue.text = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
    fun removeItem(position: Int) {
        // removeAt throws if position is out of range, and notifyItemRemoved then animates just
        // that row out.
        list.removeAt(position)
        notifyItemRemoved(position)
    }
}
