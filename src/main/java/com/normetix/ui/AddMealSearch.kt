/*
 * Implements a fragment where the user searches a local food table, ticks foods and logs them as a
 * meal of a given type on a chosen date. Rows are read through the database DAO on an io thread,
 * either as a plain 20-row page or as a LIKE search. They are delivered on the main thread,
 * filtered against the user's diet preference, allergies and preferred cuisines, and passed to
 * setData, which appends pages and advances offset. When the first unfiltered page is empty and
 * there is no search, the whole food list is fetched from the server through GetDataViewModel and
 * stored in the table, and the listing runs again. Checked foods are saved as user meals and
 * handed to AddFoodToServer, and then the fragment goes back; tapping a single food opens
 * MealDetail instead.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBFood
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.MealsAdapter
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.FoodSearchByNameQueryListener
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.AllMealDTO
import com.normetix.util.dto.MealsDTO
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import kotlinx.android.synthetic.main.add_meal.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AddMealSearch : BaseFragment(), View.OnClickListener, GetDataView, UpdateDataView,
    FoodSearchByNameQueryListener {
    override val upValues: HashMap<String, String> = HashMap()
    /**
     * Both view models stay null until onViewCreated and onCreate create them, and the init
     * methods dereference them with !!, so those init methods can only run after creation.
     */
    override var updateDataViewModel: UpdateDataViewModel? = null
    override var getDataViewModel: GetDataViewModel? = null
    /**
     * Request parameters for getData, cleared and refilled with the user's token before each
     * fetch.
     */
    override val values: HashMap<String, String> = HashMap()
    /**
     * Observes UpdateDataViewModel results for the fragment's lifecycle. On success it shows the
     * server message as a toast and clears the search box. On failure, error type 3 always shows
     * the network error text, -1 shows the server message (or that text when the message is null
     * or empty), and any other type shows no dialog. In every case onPostUpdateData then closes
     * the progress dialog.
     */
    override fun initUpdateData() {
        updateDataViewModel!!.successData
            .observe(this, Observer { result ->
                if (result != null) {
                    if (result.isSuccess) {
                        Toast.makeText(activity!!, result.result.message, Toast.LENGTH_LONG)
                            .show()
                        etSearch.setText("")
                    } else {
                        var message = result.result.message
                        if (message == null || message.isEmpty()) {
                            message = this@AddMealSearch.resources.getString(R.string.network_error)
                        }
                        when (result.errorType) {
                            3 -> dialogOK(
                                activity!!,
                                this@AddMealSearch.resources.getString(R.string.whoops),
                                this@AddMealSearch.resources.getString(R.string.network_error))
                            -1 -> dialogOK(
                                activity!!,
                                this@AddMealSearch.resources.getString(R.string.whoops),
                                message)
                        }
                    }
                    onPostUpdateData(result.requestType)
                }
            })
    }
    /**
     * Dismisses any dialog that is still showing before creating a new one, so only one progress
     * dialog is on screen; onPostUpdateData closes it when the result arrives.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (this.dialogProgress!!.isShowing) {
                this.dialogProgress!!.dismiss()
            }
        }

        dialogProgress = DialogProgress(requireActivity())
        this.dialogProgress!!.show()
    }
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (this.dialogProgress!!.isShowing) {
                this.dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Meal type from the "type" argument. It is shown in the search hint, passed to MealDetail and
     * saved on every meal added.
     */
    private var type: String = ""
    /**
     * Date the meals are logged for. It comes from "selected_date", or from today's date via
     * Utilities.getDateByFormat when arguments exist without that key; with no arguments at all it
     * stays empty.
     */
    private var selectedDate: String = ""
    private var mealAdapter: MealsAdapter? = null
    /**
     * Filtered rows collected across pages. It is handed to MealsAdapter and changed only in
     * setData, which calls notifyDataSetChanged after each change.
     */
    private val mealList: ArrayList<MealsDTO> = ArrayList()
    var dialogProgress: DialogProgress? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    @JvmField
    var offset = 0
    /**
     * Page size checked by setData and the scroll listener. It has to agree with the "Limit 20" in
     * the SQL and the offset += 20 step in setData, or pages would skip or repeat rows.
     */
    var limit = 20
    /**
     * Gate for loading on scroll. setData sets it after a full page, and the scroll listener
     * clears it as soon as it starts a load, so one burst of scroll events fires only one request.
     */
    var bLoadMore: Boolean = false
    /**
     * Unfiltered row count of the last fetch, set just before setData and reset by it. Paging must
     * rely on this count, because filtering can shrink a full 20-row page to a few items.
     */
    private var fetchedPageSize: Int? = null
    /**
     * Receives the FoodSearchByNameQuery callbacks; onCreate points it at this fragment.
     */
    var listener: FoodSearchByNameQueryListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before initGetData runs, because initGetData dereferences it at once.
        this.getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        initGetData()
        this.listener = this
        bundle = arguments
        // Reads the meal type and date from the arguments; without arguments both fields keep
        // their empty defaults.
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.add_meal, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the update view model must exist before initUpdateData; appSession
        // and utilities must be set before initView, because its first load reads appSession.user
        // and may call getData, which uses utilities.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initUpdateData()
        // Keyboard manager used to hide the soft keyboard before other screens open and when this
        // one is left; it must be set before any click can happen.
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "home called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }
    /**
     * Hides the main header and tab bar and clears the title. It returns without change when the
     * fragment is detached, and onActivityResult runs it again when a result comes back.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        // The host must be a MainActivity; any other activity makes this cast throw.
        val mainActivity = activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")
    }
    private fun initView() {
        ivBack.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
        ivSearch.setOnClickListener(this)
        // Cleared before the text watcher is attached, so this clear does not reach
        // SearchTextWatcher.
        etSearch.text.clear()
        rl_cant_find.visibility = View.GONE
        tvAddFoodDatabase1.setOnClickListener(this)
        // Created here but not shown; checkPreGetData and the other show paths replace it with a
        // fresh instance.
        dialogProgress = DialogProgress(activity!!)
        mLinearLayoutManager = LinearLayoutManager(activity,
            LinearLayoutManager.VERTICAL,
            false)
        rvMeals.layoutManager = mLinearLayoutManager
        // The adapter is built in "add" mode over mealList; row taps go to onClickAdapter.
        mealAdapter = MealsAdapter(activity!!, mealList, "add")
        rvMeals.adapter = mealAdapter
        mealAdapter!!.setOnClickCallback(onClickAdapter)
        etSearch.hint = activity!!.resources.getString(R.string.what_did_you_eat_for, type)
        etSearch.addTextChangedListener(SearchTextWatcher(this))
        etSearch.setOnEditorActionListener(SearchEditorActionListener(this))
        rvMeals.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = mLinearLayoutManager!!.itemCount
                // When nothing is fully visible this is -1. An empty list gives -1 on both sides,
                // so the totalItemCount >= limit check is what stops an empty list from loading.
                val lastVisibleItem = mLinearLayoutManager!!.findLastCompletelyVisibleItemPosition()
                // load the next page once the last item is fully visible
                if (lastVisibleItem == totalItemCount - 1 &&
                    bLoadMore &&
                    totalItemCount >= limit) {
                    log(javaClass.name, "LAST......................................")
                    // A non-blank search continues the LIKE query at the offset setData already
                    // advanced; otherwise the plain list continues.
                    if (etSearch.text.trim().toString().isNotEmpty()) {
                        FoodSearchByNameQuery(offset, activity!!, listener).execute("%${
                            etSearch.text.trim()}%")
                    } else {
                        foodListDB()
                    }
                    // Cleared right away so that further scroll callbacks before the page arrives
                    // do not start duplicate loads; setData sets it again.
                    bLoadMore = false
                }
            }
        })
        // First load: the search is empty, so this reads the first 20 rows through
        // getFoodInRange(0).
        foodListDB()
    }
    /**
     * Opens MealDetail for the tapped row, after hiding the keyboard. Any failure, such as a
     * position outside the adapter list, is only printed.
     */
    private val onClickAdapter =
        object : OnClickListenerApp.OnClickCallbackChild {
            override fun onClicked(view: View, position: Int, extra: Int) {
                try {
                    mgr!!
                        .hideSoftInputFromWindow(etSearch.windowToken,
                            0)
                    val mealsDTO: MealsDTO = mealAdapter!!.list!![position]
                    fragment = MealDetail()
                    bundle = Bundle()
                    bundle!!.putString("type", type)
                    // The whole row is serialized to JSON with Gson, so MealDetail gets its units
                    // and values without another query.
                    bundle!!.putString("json_data", Gson().toJson(mealsDTO))
                    bundle!!.putString("selected_date", selectedDate)
                    fragment!!.arguments = bundle
                    // Registers this fragment as target with request code 9090, which lets the
                    // detail screen report back through onActivityResult; that handler reapplies
                    // initHeader.
                    fragment!!.setTargetFragment(this@AddMealSearch, 9090)
                    addFragmentWithoutRemove(R.id.container, fragment!!, "MealDetail")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    /**
     * Handles back, search, the suggest-food link and the Add button. The views are compared by
     * identity against the synthetic view properties.
     */
    override fun onClick(view: View) {
        if (view === ivBack) {
            activity!!.onBackPressed()
        } else if (view === ivSearch) {
            // This check uses the untrimmed text while the search below uses the trimmed text, so
            // text made only of spaces shows the cant-find panel but runs no query.
            if (etSearch.text.isNotEmpty()) {
                rl_cant_find.visibility = View.VISIBLE
                // The panel's click handler is set again on each search. It opens SuggestFood with
                // the trimmed text as "foodName".
                rl_cant_find.setOnClickListener {
                    mgr!!
                        .hideSoftInputFromWindow(etSearch.windowToken,
                            0)
                    val fragment1 = SuggestFood()
                    val bundle1 = Bundle()
                    bundle1.putString("foodName", etSearch.text.trim().toString())
                    fragment1.arguments = bundle1
                    this@AddMealSearch.addFragmentWithoutRemove(R.id.container,
                        fragment1,
                        "SuggestFood",
                        null)
                }
            } else {
                rl_cant_find.visibility = View.GONE
                rl_cant_find.setOnClickListener(null)
            }
            if (etSearch.text.trim().toString().isNotEmpty()) {
                // The text is wrapped in % on both sides before the query; for example "rice"
                // becomes "%rice%".
                FoodSearchByNameQuery(offset, activity!!, listener).execute("%${
                    etSearch.text.trim()}%")
            }
        } else if (view === tvAddFoodDatabase1) {
            // A suggestion needs a name, so blank text only shows a toast.
            if (etSearch.text.trim().isEmpty()) {
                Toast.makeText(activity!!, "Please enter suggest food name", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            mgr!!
                .hideSoftInputFromWindow(etSearch.windowToken, 0)
            val fragment1 = SuggestFood()
            val bundle1 = Bundle()
            bundle1.putString("foodName", etSearch.text.trim().toString())
            fragment1.arguments = bundle1
            addFragmentWithoutRemove(R.id.container,
                fragment1,
                "SuggestFood",
                null)
        } else if (view === tvAdd) {
            // Collects every checked row from the adapter's list; when nothing is checked, Add
            // does nothing.
            val meals = ArrayList<MealsDTO>()
            for (obj in mealAdapter!!.list!!) {
                if (obj.isChecked) {
                    meals.add(obj)
                }
            }
            log(javaClass.name, "selected list size is ${meals.size}")
            if (meals.isNotEmpty()) {
                addAllSelectedFood(meals)
            }
        }
    }
    /**
     * Merges one fetched page, already filtered, into mealList and decides whether paging goes on.
     * A first page (offset 0) replaces the list and later pages append. A full unfiltered page
     * moves offset on by 20. If fewer than limit items are on screen after that, the next page is
     * fetched at once instead of waiting for a scroll.
     */
    fun setData(list: ArrayList<MealsDTO>) {
        // fetchedPageSize is consumed and reset here; callers that did not set it have the
        // filtered list size used instead.
        val pageSize = fetchedPageSize ?: list.size
        fetchedPageSize = null
        // When the first page has no rows at all, the list is emptied and the not-found panel
        // shows the typed text. An empty later page only stops paging.
        if (list.isEmpty() && offset == 0 && pageSize < limit) {
            mealList.clear()
            tvFoodName.text = etSearch.text.trim().toString()
            llNotFound.visibility = View.VISIBLE
            mealAdapter!!.notifyDataSetChanged()
        } else {
            if (offset == 0) {
                mealList.clear()
            }
            mealList.addAll(list)
            mealAdapter!!.notifyDataSetChanged()
            llNotFound.visibility = View.GONE
            // Example: the first page returns 20 rows and 5 pass the filter. pageSize 20 >= 20, so
            // offset becomes 20; mealList has 5 items, bLoadMore is false, and loadNextPage
            // fetches rows 20 to 39 straight away. This repeats until 20 items are collected or a
            // short page arrives.
            if (pageSize >= limit) {
                offset += 20
                bLoadMore = mealList.size >= limit
                if (!bLoadMore) {
                    loadNextPage()
                }
            } else {
                // A page shorter than limit means the table has no more rows, so scrolling stops
                // loading. If filtering has left nothing at all, the not-found panel shows the
                // typed text.
                bLoadMore = false
                if (mealList.isEmpty()) {
                    tvFoodName.text = etSearch.text.trim().toString()
                    llNotFound.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Fetches the page at the current offset. It uses the same choice as the scroll listener: a
     * LIKE search for non-blank text, otherwise the plain list.
     */
    private fun loadNextPage() {
        if (etSearch.text.trim().toString().isNotEmpty()) {
            FoodSearchByNameQuery(offset, activity!!, listener).execute("%${
                etSearch.text.trim()}%")
        } else {
            foodListDB()
        }
    }
    /**
     * Reads one page of DBFood rows at the current offset on an io thread and handles the rows on
     * the main thread. Filtered rows are turned into MealsDTOs and go to setData together with the
     * unfiltered count. Every call in this file passes no argument, so only the getFoodInRange
     * path runs from here; the search paths build SQL that matches any word in the name or
     * keywords.
     */
    fun foodListDB(search: String = "") {
        var dbHelper = BaseDB.getInstance(activity!!)
        val data = ArrayList<MealsDTO>()

        try {
            Observable.create { emitter: ObservableEmitter<List<DBFood>> ->
                if (dbHelper == null) {
                    // Calls getInstance again inside the subscription when the first call returned
                    // null.
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                if (search.isNotEmpty()) {
                    Log.i("DataBaseCheck", "DataBaseCheck")
                    // Example: "%brown rice%" splits into "%brown" and "rice%". Each word loses
                    // its % signs and gets a trailing %, giving arguments "brown%", "brown%",
                    // "rice%" and "rice%" for the clauses name LIKE ? OR keywords LIKE ? OR name
                    // LIKE ? OR keywords LIKE ?.
                    if (search.contains(" ", true)) {
                        val nameList = search.split(" ")
                        if (nameList.size > 1) {
                            val roleName = nameList[0].replace("%", "")
                            val buildQuery = StringBuilder()
                            val queryArgs = ArrayList<Any>()
                            for (i in nameList.indices) {
                                buildQuery.append("name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?")
                                queryArgs.add("${nameList[i].replace("%", "")}%")
                                queryArgs.add("${nameList[i].replace("%", "")}%")
                                if (i < nameList.size - 1) {
                                    buildQuery.append(" OR ")
                                }
                            }
                            // The words are bound as arguments, while offset, an Int, is written
                            // straight into the SQL text.
                            val query =
                                "SELECT * FROM dbFood WHERE $buildQuery Limit 20 OFFSET $offset"

                            Log.e(javaClass.name, "Query : $query")
                            val list = dbHelper!!.foodDAO()
                                .getFoodByNameQuery(SimpleSQLiteQuery(query, queryArgs.toTypedArray()))
                            emitter.onNext(list)
                        }
                    } else {
                        // A single word is passed both whole and without its first character; for
                        // example "%rice%" also yields "rice%".
                        val strings = search.substring(1)
                        val list = dbHelper!!.foodDAO().getFoodByName(search, strings, offset)
                        emitter.onNext(list)
                    }
                } else {
                    // An empty search reads the unfiltered page at offset through getFoodInRange.
                    val list = dbHelper!!.foodDAO().getFoodInRange(offset)
                    emitter.onNext(list)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = FoodListDbErrorHandler, onNext = {
                    val list = it
                    log(javaClass.name, "data exist is ${list.size}")
                    if (list.isEmpty() && offset == 0) {
                        // An empty first page with a search only shows not-found. Without a
                        // search, the table counts as unfilled and the full list is fetched from
                        // the server; insertFoodData then calls this method again. In both cases
                        // setData below still runs with an empty list.
                        if (search.isNotEmpty()) {
                            llNotFound.visibility = View.VISIBLE
                        } else {
                            getData()
                        }
                    } else {
                        llNotFound.visibility = View.GONE
                        // Only the first diet preference's title takes part in the filter.
                        var dietPreferenceName: String? = null
                        if (appSession!!.user!!.foodPreferences.dietPreference.size >
                            0) {
                            dietPreferenceName = appSession!!.user!!.foodPreferences
                                .dietPreference[0].title
                        }
                        // keep only foods matching the user's diet preference, allergies and cuisines
                        for (foodListModel in list) {
                            // units holds the JSON text that insertFoodData stored through
                            // convertFoodListToString, and it is parsed back with Gson into a list
                            // of MealsDTO.Unit.
                            val mealsDTO =
                                MealsDTO().apply {
                                    id = foodListModel.id.toInt()
                                    fId = foodListModel.foodId
                                    name = foodListModel.name
                                    image = foodListModel.image
                                    keywords = foodListModel.keywords
                                    status = foodListModel.status
                                    val units1 = object : TypeToken<ArrayList<MealsDTO.Unit?>?>() {}.type
                                    units = Gson().fromJson(foodListModel.units, units1)
                                }
                            // The rules are checked in order, and the first match decides. First,
                            // a user with no diet, allergy or cuisine preferences keeps every
                            // food. Second, a food with empty diet, type and cuisine names is
                            // kept. Third, a food whose diet matches the user's first diet title,
                            // ignoring case, is kept unless its type is an allergy, and its
                            // cuisine, if named, must be preferred.
                            if (appSession!!.user!!.foodPreferences.dietPreference.size ==
                                0 &&
                                appSession!!.user!!.foodPreferences.allergies.size ==
                                0 &&
                                appSession!!.user!!.foodPreferences.preferredCuisine.size ==
                                0) {
                                data.add(mealsDTO)
                            } else if (foodListModel.dietPreferenceName.isEmpty() &&
                                foodListModel.foodTypeName.isEmpty() &&
                                foodListModel.preferredCuisineName.isEmpty()) {
                                data.add(mealsDTO)
                            } else if (!dietPreferenceName.isNullOrEmpty() &&
                                foodListModel.dietPreferenceName.equals(dietPreferenceName,
                                    true)) {
                                if (foodListModel.foodTypeName.isEmpty()) {
                                    if (foodListModel.preferredCuisineName.isEmpty()) {
                                        data.add(mealsDTO)
                                    } else {
                                        if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                                            data.add(mealsDTO)
                                        }
                                    }
                                } else if (foodListModel.foodTypeName.isNotEmpty() &&
                                    !checkAllergies(foodListModel.foodType)) {
                                    if (foodListModel.preferredCuisineName.isEmpty()) {
                                        data.add(mealsDTO)
                                    } else {
                                        if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                                            data.add(mealsDTO)
                                        }
                                    }
                                }
                            } else if (dietPreferenceName.isNullOrEmpty() &&
                                foodListModel.foodTypeName.isNotEmpty() &&
                                !checkAllergies(foodListModel.foodType)) {
                                if (foodListModel.preferredCuisineName.isEmpty()) {
                                    data.add(mealsDTO)
                                } else {
                                    if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                                        data.add(mealsDTO)
                                    }
                                }
                            } else if (foodListModel.foodTypeName.isEmpty()) {
                                if (foodListModel.preferredCuisineName.isEmpty()) {
                                    data.add(mealsDTO)
                                } else if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                                    data.add(mealsDTO)
                                }
                            }
                        }
                        log(javaClass.name, "get all food list size from fetch ${data.size}")
                    }
                    fetchedPageSize = list.size
                    setData(data)
                })
        } catch (e: JSONException) {
            // These catches only cover building and subscribing; errors thrown inside the query or
            // the onNext go to FoodListDbErrorHandler.
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Returns true when the food's type id equals one of the user's allergy ids, and false for an
     * empty or non-numeric type (such as "null").
     */
    fun checkAllergies(foodType: String): Boolean {
        if (foodType.isEmpty()) return false
        if (appSession!!.user!!.foodPreferences.allergies.size > 0) {
            for (i in 0 until appSession!!.user!!.foodPreferences.allergies.size) {
                // Example: foodType "4" with allergy ids [2, 4] returns true on the second entry,
                // while "abc" becomes null and matches no id.
                if (appSession!!.user!!.foodPreferences.allergies[i].id == foodType.toIntOrNull()) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * When the user has no preferred cuisines, every cuisine passes; otherwise the id must be in
     * the list. Callers pass it only when the cuisine name is non-empty; a non-numeric id matches
     * none.
     */
    fun isPreferredCuisine(preferredCuisine: String): Boolean {
        // Example: with preferred cuisine ids [3, 7], "7" passes and "5" fails; with an empty
        // list, "5" passes as well.
        return if (appSession!!.user!!.foodPreferences.preferredCuisine.size > 0) {
            for (i in 0 until appSession!!.user!!.foodPreferences.preferredCuisine.size) {
                if (appSession!!.user!!.foodPreferences.preferredCuisine[i].id ==
                    preferredCuisine.toIntOrNull()) {
                    return true
                }
            }
            false
        } else {
            true
        }
    }
    /**
     * Runs a food name search at a fixed offset and sends the raw DBFood rows to
     * listener.postExecute on the main thread. The AsyncTask only starts an RxJava subscription;
     * the query itself runs on an io thread.
     */
    class FoodSearchByNameQuery(
        offset: Int,
        activity: Activity,
        listener: FoodSearchByNameQueryListener?,
    ) : AsyncTask<String, Void, List<DBFood>?>() {
        var activity: Activity? = activity
        var listener: FoodSearchByNameQueryListener? = listener
        /**
         * Taken when the task is built, so a later change to the fragment's offset does not affect
         * this query.
         */
        var offset: Int? = offset
        var dbHelper: BaseDB? = BaseDB.getInstance(activity)
        val data = ArrayList<MealsDTO>()

        override fun onPreExecute() {
            super.onPreExecute()
            // Calls the listener before the background step; in this fragment preExecute is empty.
            listener!!.preExecute()
        }

        /**
         * Always receives null, because doInBackground returns null; the rows reach the listener
         * only through the subscription.
         */
        override fun onPostExecute(result: List<DBFood>?) {
            super.onPostExecute(result)
        }

        /**
         * params[0] is the pattern with % on both sides, as built by the fragment. Space-separated
         * words are searched per word, and rows whose name starts with the whole phrase are sorted
         * first.
         */
        override fun doInBackground(vararg params: String): List<DBFood>? {
            try {
                Observable.create { emitter: ObservableEmitter<List<DBFood>> ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }
                    if (params[0].isNotEmpty()) {
                        if (params[0].contains(" ", true)) {
                            val nameList = params[0].split(" ")
                            if (nameList.size > 1) {
                                val query = StringBuilder()
                                val queryArgs = ArrayList<Any>()

                                // Adds a clause for the whole phrase. For "%brown rice%" the first
                                // argument is "brown rice%", and the per-word arguments "brown%",
                                // "brown%", "rice%" and "rice%" follow.
                                query.append("name COLLATE NOCASE like ?")
                                queryArgs.add("${params[0].replace("%", "")}%")
                                if (nameList.isNotEmpty()) {
                                    query.append(" OR ")
                                }
                                for (i in nameList.indices) {
                                    query.append("name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?")
                                    queryArgs.add("${nameList[i].replace("%", "")}%")
                                    queryArgs.add("${nameList[i].replace("%", "")}%")
                                    if (i < nameList.size - 1) {
                                        query.append(" OR ")
                                    }
                                }
                                // ORDER BY name LIKE ? DESC puts rows where the match is true (1)
                                // ahead of the others; its placeholder comes last in the SQL, so
                                // its argument must be added last.
                                val name = ("SELECT * FROM dbFood WHERE $query  ORDER BY name COLLATE NOCASE like ? DESC Limit 20 OFFSET $offset")
                                // This argument keeps the original % signs, so "%brown rice%" is
                                // bound as "%brown rice%%".
                                queryArgs.add("${params[0]}%")

                                Log.e(javaClass.name, "Query : $name")
                                val list =
                                    dbHelper!!.foodDAO()
                                        .getFoodByNameQuery(SimpleSQLiteQuery(name, queryArgs.toTypedArray()))
                                emitter.onNext(list)
                            }
                        } else {
                            // Same as the single-word path in foodListDB: the pattern is passed
                            // whole and without its first character.
                            val begin = params[0].substring(1, params[0].length)
                            val list = dbHelper!!.foodDAO().getFoodByName(params[0], begin, offset!!)
                            emitter.onNext(list)
                        }
                    } else {
                        val list = dbHelper!!.foodDAO().getFoodInRange(offset!!)
                        emitter.onNext(list)
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = FoodSearchByNameQueryErrorHandler, onNext = {
                        val list = it
                        Log.d(javaClass.name, "data exist is ${list.size}")
                        if (list != null) {
                            // Runs on the main thread because of observeOn, so the listener can
                            // touch views.
                            listener!!.postExecute(list)
                        }
                    })
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returns as soon as the subscription is set up, before the query has finished.
            return null
        }
    }
    override fun preExecute() {
    }
    /**
     * Filters rows from FoodSearchByNameQuery with the same five rules as foodListDB and passes
     * them to setData with the unfiltered count. A change to one filter has to be made in the
     * other too. list must not be null.
     */
    override fun postExecute(list: List<DBFood>?) {
        val data = ArrayList<MealsDTO>()
        // An empty first search page only shows not-found; unlike foodListDB, it never fetches
        // from the server.
        if (list!!.isEmpty() && offset == 0) {
            llNotFound.visibility = View.VISIBLE
        } else {
            llNotFound.visibility = View.GONE
            var dietPreferenceName: String? = null
            if (appSession!!.user!!.foodPreferences.dietPreference.size >
                0) {
                dietPreferenceName = appSession!!.user!!.foodPreferences
                    .dietPreference[0].title
            }
            // keep only foods matching the user's diet preference, allergies and cuisines
            for (foodListModel in list) {
                val mealsDTO =
                    MealsDTO().apply {
                        id = foodListModel.id.toInt()
                        fId = foodListModel.foodId
                        name = foodListModel.name
                        image = foodListModel.image
                        keywords = foodListModel.keywords
                        status = foodListModel.status
                        val units1 = object : TypeToken<ArrayList<MealsDTO.Unit?>?>() {}.type
                        units = Gson().fromJson(foodListModel.units, units1)
                    }
                if (appSession!!.user!!.foodPreferences.dietPreference.size ==
                    0 &&
                    appSession!!.user!!.foodPreferences.allergies.size ==
                    0 &&
                    appSession!!.user!!.foodPreferences.preferredCuisine.size ==
                    0) {
                    data.add(mealsDTO)
                } else if (foodListModel.dietPreferenceName.isEmpty() &&
                    foodListModel.foodTypeName.isEmpty() &&
                    foodListModel.preferredCuisineName.isEmpty()) {
                    data.add(mealsDTO)
                } else if (!dietPreferenceName.isNullOrEmpty() &&
                    foodListModel.dietPreferenceName.equals(dietPreferenceName,
                        true)) {
                    if (foodListModel.foodTypeName.isEmpty()) {
                        if (foodListModel.preferredCuisineName.isEmpty()) {
                            data.add(mealsDTO)
                        } else {
                            if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                                data.add(mealsDTO)
                            }
                        }
                    } else if (foodListModel.foodTypeName.isNotEmpty() &&
                        !checkAllergies(foodListModel.foodType)) {
                        if (foodListModel.preferredCuisineName.isEmpty()) {
                            data.add(mealsDTO)
                        } else {
                            if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                                data.add(mealsDTO)
                            }
                        }
                    }
                } else if (dietPreferenceName.isNullOrEmpty() &&
                    foodListModel.foodTypeName.isNotEmpty() &&
                    !checkAllergies(foodListModel.foodType)) {
                    if (foodListModel.preferredCuisineName.isEmpty()) {
                        data.add(mealsDTO)
                    } else {
                        if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                            data.add(mealsDTO)
                        }
                    }
                } else if (foodListModel.foodTypeName.isEmpty()) {
                    if (foodListModel.preferredCuisineName.isEmpty()) {
                        data.add(mealsDTO)
                    } else if (isPreferredCuisine(foodListModel.preferredCuisine)) {
                        data.add(mealsDTO)
                    }
                }
            }
            log(javaClass.name, "get all food list size from fetch ${data.size}")
        }
        // Records the unfiltered count so setData pages on rows read, not rows kept.
        fetchedPageSize = list.size
        setData(data)
    }
    override fun showProgress() {
    }
    override fun showError(title: String, message: String, image: Int, action: String) {
    }
    override fun showMessage(title: String, message: String, image: Int) {
    }
    /**
     * Turns each checked food into a DBUserMeal for the current user, type and date, stores them
     * in one batch on an io thread, and then leaves the screen.
     */
    private fun addAllSelectedFood(mealList: ArrayList<MealsDTO>) {
        val selectedMealList = ArrayList<DBUserMeal>()
        for (mealsDTO in mealList) {
            val dbUserMeal =
                DBUserMeal().apply {
                    userId = appSession!!.user!!.id.toString()
                    fId = mealsDTO.fId.toString()
                    name = mealsDTO.name
                    // Each row gets a fresh random UUID, so adding the same food twice creates two
                    // separate meal entries.
                    uuid = UUID.randomUUID().toString()
                    // Only the first unit is used. A food with no units gets empty unit fields and
                    // zero nutrients.
                    subId = if (mealsDTO.units.size > 0) {
                        mealsDTO.units[0].id.toString()
                    } else {
                        ""
                    }
                    unit = if (mealsDTO.units.size > 0) {
                        mealsDTO.units[0].unit
                    } else {
                        ""
                    }
                    // The values are for a quantity of 1 of the first unit; for example, calories
                    // of 120 are stored as 120.0.
                    calories =
                        if (mealsDTO.units.size > 0) {
                            (mealsDTO.units[0].calories.toFloat() * 1).toDouble()
                        } else {
                            0.toDouble()
                        }
                    protein =
                        if (mealsDTO.units.size > 0) {
                            (mealsDTO.units[0].protein.toFloat() * 1).toDouble()
                        } else {
                            0.toDouble()
                        }
                    carbs =
                        if (mealsDTO.units.size > 0) {
                            (mealsDTO.units[0].carbs.toFloat() * 1).toDouble()
                        } else {
                            0.toDouble()
                        }
                    fats =
                        if (mealsDTO.units.size > 0) {
                            (mealsDTO.units[0].fats.toFloat() * 1).toDouble()
                        } else {
                            0.toDouble()
                        }
                    fiber =
                        if (mealsDTO.units.size > 0) {
                            (mealsDTO.units[0].fiber.toFloat() * 1).toDouble()
                        } else {
                            0.toDouble()
                        }
                    quantity = "1"
                    this.mealType = this@AddMealSearch.type
                    date = selectedDate
                    // Stores the current time from Utilities.getTimeByFormat together with
                    // selectedDate.
                    time = Utilities.getTimeByFormat()
                }
            selectedMealList.add(dbUserMeal)
        }
        log(javaClass.name, "db stored list size is ${selectedMealList.size}")
        var dbHelper = BaseDB.getInstance(activity!!)
        Observable.create { emitter: ObservableEmitter<List<Long>> ->
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            val list = dbHelper!!.userMealsDAO().addAllMeal(selectedMealList)
            // The inserted row ids come back on the main thread. There AddFoodToServer is started
            // with "foods/add/multiple", the cant-find panel and keyboard are dismissed, and the
            // fragment goes back. The null checks cover views that are already gone.
            emitter.onNext(list)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = AddAllSelectedFoodErrorHandler, onNext = {
                val longs = it
                Log.d(javaClass.name, "category added total : " + longs.size)
                AddFoodToServer(activity!!).addDataToServer("foods/add/multiple")
                if (rl_cant_find != null) {
                    rl_cant_find.visibility = View.GONE
                    rl_cant_find.setOnClickListener(null)
                }
                if (etSearch != null) {
                    mgr!!
                        .hideSoftInputFromWindow(etSearch.windowToken,
                            0)
                }
                activity!!.onBackPressed()
            })
    }
    /**
     * Tidies the cant-find panel and keyboard, then tells its own target fragment, if one is set
     * with a non-zero code, that the result is RESULT_OK with an empty Intent. Failures are
     * printed so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (rl_cant_find != null) {
                rl_cant_find.visibility = View.GONE
                rl_cant_find.setOnClickListener(null)
            }
            if (etSearch != null) {
                mgr!!
                    .hideSoftInputFromWindow(etSearch.windowToken,
                        0)
            }
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
    /**
     * Whatever the request code or result, the header is hidden again when a result comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initHeader()
    }
    /**
     * Observes GetDataViewModel results. A successful "foods" response is stored locally; failures
     * show the same type 3 and -1 dialogs as initUpdateData. The try covers only registering the
     * observer.
     */
    override fun initGetData() {
        try {
            getDataViewModel!!.successData
                .observe(this, Observer { result ->
                    if (result != null) {

                        // Closes the fetch dialog first; insertFoodData then opens its own dialog
                        // for the insert.
                        onPosGetData(result.requestType)
                        if (result.isSuccess) {
                            if (result.requestType == "foods") {
                                // For "foods" requests the data must be an AllMealDTO, or this
                                // cast throws.
                                insertFoodData(result.result.data as AllMealDTO)
                            }
                        } else {
                            var message = result.result.message
                            if (message == null || message.isEmpty()) {
                                message = this.resources.getString(R.string.network_error)
                            }
                            when (result.errorType) {
                                3 -> dialogOK(activity!!,
                                    this.resources.getString(R.string.whoops),
                                    this.resources.getString(R.string.network_error))
                                -1 -> dialogOK(activity!!,
                                    this.resources.getString(R.string.whoops),
                                    message)
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Every request except "get-current-plan" replaces any open progress dialog with a new one.
     */
    override fun checkPreGetData(requestType: String) {
        if (requestType != "get-current-plan") {
            if (dialogProgress != null) {
                if (this.dialogProgress!!.isShowing) {
                    this.dialogProgress!!.dismiss()
                }
            }
            dialogProgress = DialogProgress(requireActivity())
            this.dialogProgress!!.show()
        }
    }
    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (this.dialogProgress!!.isShowing) {
                this.dialogProgress!!.dismiss()
            }
        }
    }
    /**
     * Starts the server fetch of the full food list with the user's token under request type
     * "foods"; the reply arrives in the observer set up by initGetData.
     */
    override fun getData(vararg data: String) {
        try {
            checkPreGetData("foods")
            values.clear()
            values["token"] = appSession!!.user!!.token
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "foods")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Writes each unit as a JSON object with snake_case keys and returns the array as text for
     * DBFood.units; foodListDB and postExecute parse it back. units must not be null.
     */
    private fun convertFoodListToString(units: List<MealsDTO.Unit>?): String {
        val foodList = JSONArray()
        for (time in units!!) {
            val mealItem = JSONObject()
            mealItem.put("id", time.id)
            mealItem.put("foods_id", time.foodsId)
            mealItem.put("unit", time.unit)
            mealItem.put("in_grams", time.inGrams)
            mealItem.put("unit_value", time.unitValue)
            mealItem.put("protein", time.protein)
            mealItem.put("carbs", time.carbs)
            mealItem.put("fats", time.fats)
            mealItem.put("fiber", time.fiber)
            mealItem.put("calories", time.calories)
            mealItem.put("energy", time.energy)
            mealItem.put("moisture", time.moisture)
            mealItem.put("minerals", time.minerals)
            mealItem.put("calcium", time.calcium)
            mealItem.put("phosphorous", time.phosphorous)
            mealItem.put("iron", time.iron)
            foodList.put(mealItem)
        }
        return foodList.toString()
    }
    /**
     * Converts the server food list to DBFood rows and stores them in one batch on an io thread,
     * then reloads the listing. result must not be null. The success toast is shown before the
     * insert starts.
     */
    private fun insertFoodData(foodData: AllMealDTO) {
        if (dialogProgress != null) {
            if (this.dialogProgress!!.isShowing) {
                this.dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(requireActivity())
        this.dialogProgress!!.show()
        Toast.makeText(context, "Food database refreshed successfully", Toast.LENGTH_SHORT)
            .show()
        Log.d(javaClass.name, "food list size : " + foodData.result!!.size)
        var dbHelper = BaseDB.getInstance(activity!!)
        val dbFoodList = ArrayList<DBFood>()
        for (foodListModel in foodData.result) {
            val dbFood = DBFood()
            // toString turns a null value into the text "null", which later fails toIntOrNull and
            // so matches no allergy or cuisine id.
            dbFood.foodId = foodListModel.id.toString()
            dbFood.name = foodListModel.name
            dbFood.image = foodListModel.image
            dbFood.keywords = foodListModel.keywords
            dbFood.status = foodListModel.status
            dbFood.mealType = foodListModel.mealType.toString()
            dbFood.units = convertFoodListToString(foodListModel.units)
            dbFood.dietPreferenceName = foodListModel.dietPreferenceName.toString()
            dbFood.preferredCuisineName = foodListModel.preferredCuisineName.toString()
            dbFood.foodTypeName = foodListModel.foodTypeName.toString()
            dbFood.dietPreference = foodListModel.dietPreference.toString()
            dbFood.foodType = foodListModel.foodType.toString()
            dbFood.preferredCuisine = foodListModel.preferredCuisine.toString()
            dbFoodList.add(dbFood)
        }
        if (dbHelper == null) {
            dbHelper = BaseDB.getInstance(activity!!)
        }
        if (foodData.result.isNotEmpty()) {
            try {
                Observable.create { emitter: ObservableEmitter<List<Long>> ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }
                    // Because observeOn is also io, the onNext that logs the count, calls
                    // foodListDB again and closes the dialog runs on an io thread; foodListDB
                    // posts its own results to the main thread.
                    val list = dbHelper!!.foodDAO().addAllFood(dbFoodList)
                    emitter.onNext(list)
                }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribeBy(onError = InsertFoodDataErrorHandler, onNext = {
                        val longs = it
                        Log.d(javaClass.name, "food added total : " + longs.size)
                        foodListDB()
                        if (dialogProgress != null) {
                            if (this.dialogProgress!!.isShowing) {
                                this.dialogProgress!!.dismiss()
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (dialogProgress != null && this.dialogProgress!!.isShowing) {
            this.dialogProgress!!.dismiss()
        }
    }
}
