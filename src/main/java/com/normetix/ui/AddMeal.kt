/*
 * Lets the user pick foods for one meal type and date from a locally stored food table, then saves
 * the picks as user-meal rows and leaves the screen. Food rows are read 20 at a time from the Room
 * database, either all rows or through a LIKE search on the name. Each page is filtered against
 * the signed-in user's diet, allergy and cuisine preferences and appended to the list that
 * MealsAdapter shows. When the unsearched table is empty on the first page, the full food list is
 * fetched from the server through GetDataViewModel, written into the database and read again.
 * offset, fetchedCount and bLoadMore carry the paging state between the queries, setData and the
 * scroll listener, and appSession, utilities and mgr must be set in onViewCreated before any
 * result or click is handled.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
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
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.MealsAdapter
import com.normetix.adapter.RecentMealsAdapter
import com.normetix.dto.RecentAddedFoodDto
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.FoodSearchByNameQueryListener
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.AllMealDTO
import com.normetix.util.dto.MealsDTO
import com.normetix.util.dto.UtilityDTO
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The GetDataView and UpdateDataView overrides below hold the request maps, the view models and
 * the progress and result callbacks. FoodSearchByNameQueryListener lets FoodSearchByNameQuery hand
 * its rows back through preExecute and postExecute.
 */
