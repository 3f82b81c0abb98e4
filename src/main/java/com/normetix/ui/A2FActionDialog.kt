/*
 * Shows an alert with an OK button, built from three strings that newInstance stores in the
 * fragment's arguments. The food name is the title, and the calories and protein form the message.
 * The dialog must be created through newInstance, because onCreateDialog reads requireArguments.
 */
package com.normetix.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Confirmation shown after MealDetail logs a food: the food's name with its calories and protein.
 */
class A2FActionDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws IllegalStateException when no arguments were set. A missing key
        // shows as "null" in the text, and "250" with "12g" reads "250 cal, 12g protein".
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("food_name"))
            .setMessage("${args.getString("food_calories")} cal, ${args.getString("food_protein")} protein")
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        fun newInstance(
            page_name: String,
            addedFood: Boolean,
            food_name: String,
            food_image: String,
            food_protein: String,
            food_calories: String,
            isLogMealEntry: Int
        ): A2FActionDialog {
            val dialog = A2FActionDialog()
            val args = Bundle()
            // These keys must match the ones onCreateDialog reads.
            args.putString("food_name", food_name)
            args.putString("food_protein", food_protein)
            args.putString("food_calories", food_calories)
            dialog.arguments = args
            return dialog
        }
    }
}
