/*
 * Shows a list of DBUserMeal rows in a RecyclerView. Each row has the name, quantity and unit,
 * calories, and one nutrient amount chosen by the type string given at construction. RecyclerView
 * calls onCreateViewHolder to inflate item_contributors and keep its four TextViews in
 * MyViewHolder, then calls onBindViewHolder to fill them from list. The list passed in is cast,
 * not copied, so removeItem also changes the caller's list and then tells RecyclerView which row
 * was removed.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.DB.Entity.DBUserMeal
import com.normetix.R

class ContributorMealsAdapter(
    private var activity: Activity,
    list: List<Any>,
    private var type: String
) : RecyclerView.Adapter<ContributorMealsAdapter.MyViewHolder>() {
    var list: ArrayList<Any> = ArrayList()
        private set
    private val originalList: ArrayList<Any>

    init {
        // The cast throws ClassCastException unless the caller passes an ArrayList.
        this.list = list as ArrayList<Any>
        // originalList refers to the same object as list, so any removal shows up in both.
        originalList = this.list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contributors, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Any exception here, such as an item that is not a DBUserMeal, is only printed, and the
        // row stays as far as it was filled.
        try {
            val dbUserMeal = list[position] as DBUserMeal
            // A calorie value of 12.5 shows as "12.50 Cal". String.format uses the default locale,
            // so the decimal mark can differ by device.
            holder.tvFoodCalorie.text = "${String.format("%.2f", dbUserMeal.calories)} Cal"
            // Type strings other than these four leave tvContributors unchanged.
            when (type) {
                "Fats" -> {
                    holder.tvContributors.text = "${String.format("%.2f", dbUserMeal.fats)} g"
                }

                "Carbs" -> {
                    holder.tvContributors.text = "${String.format("%.2f", dbUserMeal.carbs)} g"
                }

                "Protein" -> {
                    holder.tvContributors.text = "${String.format("%.2f", dbUserMeal.protein)} g"
                }

                "Fibre" -> {
                    holder.tvContributors.text = "${String.format("%.2f", dbUserMeal.fiber)} g"
                }
            }

            holder.tvFoodQuantity.text = "${dbUserMeal.quantity} ${dbUserMeal.unit}"
            holder.tvFoodName.text = dbUserMeal.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvFoodName: TextView = view.findViewById<TextView>(R.id.tvFoodName)
        var tvFoodQuantity: TextView = view.findViewById<TextView>(R.id.tvFoodQuantity)
        var tvFoodCalorie: TextView = view.findViewById<TextView>(R.id.tvFoodCalorie)
        var tvContributors: TextView = view.findViewById<TextView>(R.id.tvContributors)
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }
}