class AddMeal : BaseFragment(), View.OnClickListener, GetDataView, UpdateDataView,
    FoodSearchByNameQueryListener {
    /**
     * Single progress dialog reference. checkPreUpdateData, checkPreGetData and insertFoodData
     * dismiss the current one before replacing it.
     */
    var dialogProgress: DialogProgress? = null
    override val upValues = HashMap<String, String>()
    /**
     * Request parameters. getRecentData and getData clear this map and put in the user's token
     * before each fetch.
     */
    override val values = HashMap<String, String>()
    /**
     * Created in onCreate, before initGetData subscribes to its successData.
     */
    override var getDataViewModel: GetDataViewModel? = null
    /**
     * Created in onViewCreated just before initUpdateData observes it.
     */
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Layout manager for rvMeals; the scroll listener reads its item count and its last fully
     * visible position.
     */
    var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Layout manager for rvMealsRecent, attached again each time recent foods arrive.
     */
    var mLinearLayoutManager1: LinearLayoutManager? = null
    /**
     * Set to true only when setData sees a full page. The scroll listener clears it as soon as it
     * starts the next load, so one scroll to the bottom starts at most one page request.
     */
    var bLoadMore: Boolean = false
    /**
     * Compared with fetchedCount in setData and with offset in the scroll listener.
     */
    var limit = 20
    /**
     * Set to this fragment in onCreate and passed to each FoodSearchByNameQuery.
     */
    var listener: FoodSearchByNameQueryListener? = null
    /**
     * Row offset of the next page, read by every query. It grows by 20 per full page in setData,
     * and the value zero marks the first page, which clears the list before appending.
     */
    var offset = 0
    /**
     * Number of rows the last query returned, counted before preference filtering; set in
     * foodListDB and postExecute.
     */
    private var fetchedCount = 0
    /**
     * Meal type from the arguments. It is shown in the search hint and stored as each saved row's
     * mealType.
     */
    private var type = ""
    /**
     * Date the saved rows are recorded under, taken from the arguments or from
     * Utilities.getDateByFormat.
     */
    private var selectedDate = ""
    /**
     * This same list instance backs MealsAdapter, so setData mutates it and then notifies the
     * adapter.
     */
    private val mealList = ArrayList<MealsDTO>()
    /**
     * Copy of the last recent-foods result; onClickAdapter2 looks up taps here by position.
     */
    val recentMealList = ArrayList<RecentAddedFoodDto.RecentFoodDto>()

    //ADAPTER
    private var mealAdapter: MealsAdapter? = null
    /**
     * Rebuilt on every non-empty recent-foods result in setRecentFoodData.
     */
    private var recentMealAdapter: RecentMealsAdapter? = null


    /**
     * Handles taps on a food row by opening MealDetail for that food above this fragment.
     */
    private val onClickAdapter = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, childPosition: Int) {
            try {
                //hide keyboard
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                // Reads from the adapter's list, which is mealList, at the tapped position.
                val data = mealAdapter!!.list[position]
                fragment = MealDetail()
                bundle = Bundle()
                bundle!!.putString("type", type)
                // The whole MealsDTO is passed as a Gson JSON string under json_data.
                bundle!!.putString("json_data",Gson().toJson(data))
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.arguments = bundle
                // Registers this fragment as the target with request code 9090. A result sent back
                // lands in onActivityResult, which restores the hidden header.
                fragment!!.setTargetFragment(this@AddMeal, 9090)
                addFragmentWithoutRemove(R.id.container, fragment as Fragment, "MealDetail")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles taps on a recently added food: it hides the recent panel and copies the food's name
     * into the search box.
     */
    private val onClickAdapter2 = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, childPosition: Int) {
            try {

                val ll_recentlyAdded = requireView().findViewById<View>(R.id.ll_recentlyAdded) as LinearLayout
                ll_recentlyAdded!!.visibility = View.GONE
                var data = recentMealList[position]
                var nameFood: String? = data.name
                val etSearch = requireView().findViewById<View>(R.id.etSearch) as EditText
                // setText notifies the SearchTextHandler watcher added in initView. A null name
                // throws here and is caught below.
                etSearch.setText(nameFood!!.trim())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }








    /**
     * Reads the arguments before any view exists. The get-data observer is registered here with
     * the fragment itself as the lifecycle owner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // View model scoped to this fragment.
        getDataViewModel = (ViewModelProviders.of(this).get(GetDataViewModel::class.java))
        // initGetData needs getDataViewModel, which is set on the line above.
        initGetData()
        listener = this
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type")) {
                type = bundle!!.getString("type")!!
            }

            // Without selected_date the meal is recorded under today's date. Without any
            // arguments, type and selectedDate both stay empty.
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_meal, container, false)
    }


    /**
     * Order matters here. appSession and utilities must be set before initView, because
     * getRecentData and the foodListDB result handling read them. mgr must be set before any
     * handler hides the keyboard.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        // Registers the update observer once updateDataViewModel exists.
        initUpdateData()
        // Used by every handler in this fragment that hides the soft keyboard.
        mgr = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "home called")
        initView()
        bundle = arguments

        appSession!!.isShowWelcomeScreen = false


    }

    /**
     * Hides the host's header and tabs while this screen is shown. It runs again from
     * onActivityResult when a screen opened from here reports back.
     */
    private fun initHeader() {
        // Returns early when the fragment is detached; otherwise the host must be a MainActivity,
        // or the casts below throw.
        if (activity == null) return
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }

    /**
     * Resets the view to an empty search, wires the click, text and scroll listeners, and loads
     * the first page of the unsearched food list.
     */
    private fun initView() {

        val ll_recentlyAdded = requireView().findViewById<View>(R.id.ll_recentlyAdded) as LinearLayout
        ll_recentlyAdded!!.visibility = View.GONE

        // The recent panel starts hidden and is shown only if the recent-foods request returns
        // rows.
        getRecentData()
        requireView().findViewById<View>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tvAdd).setOnClickListener(this)

        requireView().findViewById<View>(R.id.ivSearch).setOnClickListener(this)
        requireView().findViewById<View>(R.id.etSearch).setOnClickListener(this)

        var etSearch = requireView().findViewById<View>(R.id.etSearch) as EditText
        etSearch.text.clear()

        // The cannot-find panel is shown only after the search icon is tapped with text in the
        // box.
        val rlCantFind = requireView().findViewById<View>(R.id.rl_cant_find) as RelativeLayout
        rlCantFind.visibility = View.GONE

        val tvAddFoodDatabase = requireView().findViewById<View>(R.id.tvAddFoodDatabase1) as RoundTextView
        tvAddFoodDatabase.setOnClickListener(this)


        // The first progress dialog; later show paths replace it.
        dialogProgress = DialogProgress(activity!!)

        mLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mLinearLayoutManager1 = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        (requireView().findViewById(R.id.rvMeals) as RecyclerView).layoutManager = mLinearLayoutManager
        // Passes mealList itself, so later changes to mealList appear after notifyDataSetChanged.
        mealAdapter = MealsAdapter(activity!!, mealList, "add")
        (requireView().findViewById(R.id.rvMeals) as RecyclerView).adapter = mealAdapter
        mealAdapter!!.setOnClickCallback(onClickAdapter)

        var etSearchText =
            requireView().findViewById<EditText>(R.id.etSearch) as EditText

        // The meal type is formatted into the hint string.
        etSearchText.hint = activity!!.resources.getString(R.string.what_did_you_eat_for, type)

        etSearchText.addTextChangedListener(SearchTextHandler(this))

        //edittext key press listener
        etSearchText.setOnEditorActionListener(EditorActionHandler(this))


        // ----手动加载更多------
        (requireView().findViewById(R.id.rvMeals) as RecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Loads the next page when the last row becomes fully visible. It uses the same source
            // as the current list: a name search when the box has text, otherwise the unsearched
            // food list.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = mLinearLayoutManager!!.itemCount
                if (mLinearLayoutManager!!.findLastCompletelyVisibleItemPosition() == totalItemCount - 1 && bLoadMore) {

                    // Before a first full page has been fetched there cannot be a further page, so
                    // the bottom is reached.
                    if (offset >= limit) {
                        log(javaClass.name, "LAST......................................")

                        var etSearchTextq = requireView().findViewById<EditText>(R.id.etSearch) as EditText
                        if (etSearchTextq.text.trim()
                                .toString().length > 0
                        ) {
                            Log.i("FoodSearchByNameQuery", "FoodSearchByNameQuery")
                            // Searches with the current offset. The rows come back through
                            // postExecute, which calls setData to append them and advance the
                            // offset.
                            FoodSearchByNameQuery(
                                offset,
                                activity!!,
                                listener
                            ).execute(
                                "%" + (requireView().findViewById<EditText>(R.id.etSearch) as EditText).text.trim() + "%"
                            )

                        } else {
                            // With no search text, the next page of all foods is read and filtered
                            // by preferences.
                            foodListDB()
                        }

                        // Cleared right after the load starts, so later scroll events do nothing
                        // until setData decides that another page exists.
                        bLoadMore = false
                    }
                }
            }
        })

        // First page of the unsearched food list. If the table is empty, foodListDB starts a
        // server fetch.
        foodListDB()

    }

    /**
     * Requests the user's recently added foods. The reply reaches the initGetData observer as
     * recent-foods and goes on to setRecentFoodData; errors raised before the request, such as a
     * null user, are only printed.
     */
    private fun getRecentData() {
        try {

            // values is shared with getData, so it is cleared before the token is added.
            values.clear()
            values["token"] = appSession!!.user!!.token
            getDataViewModel!!.fetchData(
                values, appSession!!, utilities!!, "recent-foods"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes clicks by comparing the clicked view with views looked up from the root view.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<View>(R.id.ivBack)) {
            activity!!.onBackPressed()
        } else if (v == requireView().findViewById<View>(R.id.ivSearch)) {


            var etSearchText = requireView().findViewById<EditText>(R.id.etSearch).text


            // This test uses the untrimmed length. Text made only of spaces therefore shows the
            // cannot-find panel, but the trimmed test below runs no search.
            if (etSearchText.length > 0) {
                val rlCantFind = requireView().findViewById<View>(R.id.rl_cant_find) as RelativeLayout
                rlCantFind.visibility = View.VISIBLE
                // The panel reads the search box when it is tapped, not now, so SuggestFood gets
                // whatever text is in the box at that moment.
                requireView().findViewById<View>(R.id.rl_cant_find).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        //hide keyboard
                        mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)

                        val fragment = SuggestFood()
                        val bundle = Bundle()
                        bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                        fragment.arguments = bundle
                        addFragmentWithoutRemove(R.id.container, fragment, "SuggestFood", null)
                    }
                })
            } else {
                val rlCantFind = requireView().findViewById<View>(R.id.rl_cant_find) as RelativeLayout
                rlCantFind.visibility = View.GONE
                // Clearing the listener leaves the hidden panel with no action.
                requireView().findViewById<View>(R.id.rl_cant_find).setOnClickListener(null)
            }



            // Searches with %text% and the current offset; postExecute and setData then replace or
            // extend the list.
            if (requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString().length > 0) {
                FoodSearchByNameQuery(
                    offset,
                    activity!!,
                    listener
                ).execute(
                    "%" + (requireView().findViewById<EditText>(R.id.etSearch) as EditText).text.trim() + "%"
                )

            }


        } else if (v == requireView().findViewById<View>(R.id.tvAddFoodDatabase1)) {
            // A food suggestion needs a name, so an empty or blank box only shows a toast.
            if ((requireView().findViewById<EditText>(R.id.etSearch)).text.trim().length == 0) {
                Toast.makeText(activity!!, "Please enter suggest food name", Toast.LENGTH_SHORT).show()
                return
            }

            //hide keyboard
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
            val fragment = SuggestFood()
            val bundle = Bundle()
            bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
            fragment.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment, "SuggestFood", null)
        } else if (v == requireView().findViewById<View>(R.id.tvAdd)) {
            // Collects the rows ticked in the adapter. If none are ticked, the tap does nothing.
            val list = ArrayList<MealsDTO>()
            for (data in mealAdapter!!.list) {
                val obj = data
                if (obj.isChecked) {
                    list.add(obj)
                }
            }
            log(javaClass.name, "selected list size is " + list.size)
            if (list.isNotEmpty()) {
                addAllSelectedFood(list)
            }
        }
    }

    /**
     * Merges one page of already filtered rows into mealList and updates the not-found panel and
     * the paging state. On the first page (offset 0) the list is replaced; later pages are
     * appended.
     */
    fun setData(result: ArrayList<MealsDTO>) {
        // An empty first page clears the list and shows the not-found panel with the searched
        // text. The paging fields are left unchanged in this case.
        if (result.isEmpty() && offset == 0) {
            mealList.clear()
            (requireView().findViewById(R.id.tvFoodName) as TextView).text = (requireView().findViewById<EditText>(R.id.etSearch)).text.trim().toString()
            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
            mealAdapter!!.notifyDataSetChanged()
        } else {
            if (offset == 0) mealList.clear()
            mealList.addAll(result)
            mealAdapter!!.notifyDataSetChanged()
            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE
            // A full fetched page (at least limit rows before filtering) means more may follow, so
            // the next scroll to the bottom loads from offset + 20. Example: 20 rows at offset 0
            // move offset to 20 and enable load-more. A later page of 7 rows is appended and turns
            // load-more off.
            if (fetchedCount >= limit) {
                bLoadMore = true
                offset += 20
            } else {
                bLoadMore = false
            }
        }
    }

    /**
     * Shows the recently added panel only when the server returned entries. An empty result keeps
     * the panel hidden and leaves recentMealList as it was.
     */
    fun setRecentFoodData(result: List<RecentAddedFoodDto.RecentFoodDto>) {
        if (result.isEmpty()) {
            val ll_recentlyAdded = requireView().findViewById<View>(R.id.ll_recentlyAdded) as LinearLayout
            ll_recentlyAdded!!.visibility = View.GONE
        } else {
            val ll_recentlyAdded = requireView().findViewById<View>(R.id.ll_recentlyAdded) as LinearLayout
            ll_recentlyAdded!!.visibility = View.VISIBLE

            recentMealList.clear()
            recentMealList.addAll(result)
            (requireView().findViewById(R.id.rvMealsRecent) as RecyclerView).layoutManager = mLinearLayoutManager1
            // The adapter gets result itself while recentMealList holds a copy, so positions in
            // the two lists match.
            recentMealAdapter = RecentMealsAdapter(activity!!, result, "add")
            (requireView().findViewById(R.id.rvMealsRecent) as RecyclerView).adapter = recentMealAdapter
            recentMealAdapter!!.setOnClickCallback(onClickAdapter2)
            recentMealAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Reads one page of foods from the database on an IO thread, then converts and filters the
     * rows on the main thread and hands them to setData. An empty search reads
     * getFoodInRange(offset). Text with a space builds an OR of LIKE clauses, one per word, and
     * other text uses a single LIKE on the name. If the first unsearched page comes back empty,
     * getData fetches the food list from the server.
     */
    fun foodListDB(search: String = "") {
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
        var data: ArrayList<MealsDTO> = ArrayList()
        data = ArrayList()
        try {
            // Fetch data from database
            Observable.create<List<DBFood>> { subscribe ->
                if (dbHelper == null) {
                    dbHelper = BaseDB.getInstance(activity!!)
                }
                if (search.isNotEmpty()) {
                    Log.i("DataBaseCheck", "DataBaseCheck")
                    if (search.contains(" ", true)) {
                        // Spaces split the text into words, and each word may match in name or
                        // keywords. Example: "red apple" gives name LIKE ? OR keywords LIKE ? OR
                        // name LIKE ? OR keywords LIKE ?, bound to %red%, %red%, %apple%, %apple%.
                        val arrayKey = search.split(" ")
                        if (arrayKey.size > 1) {
                            arrayKey[0].replace("%", "")
                            var query_like_key = ""
                            val queryArgs = ArrayList<Any>()
                            val maxQ = arrayKey.size
                            for (inndex in 0 until maxQ) {
                                query_like_key += "name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?"
                                // The % signs are stripped from each word, then added back on both
                                // sides, so a word matches anywhere in the column.
                                queryArgs.add("%" + arrayKey[inndex].replace("%", "") + "%")
                                queryArgs.add("%" + arrayKey[inndex].replace("%", "") + "%")
                                if (inndex < arrayKey.size - 1) {
                                    query_like_key += " OR "
                                }
                            }
                            // ORDER BY puts rows whose name contains the whole search string first
                            // (a true LIKE sorts as 1), then shorter names. The page size 20 must
                            // stay equal to limit so setData's "fetchedCount >= limit" test still
                            // means another page may exist.
                            val query =
                                "SELECT * FROM dbFood WHERE $query_like_key ORDER BY name COLLATE NOCASE like ? DESC,length(name) ASC Limit 20 OFFSET " + offset
                            // This last argument binds the ORDER BY placeholder, so it must stay
                            // after all the WHERE arguments.
                            queryArgs.add("%" + search.replace("%", "") + "%")
                            Log.e(javaClass.name, "Query : " + query)
                            // The search values are passed as bound arguments; only offset is
                            // concatenated into the SQL text.
                            val sqLiteQuery = SimpleSQLiteQuery(query, queryArgs.toTypedArray())
                            subscribe.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(sqLiteQuery))
                        }
                    } else {
                        // For a single word, the same pattern binds both the WHERE placeholder and
                        // the ORDER BY placeholder.
                        val query =
                            "SELECT * FROM dbFood WHERE name COLLATE NOCASE like ? ORDER BY name COLLATE NOCASE like ? DESC,length(name) ASC Limit 20 OFFSET " + offset
                        Log.e(javaClass.name, "Query : " + query)
                        val likeSearch = "%" + search.replace("%", "") + "%"
                        val sqLiteQuery = SimpleSQLiteQuery(query, arrayOf<Any>(likeSearch, likeSearch))
                        subscribe.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(sqLiteQuery))
                    }
                } else {
                    val dao = dbHelper!!.foodDAO()
                    // Unsearched page, read through the DAO's getFoodInRange at the current
                    // offset.
                    subscribe.onNext(dao.getFoodInRange(offset))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    Log.e(javaClass.name, "food list load failed", it)
                    if (activity != null) {
                        // RxJava also routes exceptions thrown in the onNext handler below to this
                        // handler. A detached fragment shows nothing.
                        dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops),
                            it.message ?: resources.getString(R.string.network_error)
                        )
                    }
                }, onNext = {
                    log(javaClass.name, "data exist is " + it.size)
                    fetchedCount = it.size
                    if (it.isEmpty() && offset == 0) {
                        // An empty first page is a miss when there is search text. Without search
                        // text, it means the table has no rows yet.
                        if (search.isNotEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
                        } else {
                            // Fetches the full food list from the server; insertFoodData stores it
                            // and calls foodListDB again. setData still runs below with the empty
                            // list, so the not-found panel shows until then.
                            getData()

                        }
                    } else {

                        requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE

                        var foodPreference: String? = null
                        // Only the title of the first diet preference is compared with a food's
                        // dietPreferenceName.
                        if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
                            foodPreference = appSession!!.user!!.foodPreferences.dietPreference[0].title
                        }
                        for (meal in it) {
                            val data1 = MealsDTO()
                            data1.id = meal.id.toInt()
                            data1.fId = meal.foodId
                            data1.name = meal.name
                            data1.image = meal.image
                            data1.keywords = meal.keywords
                            data1.status = meal.status
                            // Units are stored as a JSON array string and parsed back here into
                            // MealsDTO.Unit objects.
                            val unitList = object : TypeToken<java.util.ArrayList<MealsDTO.Unit>>() {

                            }.type
                            data1.units =
                                Gson().fromJson<java.util.ArrayList<MealsDTO.Unit>>(meal.units, unitList)

                            // The preference filter is checked in this order. If the user has no
                            // preferences, every food is kept, and a food with no diet, type or
                            // cuisine name is kept. A food whose diet name equals the user's first
                            // diet title (case ignored) is kept if its type is absent or not an
                            // allergen and its cuisine is absent or preferred. With no diet title,
                            // a food with a non-allergen type passes the same cuisine test; any
                            // other food is kept only if it has no type and passes the cuisine
                            // test.
                            if (appSession!!.user!!.foodPreferences.dietPreference.size == 0 &&
                                appSession!!.user!!.foodPreferences.allergies.size == 0 &&
                                appSession!!.user!!.foodPreferences.preferredCuisine.size == 0
                            ) {
                                data.add(data1)
                            } else if (meal.dietPreferenceName.isEmpty() &&
                                meal.foodTypeName.isEmpty() &&
                                meal.preferredCuisineName.isEmpty()
                            ) {
                                data.add(data1)
                            } else if (!foodPreference.isNullOrEmpty() && meal.dietPreferenceName.equals(
                                    foodPreference,
                                    true
                                )
                            ) {
                                // Example: the user has diet Vegetarian, allergy id 3 and cuisine
                                // id 5. A vegetarian food of type "3" fails checkAllergies and
                                // matches no inner branch, so it is dropped.
                                if (meal.foodTypeName.isEmpty()) {
                                    if (meal.preferredCuisineName.isEmpty()) {
                                        data.add(data1)
                                    } else if (isPreferredCuisine(meal.preferredCuisine)) {
                                        data.add(data1)
                                    }
                                } else if (meal.foodTypeName.isNotEmpty() && !checkAllergies(meal.foodType)) {
                                    if (meal.preferredCuisineName.isEmpty()) {
                                        data.add(data1)
                                    } else if (isPreferredCuisine(meal.preferredCuisine)) {
                                        data.add(data1)
                                    }
                                }
                            } else if (foodPreference.isNullOrEmpty() && meal.foodTypeName.isNotEmpty() && !checkAllergies(
                                    meal.foodType
                                )
                            ) {
                                // Reached only when the user has no diet title.
                                if (meal.preferredCuisineName.isEmpty()) {
                                    data.add(data1)
                                } else if (isPreferredCuisine(meal.preferredCuisine)) {
                                    data.add(data1)
                                }
                            } else if (meal.foodTypeName.isEmpty()) {
                                // Reached when the diet title does not match, or when it is absent
                                // and the food has no type. Example: a Vegan food with no type and
                                // cuisine "5" is still kept for a vegetarian user who prefers
                                // cuisine 5.
                                if (meal.preferredCuisineName.isEmpty()) {
                                    data.add(data1)
                                } else if (isPreferredCuisine(meal.preferredCuisine)) {
                                    data.add(data1)
                                }
                            }
                        }
                        log(javaClass.name, "get all food list size from fetch " + data.size)
                    }
                    setData(data)
                })
        } catch (e: JSONException) {
            // Only errors thrown while building the Observable chain land here; query errors go to
            // onError.
            e.printStackTrace()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing happens before a search; the list changes only when postExecute delivers rows.
     */
    override fun preExecute() {
    }

    /**
     * Receives one page from FoodSearchByNameQuery on the main thread, applies the same preference
     * filter as foodListDB, and passes the kept rows to setData.
     */
    override fun postExecute(list: List<DBFood>?) {
        var data: ArrayList<MealsDTO> = ArrayList()
        data = ArrayList()
        fetchedCount = list?.size ?: 0
        Log.i("Data Size", "Data Size >> " + data.size)
        // An empty first page shows the not-found panel. Unlike foodListDB, no server fetch is
        // started here, even for an unsearched query.
        if (list!!.isEmpty() && offset == 0) {


            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
        } else {

            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE

            var foodPreference: String? = null
            if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
                foodPreference = appSession!!.user!!.foodPreferences.dietPreference[0].title
            }
            for (meal in list) {
                val data1 = MealsDTO()
                // Units come from the JSON array string stored in DBFood.units.
                val unitList = object : TypeToken<java.util.ArrayList<MealsDTO.Unit>>() {

                }.type
                data1.units =
                    Gson().fromJson<java.util.ArrayList<MealsDTO.Unit>>(meal.units, unitList)

                data1.id = meal.id.toInt()
                data1.fId = meal.foodId
                data1.name = meal.name
                data1.image = meal.image
                data1.keywords = meal.keywords
                data1.status = meal.status

                val unitList1 = object : TypeToken<java.util.ArrayList<MealsDTO.Unit>>() {

                }.type
                data1.units =
                    Gson().fromJson<java.util.ArrayList<MealsDTO.Unit>>(meal.units, unitList1)


                // This is the same preference filter, in the same order, as in foodListDB. The two
                // copies must agree, or the search results and the plain list will keep different
                // foods.
                if (appSession!!.user!!.foodPreferences.dietPreference.size == 0 &&
                    appSession!!.user!!.foodPreferences.allergies.size == 0 &&
                    appSession!!.user!!.foodPreferences.preferredCuisine.size == 0
                ) {
                    data.add(data1)
                } else if (meal.dietPreferenceName.isEmpty() &&
                    meal.foodTypeName.isEmpty() &&
                    meal.preferredCuisineName.isEmpty()
                ) {
                    data.add(data1)
                } else if (!foodPreference.isNullOrEmpty() && meal.dietPreferenceName.equals(
                        foodPreference,
                        true
                    )
                ) {
                    if (meal.foodTypeName.isEmpty()) {
                        if (meal.preferredCuisineName.isEmpty()) {
                            data.add(data1)
                        } else if (isPreferredCuisine(meal.preferredCuisine)) {
                            data.add(data1)
                        }
                    } else if (meal.foodTypeName.isNotEmpty() && !checkAllergies(meal.foodType)) {
                        if (meal.preferredCuisineName.isEmpty()) {
                            data.add(data1)
                        } else if (isPreferredCuisine(meal.preferredCuisine)) {
                            data.add(data1)
                        }
                    }
                } else if (foodPreference.isNullOrEmpty() && meal.foodTypeName.isNotEmpty() && !checkAllergies(
                        meal.foodType
                    )
                ) {
                    if (meal.preferredCuisineName.isEmpty()) {
                        data.add(data1)
                    } else if (isPreferredCuisine(meal.preferredCuisine)) {
                        data.add(data1)
                    }
                } else if (meal.foodTypeName.isEmpty()) {
                    if (meal.preferredCuisineName.isEmpty()) {
                        data.add(data1)
                    } else if (isPreferredCuisine(meal.preferredCuisine)) {
                        data.add(data1)
                    }
                }
            }
            log(javaClass.name, "get all food list size from fetch " + data.size)

        }
        // Also runs for an empty first page, where setData clears the list and writes the search
        // text into tvFoodName.
        setData(data)
    }

    /**
     * Left empty. Server errors are shown by the observers in initGetData and initUpdateData
     * instead.
     */
    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

    /**
     * Progress is shown by checkPreGetData, checkPreUpdateData and insertFoodData, not through
     * this hook.
     */
    override fun showProgress() {

    }

    /**
     * Runs a food name search against the database and reports the rows to a
     * FoodSearchByNameQueryListener. It is a nested class that is not inner, so it reaches the
     * fragment only through listener and activity.
     */
    class FoodSearchByNameQuery(offset: Int, activity: Activity, listener: FoodSearchByNameQueryListener?) :
        AsyncTask<String, Void, List<DBFood>?>() {
        var listener: FoodSearchByNameQueryListener? = listener
        var activity: Activity? = activity
        /**
         * Captured when the task is built, so each task queries the page that was current at that
         * time.
         */
        var offset: Int? = offset
        /**
         * Obtained in the constructor, which runs on the thread that creates the task.
         */
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
        val data: ArrayList<MealsDTO> = ArrayList()

        override fun onPreExecute() {
            super.onPreExecute()
            // Calls the listener on the main thread before the background step; listener must not
            // be null.
            listener!!.preExecute()
        }

        /**
         * Starts an RxJava query instead of returning rows. The Observable subscribes on an IO
         * thread and delivers on the main thread, while this method returns null at once. Rows
         * therefore reach the fragment only through listener.postExecute, not through the
         * AsyncTask result.
         */
        override fun doInBackground(vararg params: String): List<DBFood>? {
            try {
                // Fetch data from database
                Observable.create<List<DBFood>> { subscribe ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }
                    if (params[0].isNotEmpty()) {

                        // Callers pass %text%, so a two-word search arrives as "%red apple%" and
                        // splits into "%red" and "apple%". The % signs are stripped from each word
                        // below.
                        if (params[0].contains(" ", true)) {
                            val arrayKey = params[0].split(" ")
                            if (arrayKey.size > 1) {
                                var query_like_key = ""
                                val queryArgs = ArrayList<Any>()
                                // The first clause matches the whole text anywhere in the name.
                                query_like_key += "name" + " COLLATE NOCASE like ?"
                                queryArgs.add("%" + params[0].replace("%", "") + "%")
                                if (arrayKey.isNotEmpty()) {
                                    query_like_key += " OR "
                                }
                                val maxQ = arrayKey.size
                                for (inndex in 0 until maxQ) {
                                    query_like_key += "name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?"
                                    // Unlike foodListDB, each word gets only a trailing %, so its
                                    // clauses match only values that start with the word. Example:
                                    // %red apple% binds %red apple%, red%, red%, apple%, apple%,
                                    // and then %red apple% again for ORDER BY.
                                    queryArgs.add(arrayKey[inndex].replace("%", "") + "%")
                                    queryArgs.add(arrayKey[inndex].replace("%", "") + "%")
                                    if (inndex < arrayKey.size - 1) {
                                        query_like_key += " OR "
                                    }
                                }
                                val query =
                                    "SELECT * FROM dbFood WHERE $query_like_key ORDER BY name COLLATE NOCASE like ? DESC,length(name) ASC Limit 20 OFFSET " + offset
                                // The final argument binds the ORDER BY placeholder and must
                                // follow all the WHERE arguments.
                                queryArgs.add("%" + params[0].replace("%", "") + "%")
                                Log.e(javaClass.name, "Query : " + query)
                                val sqLiteQuery = SimpleSQLiteQuery(query, queryArgs.toTypedArray())
                                subscribe.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(sqLiteQuery))
                            }
                        } else {
                            val query =
                                "SELECT * FROM dbFood WHERE name COLLATE NOCASE like ? ORDER BY name COLLATE NOCASE like ? DESC,length(name) ASC Limit 20 OFFSET " + offset
                            Log.e(javaClass.name, "Query : " + query)
                            // Example: %apple% is stripped to apple and wrapped again as %apple%.
                            val likeSearch = "%" + params[0].replace("%", "") + "%"
                            val sqLiteQuery = SimpleSQLiteQuery(query, arrayOf<Any>(likeSearch, likeSearch))
                            subscribe.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(sqLiteQuery))
                        }
                    } else {
                        val dao = dbHelper!!.foodDAO()
                        // An empty parameter reads the unsearched page at the captured offset.
                        subscribe.onNext(dao.getFoodInRange(offset!!))
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                    }, onNext = {
                        Log.d(javaClass.name, "data exist is " + it.size)
                        if (it != null) {
                            // Runs on the main thread because of observeOn. A failing query calls
                            // the empty onError instead, so postExecute is not called and the list
                            // stays as it was.
                            listener!!.postExecute(it)
                        }
                    })
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Closes the progress dialog after an update reply, whatever its outcome.
     */
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
    }

    /**
     * Observes update replies for the fragment's lifetime. On success it shows the server message
     * and empties the search box; on failure it shows a dialog only for error types -1 and 3. In
     * both cases the dialog is closed last.
     */
    override fun initUpdateData() {
        val observer = object : Observer<LiveDataResult> {
            override fun onChanged(result: LiveDataResult?) {
                if (result == null) return

                if (result.isSuccess) {
                    Toast.makeText(activity!!, result.result!!.message, Toast.LENGTH_LONG).show()
                    val etSearch = requireView().findViewById(R.id.etSearch) as EditText
                    etSearch.setText("")
                } else {
                    var errorMessage = ""
                    // A missing or empty server message falls back to the network error text.
                    if (result.result!!.message != null && result.result!!.message!!.isNotEmpty()) {
                        errorMessage = result.result!!.message!!
                    } else {
                        errorMessage = getResources().getString(R.string.network_error)
                    }
                    when (result.errorType) {
                        -1 -> dialogOK(
                            activity!!,
                            getResources().getString(R.string.whoops),
                            errorMessage
                        )
                        // Type 3 always shows the generic network error and ignores the server
                        // message.
                        3 -> dialogOK(
                            activity!!,
                            getResources().getString(R.string.whoops),
                            getResources().getString(R.string.network_error)
                        )
                    }
                }
                onPostUpdateData(result.requestType)
            }

        }
        updateDataViewModel!!.successData.observe(this, observer)
    }

    /**
     * Replaces any open progress dialog with a new one before an update request.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    /**
     * Returns true when the food type id is one of the user's allergy ids, which means the food is
     * excluded. An empty or non-numeric type (such as "null") counts as no allergen.
     */
    fun checkAllergies(foodType: String): Boolean {
        // Example: with allergy ids 2 and 7, foodType "7" returns true at j = 1. foodType "4"
        // checks both ids and returns false.
        if (foodType!!.isNullOrEmpty()) return false
        if (appSession!!.user!!.foodPreferences.allergies.size > 0) {
            if ((appSession!!.user!!.foodPreferences.allergies.size) - 1 >= 0) {
                for (j in 0..(appSession!!.user!!.foodPreferences.allergies.size) - 1) {
                    if (appSession!!.user!!.foodPreferences.allergies[j].id == foodType.toIntOrNull()) {
                        return true
                    }
                    if (j == (appSession!!.user!!.foodPreferences.allergies.size) - 1) {
                        break
                    }
                }

            }
        }
        return false
    }

    /**
     * No cuisine preferences means every cuisine is accepted. Otherwise the food's cuisine id, a
     * numeric string, must equal one of the preferred ids; a non-numeric one matches none.
     */
    fun isPreferredCuisine(preferredCuisine: String): Boolean {
        // Example: with preferred ids 5 and 9, "9" returns true, and "8" returns false after both
        // ids are checked.
        if (appSession!!.user!!.foodPreferences.preferredCuisine.size > 0) {
            val size = appSession!!.user!!.foodPreferences.preferredCuisine.size
            for (i in 0..size.minus(1)) {
                if (appSession!!.user!!.foodPreferences.preferredCuisine[i].id == preferredCuisine.toIntOrNull()) {
                    return true
                }
            }
            return false
        } else {
            return true
        }

    }

    /**
     * Turns each ticked food into a user-meal row and inserts all the rows on an IO thread. It
     * then starts the server upload and leaves the screen.
     */
    private fun addAllSelectedFood(list: ArrayList<MealsDTO>) {
        var dbUserMeal = ArrayList<DBUserMeal>()
        for (data: MealsDTO in list) {
            var dbUserData: DBUserMeal = DBUserMeal()
            dbUserData.userId = appSession!!.user!!.id.toString()
            dbUserData.fId = data.fId.toString()
            dbUserData.name = data.name
            // Each row gets a new random UUID.
            dbUserData.uuid = UUID.randomUUID().toString()
            // Only the first unit is used. A food without units gets an empty unit and zero
            // nutrients.
            dbUserData.subId = if (data.units.size > 0) data.units[0].id.toString() else ""
            dbUserData.unit = if (data.units.size > 0) data.units[0].unit else ""
            // Nutrients are copied from the first unit unchanged (multiplied by 1) and converted
            // to Double through Float.
            dbUserData.calories =
                if (data.units.size > 0) (1 * data.units[0].calories.toFloat()).toDouble() else 0.0
            dbUserData.protein =
                if (data.units.size > 0) (1 * data.units[0].protein.toFloat()).toDouble() else 0.0
            dbUserData.carbs =
                if (data.units.size > 0) (1 * data.units[0].carbs.toFloat()).toDouble() else 0.0
            dbUserData.fats =
                if (data.units.size > 0) (1 * data.units[0].fats.toFloat()).toDouble() else 0.0
            dbUserData.fiber =
                if (data.units.size > 0) (1 * data.units[0].fiber.toFloat()).toDouble() else 0.0
            // Every row is saved with quantity 100.
            dbUserData.quantity = "100"
            dbUserData.mealType = type
            dbUserData.date = selectedDate
            // The time is the time of saving, while the date comes from selectedDate.
            dbUserData.time = Utilities.getTimeByFormat()
            dbUserMeal.add(dbUserData)
        }
        log(javaClass.name, "db stored list size is " + dbUserMeal.size)

        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
        val userMealObservable = Observable.create<List<Long>> { subscribe ->
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }

            // Inserts the whole list in one DAO call, which emits the list of returned row ids.
            subscribe.onNext(dbHelper!!.userMealsDAO().addAllMeal(dbUserMeal))

        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // A failed insert runs the empty onError, so nothing is uploaded and the screen stays
        // open.
        userMealObservable.subscribeBy(onError = {
        }, onNext = {
            Log.d(javaClass.name, "category added total : " + it.size)
            AddFoodToServer(activity!!).addDataToServer("foods/add/multiple")

            if (requireView().findViewById<RelativeLayout>(R.id.rl_cant_find) != null) {
                // The upload is started only after the local insert has emitted. The panel and the
                // keyboard are then cleared before onBackPressed closes this screen.
                val rlCantFind = requireView().findViewById<View>(R.id.rl_cant_find) as RelativeLayout
                rlCantFind.visibility = View.GONE
                requireView().findViewById<View>(R.id.rl_cant_find).setOnClickListener(null)
            }
            if (requireView().findViewById<EditText>(R.id.etSearch) != null) {
                //hide keyboard
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
            }

            activity!!.onBackPressed()

        })
    }


    /**
     * Hides the cannot-find panel and the keyboard if the view still exists. It then reports
     * RESULT_OK to the target fragment, if there is one, so that fragment can react to this screen
     * closing.
     */
    override fun onDestroy() {
        try {
            // The view may already be null at this point, so it is checked before requireView is
            // used.
            if (view?.findViewById<RelativeLayout>(R.id.rl_cant_find) != null) {
                val rlCantFind = requireView().findViewById<View>(R.id.rl_cant_find) as RelativeLayout
                rlCantFind.visibility = View.GONE
                requireView().findViewById<View>(R.id.rl_cant_find).setOnClickListener(null)
            }
            if (view?.findViewById<EditText>(R.id.etSearch) != null) {
                //hide keyboard
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
            }
            // A target set with request code 0 is not notified.
            if (targetFragment != null && targetRequestCode != 0)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Any report back, whatever its request code, restores the header and tabs hidden by
     * initHeader.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initHeader()
    }


    /**
     * A single observer handles every GetDataViewModel reply. It closes the progress dialog first,
     * then dispatches by requestType: foods replies are stored by insertFoodData, and recent-foods
     * replies go to setRecentFoodData. Failures show a dialog only for error types -1 and 3.
     */
    override fun initGetData() {
        try {
            val observer = object : Observer<LiveDataResult> {
                override fun onChanged(result: LiveDataResult?) {
                    if (result == null) return

                    onPosGetData(result.requestType)

                    if (result.isSuccess) {
                        if (result.requestType == "foods") {
                            val data = result.result!!.data as AllMealDTO

                            // Stores the server list in the database; insertFoodData then reloads
                            // the visible list through foodListDB.
                            insertFoodData(data)

                        } else if (result.requestType == "recent-foods") {
                            var resData = result.result!!.data as RecentAddedFoodDto
                            setRecentFoodData(resData.result as List<RecentAddedFoodDto.RecentFoodDto>)
                        }

                    } else {
                        var errorMessage = ""
                        if (result.result!!.message != null && result.result!!.message!!.isNotEmpty()) {
                            errorMessage = result.result!!.message!!
                        } else {
                            errorMessage = resources.getString(R.string.network_error)
                        }
                        when (result.errorType) {
                            -1 -> dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                errorMessage
                            )
                            3 -> dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                    }
                }

            }
            // Observes with the fragment as the lifecycle owner, so replies stop arriving once the
            // fragment is destroyed.
            getDataViewModel!!.successData.observe(this, observer)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
    }

    /**
     * Fetches the full food list from the server with the user's token. It is called from
     * foodListDB when the unsearched table is empty on the first page.
     */
    override fun getData(vararg data: String) {
        try {
            // Shows the progress dialog, which the observer closes through onPosGetData.
            checkPreGetData("foods")
            values.clear()
            values["token"] = appSession!!.user!!.token
            getDataViewModel!!.fetchData(
                values, appSession!!, utilities!!, "foods"
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun checkPreGetData(requestType: String) {
        // Requests named get-current-plan run without a dialog; any other request replaces the
        // current dialog with a new one.
        if (requestType != "get-current-plan") {
            if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
        }
    }

    /**
     * Serialises a food's units into the JSON array string stored in DBFood.units, which
     * foodListDB and postExecute parse back with Gson. A null list throws, and any exception is
     * rethrown to insertFoodData.
     */
    @Throws(Exception::class)
    private fun convertFoodListToString(unitList: List<MealsDTO.Unit>?): String {
        try {
            val jArray = JSONArray()
            for (model in unitList!!) {
                val foodItem = JSONObject()
                foodItem.put("id", model.id)
                foodItem.put("foods_id", model.foodsId)
                foodItem.put("unit", model.unit)
                foodItem.put("in_grams", model.inGrams)
                foodItem.put("unit_value", model.unitValue)
                foodItem.put("protein", model.protein)
                foodItem.put("carbs", model.carbs)
                foodItem.put("fats", model.fats)
                foodItem.put("fiber", model.fiber)
                foodItem.put("calories", model.calories)
                foodItem.put("energy", model.energy)
                foodItem.put("moisture", model.moisture)
                foodItem.put("minerals", model.minerals)
                foodItem.put("calcium", model.calcium)
                foodItem.put("phosphorous", model.phosphorous)
                foodItem.put("iron", model.iron)
                jArray.put(foodItem)
            }
            return jArray.toString()
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Writes the server's food list into the local database and then reloads the visible list with
     * foodListDB. The toast appears as soon as the reply arrives, before the insert has run.
     */
    private fun insertFoodData(foodData: AllMealDTO) {
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
        Toast.makeText(context, "Food database refreshed successfully", Toast.LENGTH_SHORT).show()
        Log.d(javaClass.name, "food list size : " + foodData.result!!.size)
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
        val dbFoodList: ArrayList<DBFood> = ArrayList()

        for (meal in foodData.result!!) {
            val dbFood = DBFood()
            dbFood.foodId = meal.id.toString()
            dbFood.name = meal.name
            dbFood.image = meal.image
            dbFood.keywords = meal.keywords
            dbFood.status = meal.status
            dbFood.mealType = meal.mealType.toString()
            // Units are stored as one JSON array string.
            dbFood.units = convertFoodListToString(meal.units)
            dbFood.dietPreferenceName =
                meal.dietPreferenceName.toString()
            dbFood.preferredCuisineName =
                meal.preferredCuisineName.toString()
            dbFood.foodTypeName = meal.foodTypeName.toString()
            dbFood.dietPreference =
                meal.dietPreference.toString()
            // Preference ids are stored through toString, and checkAllergies and
            // isPreferredCuisine later parse them with toIntOrNull.
            dbFood.foodType = meal.foodType.toString()
            dbFood.preferredCuisine =
                meal.preferredCuisine.toString()
            dbFoodList.add(dbFood)
        }

        if (dbHelper == null) {
            dbHelper = BaseDB.getInstance(activity!!)
        }

        // An empty reply writes nothing and only closes the dialog. foodListDB is not run again,
        // so the empty list stays on screen.
        if (foodData.result!!.isNotEmpty()) {
            try {
                // Store the fetched foods in the local database
                Observable.create<List<Long>> { subscribe ->
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }
                    // Both subscribeOn and observeOn use IO threads, so onNext runs off the main
                    // thread. foodListDB then delivers its own results back on the main thread.
                    subscribe.onNext(dbHelper!!.foodDAO().addAllFood(dbFoodList))
                }.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(onError = {
                        dialogProgress?.dismiss()
                    }, onNext = {
                        Log.d(javaClass.name, "food added total : " + it.size)
                        foodListDB()
                        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()

                    })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }
}
