/*
 * Shows subscription plans in a RecyclerView. Each row gets a PlansDTO's name, its amount after a
 * rupee sign, its description and a subscribe button. Rows whose isCurrentPlan is "1" get a
 * disabled "Subscribed" label. Other rows get an enabled button whose click is forwarded through
 * OnClickListenerApp to the callback given to setOnClickCallback.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.dto.PlansDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

class PlansAdapter(private var activity: Activity, list: List<Any>, val type: Boolean = false)
    : RecyclerView.Adapter<PlansAdapter.MyViewHolder>() {

    /**
     * The constructor list must be an ArrayList at runtime; the cast keeps the caller's object, so
     * removeItem changes the caller's list too.
     */
    var list: ArrayList<Any> = list as ArrayList<Any>
        private set
    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    private val appSession: AppSession = AppSession.getInstance(activity)
    private var mAdapter: VideoSingleAdapter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_subscription, parent, false
        )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // Every element must be a PlansDTO; a failed cast is caught below, leaving the row
            // with whatever text it had.
            val dto = list[position] as PlansDTO
            holder.tvName.text = dto.name
            holder.tvPrice.text = "₹" + dto.amount
            holder.tvMsg.text = dto.description
            // Only the exact string "1" counts as the current plan; null or any other value shows
            // Subscribe.
            if (dto.isCurrentPlan == "1") {
                holder.tvSubscribe.text = "Subscribed"
                holder.tvSubscribe.isEnabled = false
            } else {
                holder.tvSubscribe.text = "Subscribe"
                holder.tvSubscribe.isEnabled = true

                holder.tvSubscribe.setOnClickListener {
                    // Position is read from the holder at click time and passed as the second
                    // argument, with 0 as the first.
                    val pos = holder.adapterPosition
                    // NO_POSITION appears while the holder's item is being removed, and such
                    // clicks are dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        OnClickListenerApp(0, pos, onClickCallbackChild).onClick(it)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallbackChild = onClickCallbackChild
    }

    /**
     * Only the removed slot is notified, which is enough here because click handlers read
     * adapterPosition when clicked rather than the bound position.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        var tvMsg: TextView = itemView.findViewById(R.id.tvMsg)
        var tvSubscribe: TextView = itemView.findViewById(R.id.tvSubscribe)
    }
}
