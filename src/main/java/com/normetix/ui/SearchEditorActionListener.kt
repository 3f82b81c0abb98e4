/*
 * Handles the keyboard search action for the AddMealSearch screen, reading that fragment's views
 * and its offset, mgr and listener fields. On a search action with non-blank text, it shows the
 * can't-find row and starts a name query. That row is wired to open SuggestFood prefilled with the
 * text. Blank text hides the row, clears its handler and runs no query.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.normetix.R

internal class SearchEditorActionListener(
    private val search: AddMealSearch,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Only IME_ACTION_SEARCH is consumed, and returning false for other actions lets the
        // editor's default handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Blankness is judged after trimming, so spaces alone count as empty.
            if ((this.search.requireView().findViewById(R.id.etSearch) as EditText).text.trim().isNotEmpty()) {
                (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).visibility =
                    View.VISIBLE

                (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {

                            // Closes the soft keyboard for the search field before SuggestFood is
                            // added, and mgr must already be set on the screen or the !! throws.
                            this@SearchEditorActionListener.search.mgr!!.hideSoftInputFromWindow(
                                (this@SearchEditorActionListener.search.requireView().findViewById(R.id.etSearch) as EditText).getWindowToken(),
                                0
                            )
                            val result = SuggestFood()
                            val bundle = Bundle()
                            // The field is read again at click time, so SuggestFood gets whatever
                            // text it holds then, trimmed, under the key foodName.
                            bundle.putString(
                                "foodName",
                                (this@SearchEditorActionListener.search.requireView().findViewById(R.id.etSearch) as EditText).text.trim().toString()
                            )
                            result.arguments = bundle
                            this@SearchEditorActionListener.search.addFragmentWithoutRemove(
                                R.id.container,
                                result,
                                "SuggestFood",
                                null
                            )
                        }
                    })
            } else {
                (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).visibility =
                    View.GONE
                //hide cant find option
                (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).setOnClickListener(
                    null
                )
            }

            // Same trimmed check as above. The term is sent with % on each side together with the
            // screen's current offset, so "  rice " becomes %rice%.
            if ((this.search.requireView().findViewById(R.id.etSearch) as EditText).text.trim().toString().isNotEmpty()) {
                //Search key words
                AddMealSearch.FoodSearchByNameQuery(
                    this.search.offset,
                    this.search.activity!!,
                    this.search.listener
                ).execute(
                    "%" + (this.search.requireView().findViewById(R.id.etSearch) as EditText).text.trim() + "%"
                )
            }

            return true
        }
        return false
    }
}
