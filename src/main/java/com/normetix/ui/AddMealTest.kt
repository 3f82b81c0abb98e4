/*
 * A fragment for adding foods to one meal slot on one date. It lists rows from the local food
 * table, filtered by the session user's diet, allergy and cuisine preferences, and saves the
 * checked rows as user-meal records. Each search-box edit restarts at offset 0 and runs
 * FoodSearchByNameQuery, whose rows come back through postExecute; a blank box uses foodListDB
 * instead, and both end in setData, which replaces or extends the list and moves offset on by a
 * page of 20. When an unsearched first page comes back empty, getData downloads "foods", and
 * insertFoodData writes them to the table and reloads the list. Tapping a row opens MealDetail,
 * and the Add button saves the checked rows, calls AddFoodToServer and goes back.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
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
 * Implements GetDataView and UpdateDataView to receive view-model results, and
 * FoodSearchByNameQueryListener so FoodSearchByNameQuery can hand its rows back through preExecute
 * and postExecute.
 */
class AddMealTest : BaseFragment(), View.OnClickListener, GetDataView, UpdateDataView,
    FoodSearchByNameQueryListener {
    /**
     * Meal type from the "type" argument. It fills the search hint, becomes mealType on saved rows
     * and is passed on to MealDetail.
     */
    private var type = ""
    /**
     * Date for saved rows, from "selected_date" or, when only that key is missing,
     * Utilities.getDateByFormat(). If the fragment has no arguments at all it stays empty.
     */
    private var selectedDate = ""
    /**
     * Backing list of MealsAdapter. setData clears it for a first page (offset 0) and appends to
     * it for later pages.
     */
    private val mealList = ArrayList<MealsDTO>()
    private var mealAdapter: MealsAdapter? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    var mLinearLayoutManager1: LinearLayoutManager? = null
    var dialogProgress: DialogProgress? = null
    /**
     * Page size used by the paging checks. The SQL text and the offset step in setData use the
     * literal 20, so this value and those must change together.
     */
    var limit: Int = 20
    /**
     * Offset of the next page to read. It stays 0 until a page comes back full; setData then adds
     * 20, so after two full pages it is 40. afterTextChanged puts it back to 0.
     */
    private var offset: Int = 0
    /**
     * Row count of the last query before the preference filter dropped any. setData uses it so
     * paging goes on when filtering shrinks a full page, for example 20 rows read but only 6 kept.
     */
    private var rowsRead: Int = 0
    /**
     * Set by setData when another page may exist. The scroll listener clears it as it asks for
     * that page, so a run of scroll events starts only one query per page.
     */
    var bLoadMore: Boolean = false
    /**
     * Set to this fragment in onCreate and given to each FoodSearchByNameQuery, whose onPreExecute
     * and result path dereference it with !!.
     */
    var listener: FoodSearchByNameQueryListener? = null

    private var recentMealAdapter: RecentMealsAdapter? = null
    /**
     * Copy of the last recent-foods result. onClickAdapter2 looks names up in it by adapter
     * position.
     */
    private val recentMealList = ArrayList<RecentAddedFoodDto.RecentFoodDto>()

    override var getDataViewModel: GetDataViewModel? = null
    /**
     * Parameter map for update requests, kept for the UpdateDataView contract.
     */
    override val upValues = HashMap<String, String>()
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Parameter map for fetch requests. getRecentData and getData clear it and put only the
     * session token before each fetch.
     */
    override val values = HashMap<String, String>()

    /**
     * Creates the GetData view model before initGetData, which dereferences it with !!. Its
     * observer is tied to the fragment's lifecycle, not the view's. Arguments are read here, and
     * getString(...)!! throws if a key is present with a null value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        initGetData()
        listener = this
        bundle = arguments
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_meal, container, false)
    }

    /**
     * appSession and utilities are set before initView because initView starts getRecentData, and
     * its first foodListDB result handler reads appSession. initUpdateData needs
     * updateDataViewModel from the line above.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        initUpdateData()
        mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "home called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    /**
     * Hides the host's header and tabs and blanks its title while this screen shows;
     * onActivityResult calls it again. It returns early when the fragment is detached, and the
     * cast throws if the host is not MainActivity.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val activity = activity as MainActivity
        activity.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader("")
    }

    /**
     * Builds the screen. It starts the recent-foods request, wires the clicks, attaches
     * MealsAdapter to mealList and adds the search listeners, then loads the first unsearched page
     * through foodListDB.
     */
    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_recentlyAdded).visibility = View.GONE
        getRecentData()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAdd).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etSearch).setOnClickListener(this)
        // The box is cleared before the TextWatcher below is added, so this clear starts no
        // search.
        requireView().findViewById<EditText>(R.id.etSearch).text.clear()
        requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
        requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1).setOnClickListener(this)
        dialogProgress = DialogProgress(requireActivity())
        mLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mLinearLayoutManager1 = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMeals).layoutManager = mLinearLayoutManager
        mealAdapter = MealsAdapter(requireActivity(), mealList, "add")
        requireView().findViewById<RecyclerView>(R.id.rvMeals).adapter = mealAdapter
        mealAdapter!!.setOnClickCallback(onClickAdapter)
        // The string resource takes the meal type as its format argument, so the hint names the
        // slot being filled.
        requireView().findViewById<EditText>(R.id.etSearch).hint =
            requireActivity().resources.getString(R.string.what_did_you_eat_for, type)

        // Restart the search from the first page whenever the query changes
        requireView().findViewById<EditText>(R.id.etSearch)
            .addTextChangedListener(object : TextWatcher {
                // Each edit resets offset to 0 so setData replaces the list rather than appending.
                // A non-blank term is trimmed and wrapped in % on both sides, so " egg " is sent
                // as "%egg%". A blank box lists the food table through foodListDB instead.
                override fun afterTextChanged(s: Editable?) {
                    offset = 0
                    if (s.toString().trim().isNotEmpty()) {
                        FoodSearchByNameQuery(offset, requireActivity(), listener).execute("%" + s.toString().trim() + "%")
                    } else {
                        foodListDB()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        requireView().findViewById<EditText>(R.id.etSearch)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // The keyboard's search action does the same as tapping ivSearch. Other actions
                // return false so their default handling runs.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onClick(requireView().findViewById<ImageView>(R.id.ivSearch))
                        return true
                    }
                    return false
                }
            })


        requireView().findViewById<RecyclerView>(R.id.rvMeals)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on every scroll step but acts only when the last adapter item is completely
                // visible. The next page follows the same path as the first: a name search when
                // the box holds text, otherwise foodListDB. Example: after a full first page,
                // offset is 20, so reaching the bottom asks for rows from offset 20.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // With an empty list, itemCount is 0 and findLastCompletelyVisibleItemPosition
                    // returns NO_POSITION (-1), so both sides are -1 and the test passes. Only
                    // bLoadMore and offset then hold the request back.
                    val lastPosition = mLinearLayoutManager!!.itemCount
                    if (mLinearLayoutManager!!.findLastCompletelyVisibleItemPosition() == lastPosition - 1) {
                        if (bLoadMore) {
                            // Nothing is asked for before a full raw page was read (offset moved on).
                            if (offset >= limit) {
                                log(javaClass.name, "LAST......................................")
                                val text = requireView().findViewById<EditText>(R.id.etSearch).text
                                if (text.trim().isNotEmpty()) {
                                    Log.i("FoodSearchByNameQuery", "FoodSearchByNameQuery")
                                    FoodSearchByNameQuery(offset, requireActivity(), listener).execute("%" + text.trim() + "%")

                                } else {
                                    foodListDB()
                                }
                                // Cleared so later scroll events wait until setData decides again
                                // whether another page exists.
                                bLoadMore = false
                            }
                        }
                    }
                }
            })
        foodListDB()
    }

    /**
     * Asks the GetData view model for "recent-foods" with the session token. The reply reaches
     * initGetData's observer, which passes the list to setRecentFoodData. A missing session user
     * throws NullPointerException, which is caught and printed.
     */
    private fun getRecentData() {
        try {
            values.clear()
            values["token"] = appSession!!.user!!.token
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "recent-foods")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares v by identity with each view, looking each one up again in the fragment's view. A
     * view that matches none of them does nothing.
     */
    override fun onClick(v: View?) {
        when {
            v === requireView().findViewById<ImageView>(R.id.ivBack) -> requireActivity().onBackPressed()
            v === requireView().findViewById<ImageView>(R.id.ivSearch) -> {
                val searchResult = requireView().findViewById<EditText>(R.id.etSearch).text
                // This check does not trim, so a box holding only spaces shows the cannot-find
                // row. The trimmed check below then starts no search.
                if (searchResult.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.VISIBLE
                    // The listener reads the box when it is tapped, so SuggestFood gets the text
                    // present at that moment, not the text at search time.
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener {
                        mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                        val food = SuggestFood()
                        val bundle = Bundle()
                        bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                        food.arguments = bundle
                        addFragmentWithoutRemove(R.id.container, food, "SuggestFood", null)
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
                }
                val text1 = requireView().findViewById<EditText>(R.id.etSearch).text
                if (text1.trim().isNotEmpty()) {
                    // The search runs at the current offset. Unlike afterTextChanged, this path
                    // does not reset offset first.
                    FoodSearchByNameQuery(offset, requireActivity(), listener).execute("%" + text1.trim() + "%");
                }
            }
            // Opens SuggestFood with the trimmed box text as "foodName". A blank box only shows a
            // toast.
            v === requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1) -> {
                val foodNameSuggest = requireView().findViewById<EditText>(R.id.etSearch).text
                if (foodNameSuggest.trim().isEmpty()) {
                    Toast.makeText(requireActivity(), "Please enter suggest food name", Toast.LENGTH_SHORT).show()
                    return
                }
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                val food = SuggestFood()
                val bundle = Bundle()
                bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                food.arguments = bundle
                addFragmentWithoutRemove(R.id.container, food, "SuggestFood", null)
            }
            // Collects the rows the adapter marks as checked. With none checked, nothing happens
            // and the screen stays open.
            v === requireView().findViewById<TextView>(R.id.tvAdd) -> {
                val list = ArrayList<MealsDTO>()
                for (item in mealAdapter!!.list) {
                    val dto = item
                    if (dto.isChecked) {
                        list.add(dto)
                    }
                }
                log(javaClass.name, "selected list size is " + list.size)
                if (list.isNotEmpty()) {
                    addAllSelectedFood(list)
                }
            }
        }
    }

    /**
     * Opens MealDetail for the tapped row, passing the row serialized by Gson as "json_data" plus
     * type and selected_date. This fragment becomes its target with request code 9090. Exceptions,
     * such as a position outside the adapter list, are caught and printed.
     */
    private val onClickAdapter = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, action: Int) {
            try {
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                val dto = mealAdapter!!.list[position]
                fragment = MealDetail()
                bundle = Bundle()
                bundle!!.putString("type", type)
                bundle!!.putString("json_data", Gson().toJson(dto))
                bundle!!.putString("selected_date", selectedDate)
                fragment!!.arguments = bundle
                fragment!!.setTargetFragment(this@AddMealTest, 9090)

                addFragmentWithoutRemove(R.id.container, fragment!!, "MealDetail")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows one filtered page. Example: a first search reads 20 rows and keeps 14. Since offset is
     * 0, the list is replaced by those 14, bLoadMore becomes true and offset becomes 20. Scrolling
     * to the end then reads from offset 20. If 9 rows come back, they are appended and bLoadMore
     * turns false.
     */
    fun setData(result: ArrayList<MealsDTO>) {
        // An empty first page clears the list, copies the search text into tvFoodName and shows
        // llNotFound. It returns before the paging check, so bLoadMore keeps whatever value it
        // had. An empty later page falls through and only hides llNotFound.
        if (result.isEmpty()) {
            if (offset == 0) {
                mealList.clear()
                requireView().findViewById<TextView>(R.id.tvFoodName).text = requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString()
                requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
                mealAdapter!!.notifyDataSetChanged()
                return
            }
        }
        if (offset == 0) {
            mealList.clear()
        }
        mealList.addAll(result)
        mealAdapter!!.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE
        // Either test is enough. result.size counts rows kept after filtering and rowsRead counts
        // rows read. So 20 read with 7 kept still pages on, while 12 read with 12 kept stops.
        if (result.size >= limit || rowsRead >= limit) {
            bLoadMore = true
            offset += 20
        } else {
            bLoadMore = false
        }
    }

    /**
     * An empty result hides the recent section. Otherwise it refills recentMealList and attaches a
     * new RecentMealsAdapter with the second layout manager, since one LayoutManager cannot serve
     * two RecyclerViews.
     */
    fun setRecentFoodData(result: List<RecentAddedFoodDto.RecentFoodDto>) {
        if (result.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_recentlyAdded).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_recentlyAdded).visibility = View.VISIBLE
            recentMealList.clear()
            recentMealList.addAll(result)
            requireView().findViewById<RecyclerView>(R.id.rvMealsRecent).layoutManager = mLinearLayoutManager1
            // The adapter gets result, while clicks are resolved through recentMealList. Both hold
            // the same items after the copy above.
            recentMealAdapter = RecentMealsAdapter(requireActivity(), result, "add")
            requireView().findViewById<RecyclerView>(R.id.rvMealsRecent).adapter = recentMealAdapter
            recentMealAdapter!!.setOnClickCallback(onClickAdapter2)
            recentMealAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Hides the recent section and copies the tapped name into the search box. setText fires the
     * TextWatcher, which resets offset and runs the name search. A null name throws at the !! and
     * is caught.
     */
    private val onClickAdapter2 = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, action: Int) {
            try {
                requireView().findViewById<LinearLayout>(R.id.ll_recentlyAdded).visibility = View.GONE
                val name = recentMealList[position].name
                requireView().findViewById<EditText>(R.id.etSearch).setText(name!!.trim())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs one name search for one page. Declared as a nested class, it holds the activity and
     * listener but no reference to the fragment. onPreExecute and the result path require a
     * non-null listener.
     */
    class FoodSearchByNameQuery(offset: Int, activity: Activity, var listener: FoodSearchByNameQueryListener?) : AsyncTask<String, Void, List<DBFood>>() {
        var activity: Activity? = activity
        var offset: Int? = null
        val data = ArrayList<MealsDTO>()
        /**
         * Taken once at construction. The query block fetches it again only when it is null.
         */
        var dbHelper = BaseDB.getInstance(activity)

        init {
            this.offset = offset
        }

        override fun onPreExecute() {
            super.onPreExecute()
            listener!!.preExecute()
        }

        /**
         * Only builds an RxJava chain that queries on Schedulers.io() and delivers on the main
         * thread, then returns null at once. So onPostExecute gets nothing, and the rows reach the
         * fragment only through listener.postExecute. Errors in the chain are printed and deliver
         * nothing.
         */
        override fun doInBackground(vararg params: String?): List<DBFood>? {
            try {
                (Observable.create<List<DBFood>> { subscriber ->
                    if (dbHelper == null) dbHelper =
                        BaseDB.getInstance(activity!!)
                    if (params[0]!!.isNotEmpty()) {
                        // A term with an inner space is searched word by word. A single word goes
                        // to getFoodByName. params[0] always carries the % wrappers from the
                        // callers here, so it is never empty in practice.
                        if (params[0]!!.contains(" ", true)) {
                            val arrayRawString = params[0]!!.split(" ")
                            if (arrayRawString.size > 1) {
                                val builder = StringBuilder()
                                val args = ArrayList<Any>()
                                builder.append("name COLLATE NOCASE like ?")
                                // The first condition is a prefix match on the whole phrase, with
                                // any % removed.
                                args.add(params[0]!!.replace("%", "") + "%")
                                if (arrayRawString.isNotEmpty()) {
                                    builder.append(" OR ")
                                }
                                // Example: "%brown rice%" splits into "%brown" and "rice%". The
                                // WHERE becomes name like "brown rice%" OR name/keywords like
                                // "brown%" OR name/keywords like "rice%". Two spaces in a row give
                                // an empty word, whose pattern "%" matches every non-null name.
                                for (index in arrayRawString.indices step 1) {
                                    builder.append("name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?")
                                    args.add(arrayRawString[index].replace("%", "") + "%")
                                    args.add(arrayRawString[index].replace("%", "") + "%")
                                    if (index < arrayRawString.size - 1) {
                                        builder.append(" OR ")
                                    }
                                }

                                val query = StringBuilder()
                                query.append("SELECT * FROM dbFood WHERE $builder ")
                                // The ORDER BY argument is the original term plus %, here "%brown
                                // rice%%". Names containing the whole phrase evaluate to 1 and
                                // sort first under DESC. The page is then cut by Limit 20 and this
                                // task's offset.
                                query.append(" ORDER BY name COLLATE NOCASE like ? DESC Limit 20 OFFSET $offset")
                                args.add(params[0]!! + "%")
                                Log.e(this.javaClass.name, "Query : $query")
                                val simpleQuery = SimpleSQLiteQuery(query.toString(), args.toTypedArray())
                                subscriber.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(simpleQuery))
                            }
                        } else {
                            // Dropping the first character turns "%egg%" into "egg%" for orderBY,
                            // and removing every % gives "egg" for search. How getFoodByName uses
                            // the two is up to the DAO.
                            val orderBY = params[0]!!.substring(1, params[0]!!.length)
                            val search = params[0]!!.replace("%", "")
                            Log.i("orderBYorderBY", "Search" + params[0] + " orderBY  " + orderBY)
                            subscriber.onNext(dbHelper!!.foodDAO().getFoodByName(orderBY, search, offset!!))
                        }
                    } else {
                        // An empty term reads a plain page of the table at this offset.
                        subscriber.onNext(dbHelper!!.foodDAO().getFoodInRange(offset!!))
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribeBy(
                            onError = { it.printStackTrace() },
                            onNext = {
                                Log.d(this.javaClass.name, "data exist is " + it.size)
                                if (it != null) {
                                    listener!!.postExecute(it)
                                }
                            }
                        )
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Receives one raw page on the main thread; result!! throws if it is null. It turns the rows
     * into MealsDTO, filters them by the user's preferences and hands the kept rows to setData,
     * with the raw count saved in rowsRead.
     */
    override fun postExecute(result: List<DBFood>?) {
        val dataFood = ArrayList<MealsDTO>()
        Log.i("Data Size", "Data Size >> " + dataFood.size)
        // An empty first page shows llNotFound here. setData below then shows it again with the
        // search text in tvFoodName.
        if (result!!.isEmpty() && offset == 0) {
            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE
            var preference: String? = null
            // Only the title of the first diet preference takes part in the filter; any further
            // diet preferences are ignored.
            if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
                preference = appSession!!.user!!.foodPreferences.dietPreference[0].title
            }

            for (dbfood: DBFood in result) {
                val food = MealsDTO()
                // The units JSON is parsed first so that the first unit's calories can be tested
                // before the other fields are copied.
                food.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(dbfood.units, object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type)
                // Rows whose first unit has calories equal to the exact string "0.00" are left
                // out. The check compares text, so "0" or "0.0" still pass. A row with no units is
                // kept.
                if (food.units.firstOrNull()?.calories != "0.00") {
                    food.id = dbfood.id.toInt()
                    food.fId = dbfood.foodId
                    food.name = dbfood.name
                    food.image = dbfood.image
                    food.keywords = dbfood.keywords
                    food.status = dbfood.status
                    food.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(dbfood.units, object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type)
                    // A user with no diet preference, no allergy and no preferred cuisine sees
                    // every row that reached here. Otherwise the checks below decide.
                    if (appSession!!.user!!.foodPreferences.dietPreference.size == 0 && appSession!!.user!!.foodPreferences.allergies.size == 0 && appSession!!.user!!.foodPreferences.preferredCuisine.size == 0) {
                        dataFood.add(food)
                    } else {

                        // A food with no diet, type or cuisine name passes for every user.
                        if (dbfood.dietPreferenceName.isEmpty() && dbfood.foodTypeName.isEmpty() && dbfood.preferredCuisineName.isEmpty()) {
                            dataFood.add(food)
                        } else {
                            // A food whose diet name equals the user's first diet title, ignoring
                            // case, is kept when it has no type name or its type is not an
                            // allergy. With no user diet title, a food with a type name is kept if
                            // that type is not an allergy. Otherwise it is kept only with no type
                            // name, whatever its diet name. Each kept case also needs a blank
                            // cuisine or isPreferredCuisine. Example: title "Vegan", food "vegan",
                            // foodType "3", allergy id 3 means the row is dropped.
                            if (!preference.isNullOrEmpty() && dbfood.dietPreferenceName.equals(preference, true)) {
                                if (dbfood.foodTypeName.isEmpty()) {
                                    if (dbfood.preferredCuisineName.isEmpty()) {
                                        dataFood.add(food)
                                    } else {
                                        if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                            dataFood.add(food)
                                        }
                                    }
                                } else {
                                    if (dbfood.foodTypeName.isNotEmpty() && !checkAllergies(dbfood.foodType)) {
                                        if (dbfood.preferredCuisineName.isEmpty()) {
                                            dataFood.add(food)
                                        } else {
                                            if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                                dataFood.add(food)
                                            }
                                        }
                                    }
                                }
                            } else if (preference.isNullOrEmpty() && (dbfood.foodTypeName.isNotEmpty() && !checkAllergies(dbfood.foodType))) {
                                if (dbfood.preferredCuisineName.isEmpty()) {
                                    dataFood.add(food)
                                } else {
                                    if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                        dataFood.add(food)
                                    }
                                }
                            } else if (dbfood.foodTypeName.isEmpty()) {
                                if (dbfood.preferredCuisineName.isEmpty()) {
                                    dataFood.add(food)
                                } else {
                                    if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                        dataFood.add(food)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            log(javaClass.name, "get all food list size from fetch " + dataFood.size)
        }
        // Set before setData, which reads it in its paging test.
        rowsRead = result.size
        setData(dataFood)
    }

    /**
     * Reads one page from the local food table, filters it like postExecute and passes it to
     * setData. Unlike postExecute, it keeps rows whose first unit shows "0.00" calories. The query
     * runs on an io thread and the result is handled on the main thread.
     */
    fun foodListDB(search: String = "") {
        try {
            var dbHelper = BaseDB.getInstance(requireActivity())
            var data = ArrayList<MealsDTO>();
            Observable.create<List<DBFood>> { subscriber ->
                if (dbHelper == null)
                    dbHelper = BaseDB.getInstance(requireActivity())
                // Every call in this class passes no argument. So search is empty and these calls
                // take the last branch, getFoodInRange(offset).
                if (search.isNotEmpty()) {
                    Log.i("DataBaseCheck", "DataBaseCheck")
                    if (search.contains(" ", true)) {
                        val arrayRawString = search.split(" ")
                        if (arrayRawString.size > 1) {
                            val firstWord = arrayRawString[0].replace("%", "")
                            var builder = StringBuilder()
                            val args = ArrayList<Any>()
                            // Each word matches as a prefix of name or keywords. Unlike
                            // FoodSearchByNameQuery, there is no whole-phrase condition and no
                            // ORDER BY, so rows come back in the table's own order.
                            for (index in arrayRawString.indices step 1) {
                                builder.append("name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?")
                                args.add(arrayRawString[index].replace("%", "") + "%")
                                args.add(arrayRawString[index].replace("%", "") + "%")
                                if (index < arrayRawString.size - 1) {
                                    builder.append(" OR ")
                                }
                            }

                            val query = "SELECT * FROM dbFood WHERE $builder Limit 20 OFFSET $offset"
                            Log.e(this.javaClass.name, "Query : $query")
                            val simpleQuery = SimpleSQLiteQuery(query, args.toTypedArray())
                            subscriber.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(simpleQuery))
                        }
                    } else {
                        // Here search is passed first and orderBY second, the reverse of the
                        // argument order in FoodSearchByNameQuery's call.
                        val orderBY = search.substring(1, search.length)
                        Log.i("orderBYorderBY", "Search" + search + " orderBY  " + orderBY)
                        subscriber.onNext(dbHelper!!.foodDAO().getFoodByName(search, orderBY, offset))
                    }
                } else {
                    subscriber.onNext(dbHelper!!.foodDAO().getFoodInRange(offset))
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { it.printStackTrace() },
                    onNext = {
                        log(javaClass.name, "data exist is " + it.size)

                        if (it.isEmpty() && offset == 0) {
                            // An empty first page with no search means the local food table holds
                            // nothing, so getData downloads it. insertFoodData then calls
                            // foodListDB again. setData below still runs with the empty list and
                            // shows llNotFound meanwhile.
                            if (search.isNotEmpty()) {
                                requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
                            } else {
                                getData()
                            }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE
                            var preference: String? = null
                            if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
                                preference = appSession!!.user!!.foodPreferences.dietPreference[0].title
                            }

                            // Same mapping and preference filter as postExecute, without the
                            // zero-calorie check.
                            for (dbfood: DBFood in it) {
                                val food = MealsDTO()
                                food.id = dbfood.id.toInt()
                                food.fId = dbfood.foodId
                                food.name = dbfood.name
                                food.image = dbfood.image
                                food.keywords = dbfood.keywords
                                food.status = dbfood.status
                                food.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(dbfood.units, object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type)

                                // Both result handlers run this preference filter, so a change to
                                // one usually belongs in the other too.
                                if (appSession!!.user!!.foodPreferences.dietPreference.size == 0 && appSession!!.user!!.foodPreferences.allergies.size == 0 && appSession!!.user!!.foodPreferences.preferredCuisine.size == 0) {
                                    data.add(food)
                                } else {

                                    if (dbfood.dietPreferenceName.isEmpty() && dbfood.foodTypeName.isEmpty() && dbfood.preferredCuisineName.isEmpty()) {
                                        data.add(food)
                                    } else {
                                        if (!preference.isNullOrEmpty() && dbfood.dietPreferenceName.equals(preference, true)) {
                                            if (dbfood.foodTypeName.isEmpty()) {
                                                if (dbfood.preferredCuisineName.isEmpty()) {
                                                    data.add(food)
                                                } else {
                                                    if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                                        data.add(food)
                                                    }
                                                }
                                            } else {
                                                if (dbfood.foodTypeName.isNotEmpty() && !checkAllergies(dbfood.foodType)) {
                                                    if (dbfood.preferredCuisineName.isEmpty()) {
                                                        data.add(food)
                                                    } else {
                                                        if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                                            data.add(food)
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (preference.isNullOrEmpty() && (dbfood.foodTypeName.isNotEmpty() && !checkAllergies(dbfood.foodType))) {
                                            if (dbfood.preferredCuisineName.isEmpty()) {
                                                data.add(food)
                                            } else {
                                                if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                                    data.add(food)
                                                }
                                            }
                                        } else if (dbfood.foodTypeName.isEmpty()) {
                                            if (dbfood.preferredCuisineName.isEmpty()) {
                                                data.add(food)
                                            } else {
                                                if (isPreferredCuisine(dbfood.preferredCuisine)) {
                                                    data.add(food)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            log(javaClass.name, "get all food list size from fetch " + data.size)
                        }
                        rowsRead = it.size
                        setData(data)
                    }
                )
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * True when the numeric food type id equals the id of one of the user's allergies. An empty
     * type is never an allergy, nor is a non-numeric one such as "null".
     */
    fun checkAllergies(foodType: String): Boolean {
        if (foodType.isEmpty()) {
            return false
        }
        if (appSession!!.user!!.foodPreferences.allergies.size > 0) {
            for (index in 0..appSession!!.user!!.foodPreferences.allergies.size - 1 step 1) {
                // Example: allergy ids 4 and 9 with foodType "9" return true on the second pass.
                if (appSession!!.user!!.foodPreferences.allergies[index].id == foodType.toIntOrNull())
                    return true
            }
        } else {
            return false
        }
        return false
    }

    /**
     * True when the user has no cuisine preferences, or one of them has this numeric id.
     * A non-numeric id matches no preference.
     */
    fun isPreferredCuisine(preferredCuisine: String): Boolean {
        if (appSession!!.user!!.foodPreferences.preferredCuisine.size > 0) {
            for (index in 0..appSession!!.user!!.foodPreferences.preferredCuisine.size - 1 step 1) {
                // Example: preferred cuisine ids 2 and 5 with "5" match; "7" runs through both and
                // returns false.
                if (appSession!!.user!!.foodPreferences.preferredCuisine[index].id == preferredCuisine.toIntOrNull())
                    return true
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Turns each checked row into a user-meal record for this meal type and date, each with a
     * fresh UUID and the current time. It inserts them all on an io thread, then uploads and
     * leaves the screen.
     */
    private fun addAllSelectedFood(list: ArrayList<MealsDTO>) {
        val dbMealList = ArrayList<DBUserMeal>()

        for (meal: MealsDTO in list) {
            val entity = DBUserMeal()
            entity.userId = appSession!!.user!!.id.toString()
            entity.fId = meal.fId.toString()
            entity.name = meal.name
            entity.uuid = UUID.randomUUID().toString()
            // A row with no units is saved with empty sub id and unit and zero nutrients.
            // Otherwise the first unit's values are used.
            entity.subId = if (meal.units.size > 0) meal.units[0].id.toString() else ""
            entity.unit = if (meal.units.size > 0) meal.units[0].unit else ""
            // Each nutrient text must parse as a number; toFloat throws NumberFormatException
            // otherwise, and this loop has no try. Passing through Float keeps about seven
            // significant digits, so "0.1" is stored as 0.10000000149011612.
            entity.calories = if (meal.units.size > 0) meal.units[0].calories.toFloat().toDouble() else 0.0
            entity.protein = if (meal.units.size > 0) meal.units[0].protein.toFloat().toDouble() else 0.0
            entity.carbs = if (meal.units.size > 0) meal.units[0].carbs.toFloat().toDouble() else 0.0
            entity.fats = if (meal.units.size > 0) meal.units[0].fats.toFloat().toDouble() else 0.0
            entity.fiber = if (meal.units.size > 0) meal.units[0].fiber.toFloat().toDouble() else 0.0
            // Every saved row gets quantity "100", whatever unit it uses.
            entity.quantity = "100"
            entity.mealType = type
            entity.date = selectedDate
            entity.time = Utilities.getTimeByFormat()
            dbMealList.add(entity)
        }
        log(javaClass.name, "db stored list size is " + dbMealList.size)

        var dbHelper = BaseDB.getInstance(requireActivity())
        (Observable.create<List<Long>> { subscriber ->
            if (dbHelper == null)
                dbHelper = BaseDB.getInstance(requireActivity())
            // addAllMeal runs on an io thread. Only after it emits does the main-thread handler
            // start AddFoodToServer with "foods/add/multiple", hide the cannot-find row and
            // keyboard, and go back. On a database error the error is printed and the screen stays
            // open.
            subscriber.onNext(dbHelper!!.userMealsDAO().addAllMeal(dbMealList))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()))
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    Log.d(this.javaClass.name, "category added total : " + it.size)
                    AddFoodToServer(requireActivity()).addDataToServer("foods/add/multiple")
                    if (requireView().findViewById<RelativeLayout>(R.id.rl_cant_find) != null) {
                        requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
                    }
                    if (requireView().findViewById<EditText>(R.id.etSearch) != null) {
                        mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                    }
                    requireActivity().onBackPressed()
                }
            )
    }

    /**
     * A success shows the server message in a toast and clears the search box. Through the
     * TextWatcher, that reloads the unsearched list at offset 0. Either way, onPostUpdateData then
     * closes the progress dialog.
     */
    override fun initUpdateData() {
        updateDataViewModel!!.successData.observe(this,
            Observer { modelService ->
                if (modelService == null)
                    return@Observer

                if (modelService.isSuccess) {
                    Toast.makeText(requireActivity(), modelService.result.message, Toast.LENGTH_LONG).show()
                    requireView().findViewById<EditText>(R.id.etSearch).setText("")
                } else {
                    // errorType -1 shows the server text, or network_error when that text is null
                    // or empty. errorType 3 always shows network_error. Any other code shows no
                    // dialog.
                    val strErrorMsg: String = if (modelService.result.message != null && modelService.result.message.isNotEmpty()) modelService.result.message else resources.getString(R.string.network_error)
                    when (modelService.errorType) {
                        -1 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), strErrorMsg)
                        3 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                    }
                }
                onPostUpdateData(modelService.requestType)
            }
        )
    }

    /**
     * Closes any progress dialog that is showing and shows a new one, so only one is tracked at a
     * time.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    /**
     * Hides the cannot-find row and the keyboard; the view?. checks skip these steps when there is
     * no view. Exceptions are caught, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (view?.findViewById<RelativeLayout>(R.id.rl_cant_find) != null) {
                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
            }
            if (view?.findViewById<EditText>(R.id.etSearch) != null) {
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
            }
            // If this fragment was given a target and a non-zero request code, the target's
            // onActivityResult is called with RESULT_OK and an empty Intent when this fragment is
            // destroyed.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Any call, whatever its codes, re-runs initHeader. This class makes itself MealDetail's
     * target with code 9090.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initHeader()
    }

    /**
     * For each result it first dismisses the progress dialog, then routes by requestType. On
     * success, "foods" goes to insertFoodData and "recent-foods" to setRecentFoodData, and other
     * types are ignored. On failure it shows a dialog only for errorType -1 and 3.
     */
    override fun initGetData() {
        try {
            getDataViewModel!!.successData.observe(this,
                Observer { modelService ->
                    if (modelService == null) {
                        return@Observer
                    }
                    // The dialog is closed before the data is handled. insertFoodData then opens
                    // its own dialog for the database write.
                    onPosGetData(modelService.requestType)
                    if (modelService.isSuccess) {
                        if (modelService.requestType.equals("foods")) {
                            insertFoodData(modelService.result.data as AllMealDTO)
                        } else if (modelService.requestType.equals("recent-foods")) {
                            val recentFoodData = modelService.result.data as RecentAddedFoodDto
                            setRecentFoodData(recentFoodData.result as List<RecentAddedFoodDto.RecentFoodDto>)
                        }
                    } else {
                        val strErrorMsg: String = if (modelService.result.message != null && modelService.result.message.isNotEmpty()) modelService.result.message else resources.getString(R.string.network_error)
                        when (modelService.errorType) {
                            -1 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), strErrorMsg)
                            3 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                        }
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Downloads the full food list. It shows the progress dialog, sends the session token as the
     * only parameter and asks for "foods". foodListDB calls it when an unsearched first page is
     * empty. The vararg data is not read.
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
     * Serializes units into the JSON array text stored in DBFood.units. postExecute and foodListDB
     * read it back with Gson into MealsDTO.Unit, so these keys must be the names Gson maps to
     * those fields, or those values come back unset. An empty list gives "[]".
     */
    private fun convertFoodListToString(list: List<MealsDTO.Unit>): String {
        val jsonArray = JSONArray()
        for (toEntity: MealsDTO.Unit in list) {
            val jb = JSONObject()
            jb.put("id", toEntity.id)
            jb.put("foods_id", toEntity.foodsId)
            jb.put("unit", toEntity.unit)
            jb.put("in_grams", toEntity.inGrams)
            jb.put("unit_value", toEntity.unitValue)
            jb.put("protein", toEntity.protein)
            jb.put("carbs", toEntity.carbs)
            jb.put("fats", toEntity.fats)
            jb.put("fiber", toEntity.fiber)
            jb.put("calories", toEntity.calories)
            jb.put("energy", toEntity.energy)
            jb.put("moisture", toEntity.moisture)
            jb.put("minerals", toEntity.minerals)
            jb.put("calcium", toEntity.calcium)
            jb.put("phosphorous", toEntity.phosphorous)
            jb.put("iron", toEntity.iron)

            jsonArray.put(jb)
        }
        return jsonArray.toString()
    }

    /**
     * Maps each downloaded MealsDTO into a DBFood, writes them all with addAllFood on an io
     * thread, then calls foodListDB to show the first page. A progress dialog covers the write. It
     * is dismissed on success, on error, and at once when the list is empty.
     */
    private fun insertFoodData(foodData: AllMealDTO) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress?.show()
        // The toast is shown before the write starts, so it appears even if addAllFood later
        // fails.
        Toast.makeText(requireContext(), "Food database refreshed successfully", Toast.LENGTH_SHORT).show()
        Log.d(this.javaClass.name, "food list size : " + foodData.result!!.size)
        var dbHelper = BaseDB.getInstance(requireActivity())
        val listDbFood = ArrayList<DBFood>()
        for (meal: MealsDTO in foodData.result) {
            val toEntity = DBFood()
            // String templates turn a null source field into the text "null", which is not empty.
            // Such a row does not count as untagged in the preference filter, and its numeric id
            // matches no allergy or cuisine.
            toEntity.foodId = "${meal.id}"
            toEntity.name = meal.name
            toEntity.image = meal.image
            toEntity.keywords = meal.keywords
            toEntity.status = meal.status
            toEntity.mealType = "${meal.mealType}"
            toEntity.units = convertFoodListToString(meal.units)
            toEntity.dietPreferenceName = "${meal.dietPreferenceName}"
            toEntity.preferredCuisineName = "${meal.preferredCuisineName}"
            toEntity.foodTypeName = "${meal.foodTypeName}"

            toEntity.dietPreference = "${meal.dietPreference}"
            toEntity.foodType = "${meal.foodType}"
            toEntity.preferredCuisine = "${meal.preferredCuisine}"

            listDbFood.add(toEntity)
        }
        if (dbHelper == null)
            dbHelper = BaseDB.getInstance(requireActivity())
        try {
            // An empty download writes nothing and only closes the dialog. The list is not
            // reloaded.
            if (foodData.result.isNotEmpty()) {
                (Observable.create<List<Long>> { subscriber ->
                    if (dbHelper == null)
                        dbHelper = BaseDB.getInstance(requireActivity())
                    // observeOn(Schedulers.io()) means the onNext below runs on an io thread, not
                    // the main thread. foodListDB then schedules its own query and delivers its
                    // list on the main thread.
                    subscriber.onNext(dbHelper!!.foodDAO().addAllFood(listDbFood))
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()))
                    .subscribeBy(
                        onError = { it.printStackTrace(); dialogProgress?.dismiss() },
                        onNext = {
                            Log.d(this.javaClass.name, "food added total : " + it.size)
                            foodListDB()
                            if (dialogProgress != null && dialogProgress!!.isShowing) {
                                dialogProgress!!.dismiss()
                            }
                        }
                    )
            } else if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Closes any showing dialog and shows a fresh one for every request type except
     * "get-current-plan".
     */
    override fun checkPreGetData(requestType: String) {
        if (requestType != "get-current-plan") {
            if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
            dialogProgress = DialogProgress(requireActivity())
            dialogProgress?.show()
        }
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    /**
     * Left empty, so FoodSearchByNameQuery's onPreExecute has no visible effect here; no progress
     * is shown during a name search.
     */
    override fun preExecute() {

    }

    override fun showProgress() {

    }

    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

}
