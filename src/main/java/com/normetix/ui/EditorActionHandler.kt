package com.normetix.ui

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.normetix.R

/**
 * AddMeal's keyboard search key: it does what the search icon does (the "can't find" row and a
 * name search at the current offset).
 */
internal class EditorActionHandler(
    private val addMeal: AddMeal,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Other actions return false so the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            addMeal.onClick(addMeal.requireView().findViewById<View>(R.id.ivSearch))
            return true
        }
        return false
    }
}
