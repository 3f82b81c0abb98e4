/*
 * Shows UtilityDTO entries as rounded text chips colored by their checked flag, and narrows them
 * with a case-insensitive substring match on the title. The list passed in is kept as the source
 * for filtering. Each filter run builds a new list, swaps it in as the displayed list and redraws.
 * Removals then act on whatever list is displayed.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.UtilityDTO

import java.util.Locale

class ScaleAdapter(
    activity: Activity,
    list: List<Any>
) : RecyclerView.Adapter<ScaleAdapter.MyViewHolder>() {

    private val appSession: AppSession
    /**
     * The displayed list. It starts as the very object passed in, cast rather than copied, so
     * until the first filter result arrives, removeItem also shrinks originalList and the caller's
     * list.
     */
    private var list: ArrayList<Any>
    private val myFilter = MyFilter()
    private var activity: Activity
    private val originalList: List<Any>
    private var onClickCallback: OnClickListenerApp.OnClickCallback? = null

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvText: RoundTextView = view.findViewById(R.id.tvText)
    }

    init {
        appSession = AppSession.getInstance(activity)
        this.activity = activity
        this.list = list as ArrayList<Any>
        this.originalList = list
    }

    fun getList(): ArrayList<Any> {
        return list
    }

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallback) {
        this.onClickCallback = onClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_range, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // An item that is not a UtilityDTO makes this cast throw; the catch logs it and the
            // row keeps what it showed when last bound.
            val utilityDTO: UtilityDTO = list[position] as UtilityDTO
            holder.tvText.setText(utilityDTO.title)
            // Checked items get the primary fill with the main text color; unchecked ones get a
            // transparent fill with the secondary text color.
            if (utilityDTO.isChecked) {
                holder.tvText.delegate
                    .setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary))
                holder.tvText.setTextColor(activity.getResources().getColor(R.color.text_color))
            } else {
                holder.tvText.delegate
                    .setBackgroundColor(activity.getResources().getColor(R.color.transparent))
                holder.tvText.setTextColor(activity.getResources().getColor(R.color.text_color_secondary))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private inner class MyFilter : Filter() {
        /**
         * Query and titles are lowercased with the default locale, so "Kg" matches "Weight (KG)".
         * An empty query matches every title, which restores the full source list.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            var constraint = constraint
            constraint = constraint.toString().lowercase(Locale.getDefault())
            val result = FilterResults()
            val count = originalList.size
            val filteredList = ArrayList<Any>(count)
            for (i in 0 until count) {
                if ((originalList.get(i) as UtilityDTO).title!!.lowercase(Locale.getDefault())
                        .contains(constraint)
                ) filteredList.add(originalList.get(i))
            }
            result.values = filteredList
            result.count = filteredList.size
            return result
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Swapping the reference instead of editing the list keeps originalList whole for the
            // next query.
            list = results.values as ArrayList<Any>
            notifyDataSetChanged()
        }
    }

    fun getFilter(): Filter {
        return myFilter
    }

    /**
     * position indexes the displayed list, which after filtering is the filtered copy.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }
}
