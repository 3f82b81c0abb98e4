/*
 * Shows a searchable list of food units for adding to a meal. Each edit of the search field does
 * one of two things: empty text reloads the full food list, and any other text starts a background
 * name search with a "%text%" LIKE pattern. The inner Listener runs both lookups and returns unit
 * rows as JSON, which the callers parse with Gson into AddMealListViewSelectionItem rows wrapped
 * in a FoodArrayAdapter. searchPattern, shared by the text watcher and the search task, marks the
 * latest search so that results from older searches are dropped. initView must run first, because
 * it creates the listener that every search and list load dereferences.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.normetix.BaseFragment
import com.normetix.R
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBFood
import com.normetix.util.Utilities
import com.normetix.util.FoodSearchByNameQueryListener
import com.normetix.util.dto.MealsDTO
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class AddMeal2 : BaseFragment() {

    /**
     * Null until initView runs; every listener!! in this class relies on that order.
     */
    var listener: Listener? = null
    /**
     * Set to 0 in initView and on every text change, and passed as the OFFSET of each 20-row
     * search page.
     */
    var offset: Int = 0
    /**
     * Pattern of the newest text-watcher search, or null while the field is empty; isCurrentSearch
     * compares task results against it.
     */
    private var searchPattern: String? = null


    /**
     * Kotlin function type used as an RxJava error consumer, so a failure is printed instead of
     * reaching the default error handler.
     */
    private class AddAllSelectedFoodErrorLogger: (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }


   private class FoodSearchErrorLogger: (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }


    /**
     * Subclass that captures the generic list type, so Gson builds MealsDTO.Unit elements rather
     * than untyped maps.
     */
    private class PostExecuteTypeToken: TypeToken<ArrayList<MealsDTO.Unit>>()

    private fun initView() {
        this.offset = 0
        this.listener = Listener()

        /**
         * Starts with the "can't find" row hidden and inert; the search handlers show it again
         * once there is text.
         */
        requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
        requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_scan).setOnClickListener(null)


        val inputEditTextField = requireView().findViewById<EditText>(R.id.etSearch)

        /**
         * Kept in mgr so the suggest-food click listeners can hide the keyboard before opening
         * SuggestFood.
         */
        this.mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager


        inputEditTextField.imeOptions = EditorInfo.IME_ACTION_SEARCH

        inputEditTextField.requestFocus()

        /**
         * Forces the soft keyboard to stay visible when the field takes focus, so the user can
         * type at once.
         */
        if (inputEditTextField.requestFocus()) {
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        inputEditTextField.setOnEditorActionListener(EditorActionListener())


        inputEditTextField.addTextChangedListener(InitViewTextWatcher())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * initView calls requireView, which throws before the view exists, so it runs here and not in
     * onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    /**
     * Runs one name search per execute call: the query runs on the AsyncTask worker thread, and
     * the JSON result comes back to onPostExecute.
     */
    private class FoodSearchByNameQuery internal constructor(
        private val offset: Int,
        private val activity: Activity, private val listener: Listener?): AsyncTask<String, Void, String?>() {

        /**
         * Remembers which pattern this task searched, so its result can be matched against
         * searchPattern later.
         */
        private var pattern: String? = null



        override fun doInBackground(vararg strings: String): String? {
            var response: String? = null
            pattern = strings[0]
            // With no scheduler, fromCallable runs the query synchronously on this worker thread,
            // so response is filled in before the return below. If the query fails, the logger
            // prints the error and response stays null.
            Single.fromCallable { listener!!.searchFoodByName(strings[0], offset) }
                .subscribe({ result -> response = result }, FoodSearchErrorLogger())
            return response
        }

        override fun onPostExecute(ser: String?) {
            // A null result means the query failed, so the list is left as it was.
            if (ser == null) return
            // Parsing and adapter building run on the io scheduler; only the adapter assignment
            // returns to the main thread.
            FoodSearchErrorLogger().also { errorLogger ->
                Single.just<String>(ser)
                    .map(Function<String, ArrayList<MealsDTO.Unit>> { t1 ->
                        Gson().fromJson<ArrayList<MealsDTO.Unit>>(t1, PostExecuteTypeToken().type)
                    }).map<ArrayList<AddMealListViewSelectionItem>>(
                    { t ->
                        t.map {
                                // Wraps each unit in its own selectable row, keeping the order the
                                // query returned.
                                unit ->
                            AddMealListViewSelectionItem(unit) }
                            .toCollection(arrayListOf())

                    }).map<FoodArrayAdapter> { t: ArrayList<AddMealListViewSelectionItem> ->
                    FoodArrayAdapter(
                        activity, t, R.layout.card_row_fragment_layout,
                        listener!!
                    )
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->
                        if (listener!!.isCurrentSearch(pattern)) listener!!.getAddMealView().adapter = t
                    }, errorLogger)
            }
        }
    }

    private class FoodListDbErrorLogger: (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }



    private class FoodListTypeToken: TypeToken<ArrayList<MealsDTO.Unit>>()


    /**
     * Shows the full, unfiltered unit list. It runs synchronously on the calling thread, because
     * no scheduler is set. The default input comes from listener.foodList, so the listener must
     * exist before this is called.
     */
    fun foodListDB (foods: String? = fetchFoodsFromDatabase()) {

        val disposable = Single.just<String>(foods).map(Function<String, java.util.ArrayList<MealsDTO.Unit>> { t ->
            Gson().fromJson<java.util.ArrayList<MealsDTO.Unit>>(
                t,
                FoodListTypeToken().getType()
            )
        })!!.toObservable()
            .flatMap { foodItems ->
                Observable.fromIterable(foodItems)
            }
            .map(Function<MealsDTO.Unit, AddMealListViewSelectionItem>{
                t ->  AddMealListViewSelectionItem(t)
            })
            .toList()
            .map <FoodArrayAdapter>(Function<MutableList<AddMealListViewSelectionItem>, FoodArrayAdapter> { foodList ->
                FoodArrayAdapter(
                    requireActivity(),
                     (foodList) as ArrayList<AddMealListViewSelectionItem>,
                    R.layout.card_row_fragment_layout,
                    listener!!
                )
            })
            .subscribe(Consumer { foodListAdapter -> requireView().findViewById<ListView>(R.id.addmeal_food_list).visibility = View.VISIBLE
                // Makes the list visible before swapping in the new adapter, so the full list is
                // shown even if a search had hidden it.
                listener!!.getAddMealView().adapter = foodListAdapter }, FoodListDbErrorLogger())
    }


    private class InsertFoodDataErrorLogger: (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private fun fetchFoodsFromDatabase(): String? {

        return listener!!.foodList

    }

    private inner class EditorActionListener : TextView.OnEditorActionListener {
        private inner class SuggestFoodClickListener: View.OnClickListener {

            override fun onClick(v: View?) {

                // Hides the keyboard so it does not stay over the SuggestFood screen.
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)

                val suggestFoodFragment = SuggestFood()
                val bundle = Bundle()
                // Passes the trimmed search text as "foodName", the argument SuggestFood is given.
                bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                suggestFoodFragment.arguments = bundle

                // Adds SuggestFood to R.id.container under the tag "SuggestFood" through
                // addFragmentWithoutRemove.
                addFragmentWithoutRemove(R.id.container, suggestFoodFragment, "SuggestFood", null)
            }

        }
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){

                // Text made only of spaces counts as empty, so the "can't find" row stays hidden
                // for it.
                if(requireView().findViewById<EditText>(R.id.etSearch).text.trim().isNotEmpty()){
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(SuggestFoodClickListener())
                }
                else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
                }

                if(requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString().isNotEmpty()){
                    // This search does not update searchPattern. Its result is shown only if the
                    // text watcher last stored the same pattern, for example "%egg%" after typing
                    // "egg".
                    FoodSearchByNameQuery(offset, activity!!, listener).execute("%${requireView().findViewById<EditText>(R.id.etSearch).text.trim()}%")
                }

                // Returning true consumes the search action; any other action returns false and is
                // handled by the default behaviour.
                return true
            }
            return false

        }

    }

    private inner class InitViewTextWatcher : TextWatcher {

        private inner class SuggestFoodClickListener: View.OnClickListener {

            override fun onClick(v: View?) {

                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)

                val suggestFoodFragment = SuggestFood()
                val bundle = Bundle()
                bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                suggestFoodFragment.arguments = bundle

                addFragmentWithoutRemove(R.id.container, suggestFoodFragment, "SuggestFood", null)

            }

        }


        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Each new text starts again from the first page.
            offset = 0

            if (requireView().findViewById<EditText>(R.id.etSearch).text.trim().isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
                // Clearing the pattern makes isCurrentSearch reject any search still running, so a
                // late result cannot replace the full list.
                searchPattern = null
                foodListDB()

            }
            else {
                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(SuggestFoodClickListener())

                // The trimmed text is wrapped in % wildcards for LIKE; typing " egg " gives
                // "%egg%".
                val pattern = "%${requireView().findViewById<EditText>(R.id.etSearch).text.trim()}%"
                // Set before execute, so that when the field changes from "eg" to "egg", the late
                // "%eg%" result fails isCurrentSearch and is dropped.
                searchPattern = pattern
                FoodSearchByNameQuery(offset, activity!!, listener)
                    .execute(pattern)

            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * Feeds the food list view: unit rows as the JSON text the list parses, from a name search of
     * the local food table or from the bundled food list.
     */
    inner class Listener {
        // pattern is the "%text%" the tasks build; a page is 20 foods from offset.
        fun searchFoodByName(pattern: String, offset: Int): String? {
            // Binds the pattern and offset as arguments rather than building them into the SQL
            // text.
            val query = SimpleSQLiteQuery("SELECT * FROM dbFood WHERE name LIKE ? LIMIT 20 OFFSET ?", arrayOf<Any>(pattern, offset))
            val foods: List<DBFood> = BaseDB.getInstance(requireActivity())!!.foodDAO().getFoodByNameQuery(query)
            // Each DBFood stores its units as a JSON array. These arrays are merged into one list
            // and serialized again, so three foods with two units each give six rows.
            return Gson().toJson(foods.flatMap { Gson().fromJson<ArrayList<MealsDTO.Unit>>(it.units, FoodListTypeToken().type) })
        }

        /**
         * Built from Utilities' food list rather than the query above, flattening every food's
         * units into one JSON array.
         */
        val foodList: String?
            get() = Gson().toJson(Utilities.getInstance(requireActivity()).foodList.flatMap { it.units })

        fun getAddMealView(): ListView = requireView().findViewById(R.id.addmeal_food_list)

        /**
         * Matches only the exact same pattern; null equals null, which is the state while the
         * field is empty.
         */
        fun isCurrentSearch(pattern: String?): Boolean = pattern == searchPattern
    }

}
