/*
 * Shows a checkbox for each UtilityDTO item and keeps selectedList, a list of checked item ids, in
 * step with what the user ticks. Binding derives each row's checked state from whether
 * selectedList contains the item's id, so a recycled view does not keep another row's tick. A
 * click adds or removes the id and flips both the checkbox and the item's isChecked flag. When the
 * caller passes its own selectedList, it can read the selection back from that list.
 */
package com.normetix.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.UtilityDTO

class FoodPreferencesAdapter(
    private var activity: Activity,
    list: List<Any>,
    val type: String="",
    val selectedList: ArrayList<Int>  = arrayListOf()
) :
    RecyclerView.Adapter<FoodPreferencesAdapter.MyViewHolder>() {
    var list = arrayListOf<Any>()
        private set
    private val originalList = list
    private var onClickCallback: OnClickListenerApp.OnClickCallback? = null
    private lateinit var appSession: AppSession

    init {
        this.list = list as ArrayList<Any>
        appSession = AppSession.getInstance(activity)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var checkbox: CheckBox = view.findViewById(R.id.checkbox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_checkbox, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val dto = list[position] as UtilityDTO

            holder.checkbox.text = dto.title
            // selectedList, not the item's isChecked, decides the state here, and isChecked is
            // overwritten on every bind to match it.
            if (selectedList.contains(dto.id))
            {
                dto!!.isChecked = true

                holder.checkbox.isChecked=true
            }
            else
            {
                dto!!.isChecked = false

                holder.checkbox.isChecked=false
            }
            // Toggles the item in the selected ids and keeps the checkbox in sync
            holder.checkbox.setOnClickListener {

                if (dto!!.isChecked)
                {
                    selectedList.remove(dto.id)
                }
                else
                {
                    selectedList.add(dto.id)
                }

                // dto.isChecked still holds the old state at this point, so the checkbox is set to
                // the new one. For example, tapping an unchecked item with id 7 adds 7 to
                // selectedList, ticks the box, and then sets isChecked to true.
                holder.checkbox.isChecked=!dto!!.isChecked

                dto!!.isChecked=!dto!!.isChecked

                Log.e(
                    javaClass.name,
                    " allergies " + dto.title + " is checked : " + dto!!.isChecked
                )
            }



        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallback) {
        this.onClickCallback = onClickCallback

    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }


}
