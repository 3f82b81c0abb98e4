/*
 * Backs a diet preference spinner with UtilityDTO entries and shows each entry's title in
 * item_spinner_diet_preference. Rows are reused through the ItemRowHolder kept in each view's tag.
 * getItem returns the entry itself, and getItemId derives a Long from the entry's id.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.dto.UtilityDTO

class DietPreferenceAdapter(
    activity: Activity,
    val dietPreferenceList: ArrayList<UtilityDTO> = ArrayList()
) : BaseAdapter() {


    val mInflater: LayoutInflater
    private var appSession: AppSession
    private var activity: Activity
    private val originalList: ArrayList<UtilityDTO>

    init {
        mInflater = LayoutInflater.from(activity)
        appSession = AppSession.getInstance(activity)
        this.activity = activity
        // originalList is the same object as dietPreferenceList, so getList returns the live list,
        // including later changes.
        this.originalList = this.dietPreferenceList
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val holder: ItemRowHolder
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner_diet_preference, parent, false)
            holder = ItemRowHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ItemRowHolder
        }

        holder.label.text = dietPreferenceList.get(position).title


        return convertView
    }


    override fun getItem(position: Int): Any {
        return dietPreferenceList.get(position)
    }


    override fun getItemId(position: Int): Long {
        // The id goes through its string form: an id of 7 becomes "7" and then 7L. A null or
        // non-numeric id makes toLong throw NumberFormatException.
        return ("" + (dietPreferenceList.get(position).id)).toLong()
    }


    private class ItemRowHolder(row: View?) {

        val label: TextView

        init {

            // A null row makes this cast throw instead of leaving label unset.
            this.label = row?.findViewById<View>(R.id.dietPreference) as TextView

        }
    }

    override fun getCount(): Int {
        return dietPreferenceList.size
    }

    fun getList(): ArrayList<UtilityDTO> {
        return originalList
    }

}
