package com.normetix.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.normetix.R

/**
 * AddMeal's search text watcher: every change searches again from offset 0 as the search icon
 * does; blank text reloads the food list instead.
 */
internal class SearchTextHandler(
    private val addMeal: AddMeal,
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        addMeal.offset = 0
        addMeal.onClick(addMeal.requireView().findViewById<View>(R.id.ivSearch))
        if (charSequence.isNullOrBlank()) {
            addMeal.foodListDB()
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }
}
