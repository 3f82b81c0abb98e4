/*
 * Fills each row of the layout passed in with the item's unit name and its calories, reusing
 * recycled rows.
 */
package com.normetix.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.normetix.R

/**
 * AddMeal2's food list: each row shows a unit and its calories, in the layout passed in.
 */
class FoodArrayAdapter(
    context: Context,
    items: ArrayList<AddMealListViewSelectionItem>,
    private val layoutId: Int,
    listener: AddMeal2.Listener,
) : ArrayAdapter<AddMealListViewSelectionItem>(context, layoutId, items) {

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is. A new one is inflated without attaching, since the list
        // adds it itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
        // getItem is forced non-null, so position must lie within the items.
        val unit = getItem(position)!!.unit
        view.findViewById<TextView>(R.id.tvFoodQuantity).text = unit.unit
        // For example, calories of 120 show "120 cal".
        view.findViewById<TextView>(R.id.tvFoodCalorie).text = "${unit.calories} cal"
        return view
    }
}
