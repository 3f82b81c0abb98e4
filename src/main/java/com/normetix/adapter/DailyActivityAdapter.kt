/*
 * Feeds a list or spinner view with UtilityDTO items and shows each item's title and description.
 * When getView is given a recycled row, it reads the MyViewHolder stored in that row's tag.
 * Otherwise it inflates a new row and stores a fresh holder in the tag.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.normetix.R
import com.normetix.util.dto.UtilityDTO

class DailyActivityAdapter(activity: Activity, list: List<Any>) : BaseAdapter() {
    private var activity: Activity
    private val mInflator: LayoutInflater
    var list: ArrayList<Any> = ArrayList()
        private set

    init {
        this.activity = activity
        this.list = list as ArrayList<Any>
        mInflator = LayoutInflater.from(activity)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val holder: MyViewHolder?
        if (convertView == null) {
            // The row is inflated without a parent, so layout params from a parent are not
            // applied.
            convertView = mInflator.inflate(R.layout.daily_activity_item_spinner, null)
            holder = MyViewHolder(convertView)
            convertView.setTag(holder)
        } else {
            // A row recycled by this adapter carries the holder that was set when the row was
            // first inflated.
            holder = convertView.getTag() as MyViewHolder
        }
        val utilityDTO = list[position] as UtilityDTO
        holder.tvTitle.setText(utilityDTO.title)
        holder.tvDescription.setText(utilityDTO.description)
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        // Returns the position itself, not the UtilityDTO at that position. getItemId returns the
        // same position as a Long.
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    private class MyViewHolder(view: View) {
        var tvDescription: TextView = view.findViewById<TextView>(R.id.tvDescription)
        var tvTitle: TextView = view.findViewById<TextView>(R.id.tvTitle)

    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    fun removeItem(position: Int) {
        list?.removeAt(position)
        // BaseAdapter has no notice for a single row, so the whole view is refreshed after the
        // removal.
        notifyDataSetChanged()
    }
}
