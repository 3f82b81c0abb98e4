/*
 * Labels bar chart x values with the formatted date of the meal stored at that list index.
 */
package com.normetix.ui

import com.github.mikephil.charting.formatter.ValueFormatter
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.util.Utilities

class BarChartValueFormatter(private val calorieEatenVal: ArrayList<DBUserMeal>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // toInt truncates, so 2.7 reads index 2.
        return Utilities.formatDate1(calorieEatenVal[value.toInt()].date).toString()
    }
}
