/*
 * Runs a live search for AddMealSearch on every edit to the search field, starting by resetting
 * the screen's offset. When the trimmed text is blank, it hides the can't-find row and reloads the
 * food list through foodListDB. Otherwise it shows the row and starts a name query for the new
 * text. The row's click handler hides the keyboard and opens SuggestFood with the field's current
 * trimmed text. Only onTextChanged does any work.
 */
package com.normetix.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.normetix.R

internal class SearchTextWatcher(
    private val search: AddMealSearch,
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        //call the offset value to be zero if string changes
        search.offset = 0
        val editText = this.search.requireView().findViewById(R.id.etSearch) as EditText

        // Whitespace-only text counts as empty, so it restores the list instead of searching.
        if (editText.text.trim().isEmpty()) {
            (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).visibility =
                View.GONE
            //hide cant find something layout
            (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).setOnClickListener(
                null
            )
            //On search text empty then load food list
            this.search.foodListDB()
        } else {
            //If search value is not null then it is possible that we have not result on search list
            //We add the option to entering new food
            (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).visibility =
                View.VISIBLE

            (this.search.requireView().findViewById(R.id.rl_cant_find) as RelativeLayout).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {

                        // This handler is replaced on every non-blank keystroke, and because it
                        // reads the field when clicked, the suggestion always uses the latest
                        // text.
                        this@SearchTextWatcher.search.mgr!!.hideSoftInputFromWindow(
                            (this@SearchTextWatcher.search.requireView().findViewById(R.id.etSearch) as EditText).getWindowToken(),
                            0
                        )
                        val result = SuggestFood()
                        val bundle = Bundle()
                        bundle.putString(
                            "foodName",
                            (this@SearchTextWatcher.search.requireView().findViewById(R.id.etSearch) as EditText).text.trim().toString()
                        )
                        result.arguments = bundle
                        this@SearchTextWatcher.search.addFragmentWithoutRemove(
                            R.id.container,
                            result,
                            "SuggestFood",
                            null
                        )
                    }
                })

            // A new query starts on each non-blank keystroke with % around the trimmed text, so "
            // egg" sends %egg%, and nothing here stops an earlier query.
            AddMealSearch.FoodSearchByNameQuery(
                this.search.offset,
                this.search.activity!!,
                this.search.listener
            ).execute(
                "%" + (this.search.requireView().findViewById(R.id.etSearch) as EditText).text.trim() + "%"
            )
        }
    }

    /**
     * Required by TextWatcher, and nothing runs after the edit.
     */
    override fun afterTextChanged(p0: Editable?) {

    }
}
