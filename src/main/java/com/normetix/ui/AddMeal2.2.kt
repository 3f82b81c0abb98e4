/*
 * Lets the user pick foods for one meal type and date from the local food table and save them as
 * user meals. Pages of foods are read through Room queries on RxJava io threads. Each page is
 * filtered on the main thread against the session user's diet preference, allergies and preferred
 * cuisines, then appended by setData, which also moves the shared offset forward and sets
 * bLoadMore for the scroll listener's next request. Searches run through the nested
 * FoodSearchByNameQuery, which reports back through the FoodSearchByNameQueryListener methods
 * implemented here. When the unsearched first page is empty, the whole food list is fetched from
 * the server through GetDataViewModel, stored, and read again. Tapping Add saves every ticked food
 * as a DBUserMeal, starts an upload and closes the screen.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.MealsAdapter
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.FoodSearchByNameQueryListener
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.AllMealDTO
import com.normetix.util.dto.MealsDTO

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the view for both view models and as the listener for the nested search task. Request
 * progress, server results and search rows therefore all land in methods of this fragment, and
 * those methods read and write the shared offset, bLoadMore and mealList.
 */
class AddMeal2 : BaseFragment(), View.OnClickListener, GetDataView,
        UpdateDataView, FoodSearchByNameQueryListener {

    /**
     * Meal type taken from the "type" argument. It fills the search hint, is passed to MealDetail
     * and becomes the mealType of each saved DBUserMeal. It stays empty when the argument is
     * missing.
     */
    private var type: String = ""
    /**
     * Date the chosen meals are filed under: the "selected_date" argument, or
     * Utilities.getDateByFormat() when the bundle lacks that key. If there are no arguments at
     * all, it stays empty.
     */
    private var selectedDate: String = ""

    /**
     * Rows shown by the list. It is passed to MealsAdapter in initView and changed only by
     * setData, which clears it for a first page and appends later pages before notifying the
     * adapter.
     */
    private val mealList = ArrayList<MealsDTO>()
    private var mealAdapter: MealsAdapter? = null

    var mLinearLayoutManager: LinearLayoutManager? = null
    var dialogProgress: DialogProgress? = null
    /**
     * Request parameters for getData; cleared and refilled with only the user token before each
     * fetch.
     */
    override val values: HashMap<String, String> = HashMap()
    override var getDataViewModel: GetDataViewModel? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    override val upValues: HashMap<String, String> = HashMap()

    /**
     * Row offset of the next page to load. It starts at 0, and setData adds 20 after each batch of
     * at least limit filtered rows, so a full first page moves it to 20. The literal 20 here must
     * agree with limit and with the Limit 20 written into the search SQL below.
     */
    var offset = 0
    /**
     * Load-more gate. setData sets it true only after a batch of limit or more rows, and the
     * scroll listener clears it as soon as it asks for the next page. As a result, reaching the
     * bottom starts at most one query until its rows arrive.
     */
    var bLoadMore: Boolean = false
    /**
     * Page size checked by setData and by the scroll listener; a list shorter than this never asks
     * for another page.
     */
    var limit: Int = 20

    /**
     * Set to this fragment in onCreate and handed to each FoodSearchByNameQuery, whose rows come
     * back through postExecute.
     */
    var listener: FoodSearchByNameQueryListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created and observed here, before any view exists. That way the server
        // response to a fetch started later from foodListDB already has an observer.
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        initGetData()
        listener = this
        // Arguments are read once here. type keeps its empty default when its key is missing,
        // while a key that is present with a null value throws at the !! assertions.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // appSession and utilities must be set before initView, because initView's first
        // foodListDB call reads appSession in its filter and getData passes both to the view
        // model.
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        initUpdateData()

        // mgr must exist before any click or lifecycle handler runs, since those handlers hide the
        // keyboard through it with !!.
        mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log("${javaClass.name}", "home called")
        initView()
        bundle = arguments
        appSession!!.setShowWelcomeScreen(false)

    }

    /**
     * Hides MainActivity's header and tabs and clears the title; skipped when the fragment is not
     * attached. It is called again from onActivityResult so the header stays hidden when a result
     * comes back.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }

    /**
     * Row tap handler. It hides the keyboard, serializes the tapped MealsDTO to JSON and opens
     * MealDetail with the meal type and date, leaving this fragment in place. Registering this
     * fragment as target with code 9090 lets the detail screen deliver a result here. Any
     * exception, such as an out-of-range position, is only printed.
     */
    private val onClickAdapter = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View?, position: Int, res: Int) {
            try {
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                val dto = mealAdapter!!.list[position] as MealsDTO

                fragment = MealDetail()
                bundle = Bundle()
                bundle!!.putString("type", type)
                bundle!!.putString("json_data", Gson().toJson(dto))
                bundle!!.putString("selected_date", selectedDate)

                fragment!!.arguments = bundle
                fragment!!.setTargetFragment(this@AddMeal2, 9090)
                addFragmentWithoutRemove(R.id.container, fragment!!, "MealDetail")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Wires up the screen and starts the first load. It must run after onViewCreated has set
     * appSession and mgr, and each run resets the search box and hides the can't-find row.
     */
    fun initView() {
        Log.i("DataBaseCheck", "DataBaseCheck")
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this@AddMeal2)
        requireView().findViewById<TextView>(R.id.tvAdd).setOnClickListener(this@AddMeal2)
        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener(this@AddMeal2)
        requireView().findViewById<EditText>(R.id.etSearch).text.clear()
        requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
        requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1).setOnClickListener(this@AddMeal2)
        dialogProgress = DialogProgress(requireActivity())
        mLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMeals).layoutManager = mLinearLayoutManager
        mealAdapter = MealsAdapter(requireActivity(), mealList, "add")
        requireView().findViewById<RecyclerView>(R.id.rvMeals).adapter = mealAdapter
        mealAdapter!!.setOnClickCallback(onClickAdapter)
        requireView().findViewById<EditText>(R.id.etSearch).hint = requireActivity().resources.getString(R.string.what_did_you_eat_for, type)
        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(SearchTextWatcher(this))
        requireView().findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(SearchEditorActionListener(this))

        // Pages on scroll. When the last row is fully visible, bLoadMore is set and the list holds
        // at least limit rows, the next page is requested from offset. With text in the search box
        // the same search is repeated as "%text%"; otherwise the unsearched list is paged through
        // foodListDB.
        requireView().findViewById<RecyclerView>(R.id.rvMeals).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val totalItemCount = mLinearLayoutManager!!.itemCount
                // Example: with 20 rows, totalItemCount is 20 and the test passes once row 19 is
                // fully on screen.
                if ((mLinearLayoutManager!!.findLastCompletelyVisibleItemPosition()) == totalItemCount - 1) {
                    if (bLoadMore && totalItemCount >= limit) {
                        log("${javaClass.name}", "LAST......................................")

                        if (requireView().findViewById<EditText>(R.id.etSearch).text.trim().isNotEmpty()) {
                            FoodSearchByNameQuery(offset, requireActivity(), listener).execute("%${requireView().findViewById<EditText>(R.id.etSearch).text.trim()}%")
                        } else {
                            foodListDB()
                        }
                        // Cleared right away so that further scroll events do not launch duplicate
                        // queries; setData sets it again if the new page is full.
                        bLoadMore = false
                    }
                }
            }
        })

        // First page from the local table. An empty result here starts the server download through
        // getData.
        foodListDB()

    }

    /**
     * Identifies the clicked view by comparing it with each child, looked up again from the
     * fragment's view.
     */
    override fun onClick(v: View?) {
        when {
            v == requireView().findViewById<ImageView>(R.id.ivBack) -> {
                requireActivity().onBackPressed()
            }

            v == requireView().findViewById<ImageView>(R.id.ivSearch) -> {
                // Tests the raw text. A box holding only spaces therefore still shows the
                // can't-find row, but no search starts below.
                if (requireView().findViewById<EditText>(R.id.etSearch).text.isNotEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.VISIBLE
                    // The can't-find row opens SuggestFood with the trimmed search text. Its
                    // listener is removed again whenever the box is empty.
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                            val suggestFood = SuggestFood()
                            val bundle = Bundle()
                            bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                            suggestFood.arguments = bundle
                            addFragmentWithoutRemove(R.id.container, suggestFood, "SuggestFood", null)
                        }
                    })
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
                }

                if (requireView().findViewById<EditText>(R.id.etSearch).text.trim().isNotEmpty()) {
                    // The search starts from the current offset and wraps the trimmed text in %
                    // wildcards, e.g. "rice" becomes "%rice%".
                    FoodSearchByNameQuery(offset, requireActivity(), listener).execute("%${requireView().findViewById<EditText>(R.id.etSearch).text.trim()}%")
                }
            }

            v == requireView().findViewById<RoundTextView>(R.id.tvAddFoodDatabase1) -> {
                // A suggestion needs a name, so blank or whitespace-only text only shows a toast.
                if (requireView().findViewById<EditText>(R.id.etSearch).text.trim().isEmpty()) {
                    Toast.makeText(requireActivity(), "Please enter suggest food name", Toast.LENGTH_SHORT).show()
                    return
                }
                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                val suggestFood = SuggestFood()
                val bundle = Bundle()
                bundle.putString("foodName", requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString())
                suggestFood.arguments = bundle
                addFragmentWithoutRemove(R.id.container, suggestFood, "SuggestFood", null)
            }

            v == requireView().findViewById<TextView>(R.id.tvAdd) -> {
                // Collects the rows the user ticked. With none ticked, nothing is saved and the
                // screen stays open.
                val selectedMealList = ArrayList<MealsDTO>()
                for (dto in mealAdapter!!.list) {
                    val mealsDTO = dto as MealsDTO
                    if (mealsDTO.isChecked) {
                        selectedMealList.add(mealsDTO)
                    }
                }
                log("${javaClass.name}", "selected list size is ${selectedMealList.size}")
                if (selectedMealList.isNotEmpty()) {
                    addAllSelectedFood(selectedMealList)
                }
            }
        }
    }

    /**
     * Nothing to prepare here; FoodSearchByNameQuery calls this before it queries.
     */
    override fun preExecute() {
    }

    /**
     * Receives search rows from FoodSearchByNameQuery on the main thread. An empty first page
     * shows the not-found panel. Otherwise the rows become MealsDTOs and are filtered. setData is
     * called in both cases. A null list throws at the !! check.
     */
    override fun postExecute(list: List<DBFood>?) {
        val data = ArrayList<MealsDTO>()
        if (list!!.isEmpty() && offset == 0) {
            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
        } else {

            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE
            // Only the first of the user's diet preferences is compared with foods; when the user
            // has none, it stays null.
            var dietPreference: String? = null
            if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
                dietPreference = appSession!!.user!!.foodPreferences.dietPreference[0].title
            }
            for (dbFood in list) {
                val dto = MealsDTO()
                dto.id = dbFood.id.toInt()
                dto.fId = dbFood.foodId
                dto.name = dbFood.name
                dto.image = dbFood.image
                dto.keywords = dbFood.keywords
                dto.status = dbFood.status

                // insertFoodData stores units as a JSON string, and they are parsed back here into
                // the unit list.
                val unitListTypeToken = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                dto.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(dbFood.units, unitListTypeToken)

                // Keep foods that fit the user's diet preference, allergies and preferred cuisine
                if (appSession!!.user!!.foodPreferences.dietPreference.size == 0 && appSession!!.user!!.foodPreferences.allergies.size == 0 && appSession!!.user!!.foodPreferences.preferredCuisine.size == 0) {
                    // Users with no diet preference, no allergies and no preferred cuisine see
                    // every food.
                    data.add(dto)
                } else if (dbFood.dietPreferenceName.isEmpty() && dbFood.foodTypeName.isEmpty() && dbFood.preferredCuisineName.isEmpty()) {
                    // Foods with no diet, type or cuisine name are shown to every user.
                    data.add(dto)
                } else if (!dietPreference.isNullOrEmpty() && dbFood.dietPreferenceName.equals(dietPreference, true)) {
                    if (dbFood.foodTypeName.isEmpty()) {
                        when {
                            dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                            isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                        }
                    } else if (dbFood.foodTypeName.isNotEmpty() && !checkAllergies(dbFood.foodType)) {
                        when {
                            dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                            isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                        }
                    }
                } else if (dietPreference.isNullOrEmpty() && dbFood.foodTypeName.isNotEmpty() && !checkAllergies(dbFood.foodType)) {
                    // Reached only when the user has no diet preference: a typed food that is not
                    // an allergy passes on the same cuisine check.
                    when {
                        dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                        isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                    }
                } else if (dbFood.foodTypeName.isEmpty()) {
                    when {
                        dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                        isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                    }
                }
            }
            log("${javaClass.name}", "get all food list size from fetch ${data.size}")
        }
        // Called even for an empty batch, so setData can show the not-found text and turn
        // load-more off.
        setData(data)
    }

    override fun showProgress() {
    }

    override fun showMessage(title: String, message: String, image: Int) {
    }

    override fun showError(title: String, message: String, image: Int, action: String) {
    }

    /**
     * Applies one batch to the list. Example with limit 20: at offset 0, a batch of 20 replaces
     * the list, sets bLoadMore and moves offset to 20. A next batch of 7 is appended, turns
     * bLoadMore off and leaves offset at 20. An empty batch at offset 0 clears the list and shows
     * the not-found panel with the search text. The size test counts filtered rows.
     */
    fun setData(result: ArrayList<MealsDTO>) {
        if (result.isEmpty() && offset == 0) {
            mealList.clear()
            requireView().findViewById<TextView>(R.id.tvFoodName).text = requireView().findViewById<EditText>(R.id.etSearch).text.trim().toString()
            requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
            mealAdapter!!.notifyDataSetChanged()
            return
        }
        if (offset == 0) {
            mealList.clear()
        }
        mealList.addAll(result)
        mealAdapter!!.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE

        if (result.size >= limit) {
            bLoadMore = true
            offset += 20
        } else {
            bLoadMore = false
        }
    }

    /**
     * Loads one page of the local food table from offset and filters it the same way postExecute
     * does. With the default empty search it pages through getFoodInRange. A search containing
     * spaces builds a prefix OR query over name and keywords, and one without spaces goes to
     * getFoodByName. The query runs on an io thread and its result is handled on the main thread.
     */
    fun foodListDB(search: String = "") {
        var mDb: BaseDB? = BaseDB.getInstance(requireActivity())
        // Filled by onNext and passed to setData; each call builds its own list.
        val data = ArrayList<MealsDTO>()
        try {
            val checkBaseData = object : ObservableOnSubscribe<List<DBFood>> {
                override fun subscribe(emitter: ObservableEmitter<List<DBFood>>) {
                    // Looks the database up again if the lookup at the start of the method
                    // returned null.
                    if (mDb == null) mDb = BaseDB.getInstance(requireActivity())
                    if (search.isNotEmpty()) {
                        Log.i("DataBaseCheck", "DataBaseCheck")
                        // Multi-word search, e.g. "red rice". Each word drops its % signs and
                        // becomes "word%" for both name and keywords, giving name like 'red%' OR
                        // keywords like 'red%' OR name like 'rice%' OR keywords like 'rice%'.
                        if (search.contains(" ", true)) {
                            val arrayStr = search.split(" ")
                            if (arrayStr.size > 1) {
                                val str1 = arrayStr[0].replace("%","")
                                val builder = StringBuilder()
                                val bindArgs = ArrayList<Any>()

                                (0 until arrayStr.size).forEach { index ->
                                    builder.append("name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?")
                                    bindArgs.add("${arrayStr[index].replace("%","")}%")
                                    bindArgs.add("${arrayStr[index].replace("%","")}%")
                                    if (index < (arrayStr.size - 1)) {
                                        // Not the last row
                                        builder.append(" OR ")
                                    }
                                }
                                // Only the page position is written into the SQL, as an Int; the
                                // user's words stay bound arguments.
                                val queryStr = "SELECT * FROM dbFood WHERE $builder Limit 20 OFFSET $offset"
                                Log.e(this@AddMeal2.javaClass.name, "Query : $queryStr")
                                val simpleSQLiteQuery = SimpleSQLiteQuery(queryStr, bindArgs.toTypedArray())
                                emitter.onNext(mDb!!.foodDAO().getFoodByNameQuery(simpleSQLiteQuery))
                            }
                        } else {
                            // Single word: the full string and the same string minus its first
                            // character go to getFoodByName, e.g. "%egg%" and "egg%".
                            emitter.onNext(mDb!!.foodDAO().getFoodByName(search, search.substring(1, search.length), offset))
                        }
                    } else {
                        // No search: the next page of all foods.
                        emitter.onNext(mDb!!.foodDAO().getFoodInRange(offset))
                    }
                }
            }
            Observable.create(checkBaseData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { obj: Throwable? -> obj?.printStackTrace() },
                            onNext = { list ->
                                log("${javaClass.name}", "data exist is ${list.size}")
                                if (list.isEmpty() && offset == 0) {
                                    // An empty first page means either that nothing matched the
                                    // search or that the local table is empty. Only the second
                                    // case starts the server download.
                                    if (search.isNotEmpty()) {
                                        requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.VISIBLE
                                    } else {
                                        // Local table empty: every food is fetched from the
                                        // server. The observer in initGetData stores them through
                                        // insertFoodData, which then calls foodListDB again.
                                        getData()
                                    }
                                } else {

                                    // The filter below mirrors postExecute case for case, so a
                                    // change to one must be made in the other.
                                    requireView().findViewById<LinearLayout>(R.id.llNotFound).visibility = View.GONE
                                    var dietPreference: String? = null
                                    if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
                                        dietPreference = appSession!!.user!!.foodPreferences.dietPreference[0].title
                                    }
                                    for (dbFood in list) {
                                        val dto = MealsDTO()
                                        dto.id = dbFood.id.toInt()
                                        dto.fId = dbFood.foodId
                                        dto.name = dbFood.name
                                        dto.image = dbFood.image
                                        dto.keywords = dbFood.keywords
                                        dto.status = dbFood.status

                                        val unitListTypeToken = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                                        dto.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(dbFood.units, unitListTypeToken)

                                        // Keep foods that fit the user's diet preference, allergies and preferred cuisine
                                        if (appSession!!.user!!.foodPreferences.dietPreference.size == 0 && appSession!!.user!!.foodPreferences.allergies.size == 0 && appSession!!.user!!.foodPreferences.preferredCuisine.size == 0) {
                                            data.add(dto)
                                        } else if (dbFood.dietPreferenceName.isEmpty() && dbFood.foodTypeName.isEmpty() && dbFood.preferredCuisineName.isEmpty()) {
                                            data.add(dto)
                                        } else if (!dietPreference.isNullOrEmpty() && dbFood.dietPreferenceName.equals(dietPreference, true)) {
                                            if (dbFood.foodTypeName.isEmpty()) {
                                                when {
                                                    dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                                                    isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                                                }
                                            } else if (dbFood.foodTypeName.isNotEmpty() && !checkAllergies(dbFood.foodType)) {
                                                when {
                                                    dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                                                    isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                                                }
                                            }
                                        } else if (dietPreference.isNullOrEmpty() && dbFood.foodTypeName.isNotEmpty() && !checkAllergies(dbFood.foodType)) {
                                            when {
                                                dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                                                isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                                            }
                                        } else if (dbFood.foodTypeName.isEmpty()) {
                                            when {
                                                dbFood.preferredCuisineName.isEmpty() -> data.add(dto)
                                                isPreferredCuisine(dbFood.preferredCuisine) -> data.add(dto)
                                            }
                                        }
                                    }
                                    log("${javaClass.name}", "get all food list size from fetch ${data.size}")
                                }
                                setData(data)
                            })
        } catch (e: org.json.JSONException) {
            // Only setup failures land here. Errors from the query or from onNext go to onError,
            // which just prints them and leaves the list as it was.
            e.printStackTrace()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True when foodType, parsed as an Int, equals the id of one of the user's allergies. An empty
     * foodType, a non-numeric one, or a user with no allergies gives false. Example: allergies
     * with ids 3 and 4 and foodType "4" give true.
     */
    fun checkAllergies(foodType: String): Boolean {
        if (foodType.isEmpty()) {
            return false
        }

        // true when the food type is one of the user's allergies
        if (appSession!!.user!!.foodPreferences.allergies.size > 0) {
            for (pos in 0..(appSession!!.user!!.foodPreferences.allergies.size - 1)) {
                if (appSession!!.user!!.foodPreferences.allergies[pos].id == foodType.toIntOrNull()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * An empty preferred-cuisine list accepts every cuisine. Otherwise the value must parse as an
     * Int matching one of the ids; a non-numeric one matches none.
     */
    fun isPreferredCuisine(preferredCuisine: String): Boolean {
        // true when the user has no preferred cuisines or the cuisine is one of them
        if (appSession!!.user!!.foodPreferences.preferredCuisine.size > 0) {
            // Example: with preferred ids 2 and 5, "5" gives true and "7" gives false.
            for (pos in 0..(appSession!!.user!!.foodPreferences.preferredCuisine.size - 1)) {
                if (appSession!!.user!!.foodPreferences.preferredCuisine[pos].id == preferredCuisine.toIntOrNull()) {
                    return true
                }
            }
            return false
        }
        return true
    }


    /**
     * Turns each ticked food into a DBUserMeal for quantity 1 of its first unit. Each row gets the
     * user id, a new random UUID, the meal type, the selected date and the current time. Foods
     * without units are saved with an empty subId and unit and zero nutrients. The rows are
     * inserted on an io thread. Then, on the main thread, the upload to "foods/add/multiple" is
     * started through AddFoodToServer and the screen is closed with onBackPressed.
     */
    private fun addAllSelectedFood(selectedMealList: ArrayList<MealsDTO>) {
        val dbMealsList = ArrayList<DBUserMeal>()
        for (mealsDTO in selectedMealList) {
            val dbUserMeals = DBUserMeal()
            dbUserMeals.userId = appSession!!.user!!.id.toString()
            dbUserMeals.fId = mealsDTO.fId.toString()
            dbUserMeals.name = mealsDTO.name
            dbUserMeals.uuid = UUID.randomUUID().toString()
            dbUserMeals.subId = if (mealsDTO.units.size > 0)
                mealsDTO.units[0].id.toString() else ""
            dbUserMeals.unit = if (mealsDTO.units.size > 0) mealsDTO.units[0].unit else ""
            // Nutrient values are converted to Float and then widened to Double, so the stored
            // value carries Float precision. The *1 leaves the value unchanged, e.g. 52 becomes
            // 52.0.
            dbUserMeals.calories = if (mealsDTO.units.size > 0) (mealsDTO.units[0].calories.toFloat() * 1).toDouble() else 0.0
            dbUserMeals.protein = if (mealsDTO.units.size > 0) (mealsDTO.units[0].protein.toFloat() * 1).toDouble() else 0.0
            dbUserMeals.carbs = if (mealsDTO.units.size > 0) (mealsDTO.units[0].carbs.toFloat() * 1).toDouble() else 0.0
            dbUserMeals.fats = if (mealsDTO.units.size > 0) (mealsDTO.units[0].fats.toFloat() * 1).toDouble() else 0.0
            dbUserMeals.fiber = if (mealsDTO.units.size > 0) (mealsDTO.units[0].fiber.toFloat() * 1).toDouble() else 0.0
            dbUserMeals.quantity = "1"
            dbUserMeals.mealType = type
            dbUserMeals.date = selectedDate
            dbUserMeals.time = Utilities.getTimeByFormat()
            dbMealsList.add(dbUserMeals)
        }
        log("${javaClass.name}", "db stored list size is ${dbMealsList.size}")
        var mDb: BaseDB? = BaseDB.getInstance(requireActivity())
        val checkBaseData = object : ObservableOnSubscribe<List<Long>> {
            override fun subscribe(emitter: ObservableEmitter<List<Long>>) {
                if (mDb == null) mDb = BaseDB.getInstance(requireActivity())
                // addAllMeal returns a list of Longs, and only its size is logged below.
                emitter.onNext(mDb!!.userMealsDAO().addAllMeal(dbMealsList))
            }
        }
        Observable.create(checkBaseData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { obj: Throwable? -> obj?.printStackTrace() },
                        onNext = {
                            Log.d("${javaClass.name}", "category added total : ${it.size}")

                            val addFoodToServer = AddFoodToServer(requireActivity())
                            addFoodToServer.addDataToServer("foods/add/multiple")

                            if (requireView().findViewById<RelativeLayout>(R.id.rl_cant_find) != null) {
                                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.rl_cant_find).setOnClickListener(null)
                            }

                            if (requireView().findViewById<EditText>(R.id.etSearch) != null) {
                                mgr!!.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearch).windowToken, 0)
                            }
                            requireActivity().onBackPressed()
                        })
    }

    /**
     * Handles results of update requests. Success shows the server message and clears the search
     * box. On failure, errorType -1 shows the server message (or network_error when it is blank),
     * 3 shows network_error, and any other type shows nothing. onPostUpdateData dismisses the
     * progress dialog in every case.
     */
    override fun initUpdateData() {
        val responseSRPostAddMeal = Observer<LiveDataResult>
        { it ->
            it ?: return@Observer
            if (it.isSuccess) {
                Toast.makeText(requireActivity(), it.result.message, Toast.LENGTH_LONG).show()
                requireView().findViewById<EditText>(R.id.etSearch).setText("")
            } else {
                val msg = if (it.result.message != null && it.result.message!!.isNotEmpty()) it.result.message else resources.getString(R.string.network_error)
                when (it.errorType) {
                    -1 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), msg)
                    3 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }
            onPostUpdateData(it.requestType)
        }
        updateDataViewModel!!.successData.observe(this, responseSRPostAddMeal)
    }

    /**
     * Replaces any showing progress dialog with a new one, which onPostUpdateData later dismisses.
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
     * Cleans up before the fragment goes. When the view still exists, it hides the can't-find row
     * and the keyboard. If a target fragment with a non-zero request code was set, it sends that
     * fragment RESULT_OK with an empty Intent. The view may already be gone here, hence the view?.
     * checks. Any exception is printed so that super.onDestroy still runs.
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
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(
                        targetRequestCode, Activity.RESULT_OK, Intent()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Any result delivered to this fragment re-applies initHeader.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initHeader()
    }

    // for server add food data
    override fun initGetData() {
        // The observer dismisses the progress dialog first, then stores a successful "foods"
        // response through insertFoodData. Failures show the same dialogs as initUpdateData. The
        // cast to AllMealDTO relies on "foods" results having that shape.
        try {
            val getDataResponse =
                    Observer<LiveDataResult>
                    { it ->
                        it ?: return@Observer
                        onPosGetData(it.requestType)
                        if (it.isSuccess) {
                            if (it.requestType == "foods") {
                                insertFoodData(it.result.data as AllMealDTO)
                            }
                        } else {
                            val msg = if (it.result.message != null && it.result.message!!.isNotEmpty()) it.result.message else resources.getString(R.string.network_error)
                            when (it.errorType) {
                                -1 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), msg)
                                3 -> dialogOK(requireActivity(), resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                            }
                        }
                    }
            getDataViewModel!!.successData.observe(this, getDataResponse)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the server download of all foods, with the user token as the only parameter. The
     * progress dialog stays up until the observer in initGetData receives the result.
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
     * Every request type except "get-current-plan" replaces the progress dialog, so "foods", the
     * only type this screen sends, always shows it.
     */
    override fun checkPreGetData(requestType: String) {
        if (requestType != "get-current-plan") {
            if (dialogProgress != null && dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
            dialogProgress = DialogProgress(requireActivity())
            dialogProgress!!.show()
        }
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    /**
     * Serializes a food's units to a JSON array string with snake_case keys for DBFood.units.
     * postExecute and foodListDB parse this string back with Gson into MealsDTO.Unit, so these
     * keys must stay in step with that mapping. A null list throws at the !!.
     */
    private fun convertFoodListToString(foodList: List<MealsDTO.Unit>?): String {
        val json = JSONArray()
        for (f in foodList!!) {
            val ret = JSONObject()
            ret.put("id", f.id)
            ret.put("foods_id", f.foodsId)
            ret.put("unit", f.unit)
            ret.put("in_grams", f.inGrams)
            ret.put("unit_value", f.unitValue)
            ret.put("protein", f.protein)
            ret.put("carbs", f.carbs)
            ret.put("fats", f.fats)
            ret.put("fiber", f.fiber)
            ret.put("calories", f.calories)
            ret.put("energy", f.energy)
            ret.put("moisture", f.moisture)
            ret.put("minerals", f.minerals)
            ret.put("calcium", f.calcium)
            ret.put("phosphorous", f.phosphorous)
            ret.put("iron", f.iron)
            json.put(ret)
        }
        return json.toString()
    }

    /**
     * Stores a server food list in the local table and reloads the first page. Each item is copied
     * into a DBFood, with its units as JSON and its tag fields converted with toString; if one of
     * those fields is null, the text "null" is stored, and the filters treat it as non-empty.
     * Inserts run on an io thread, and onNext also runs there before calling foodListDB, which
     * hands its own rows to the main thread.
     */
    private fun insertFoodData(foodData: AllMealDTO) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
        // The toast appears before the insert has run.
        Toast.makeText(context, "Food database refreshed successfully", Toast.LENGTH_SHORT).show()
        Log.d(javaClass.name, "food list size : ${foodData.result!!.size}")
        var mDb: BaseDB? = BaseDB.getInstance(requireActivity())
        val dbFoodList = ArrayList<DBFood>()

        for (dto in foodData.result!!) {
            val foods = DBFood()
            foods.foodId = dto.id.toString()
            foods.name = dto.name
            foods.image = dto.image
            foods.keywords = dto.keywords
            foods.status = dto.status
            foods.mealType = dto.mealType.toString()
            foods.units = convertFoodListToString(dto.units)

            foods.dietPreferenceName = dto.dietPreferenceName.toString()
            foods.preferredCuisineName = dto.preferredCuisineName.toString()
            foods.foodTypeName = dto.foodTypeName.toString()
            foods.dietPreference = dto.dietPreference.toString()
            foods.foodType = dto.foodType.toString()
            foods.preferredCuisine = dto.preferredCuisine.toString()
            dbFoodList.add(foods)
        }
        if (mDb == null) mDb = BaseDB.getInstance(requireActivity())
        // An empty response inserts nothing and only closes the dialog.
        if (foodData.result!!.size > 0) {
            try {
                val checkBaseData = object : ObservableOnSubscribe<List<Long>> {
                    override fun subscribe(emitter: ObservableEmitter<List<Long>>) {
                        if (mDb == null) mDb = BaseDB.getInstance(requireActivity())
                        emitter.onNext(mDb!!.foodDAO().addAllFood(dbFoodList))
                    }
                }
                Observable.create(checkBaseData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribeBy(
                                onError = { obj: Throwable? -> obj?.printStackTrace(); dialogProgress?.dismiss() },
                                onNext = {

                                    Log.d("${javaClass.name}", "food added total : ${it.size}")

                                    foodListDB()

                                    if (dialogProgress != null && dialogProgress!!.isShowing) {
                                        dialogProgress!!.dismiss()
                                    }
                                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }


    /**
     * Runs a name search and hands the rows to the listener. doInBackground only subscribes an Rx
     * query and returns null at once. The rows arrive later through listener.postExecute on the
     * main thread, not through onPostExecute. offset is copied at construction, so the page
     * requested is the fragment's offset at that moment.
     */
    class FoodSearchByNameQuery(
            offset: Int, activity: Activity,
            listener: FoodSearchByNameQueryListener?
    ) : AsyncTask<String, Void, List<DBFood>>() {

        var listener: FoodSearchByNameQueryListener? = listener
        var offset: Int? = offset
        var activity: Activity = activity
        var dbHelper: BaseDB? = BaseDB.getInstance(activity)
        val data = ArrayList<MealsDTO>()

        override fun onPreExecute() {
            super.onPreExecute()
            // listener must be non-null; a null listener throws here.
            listener!!.preExecute()
        }

        /**
         * Always receives null from doInBackground; the rows travel through the Rx subscription
         * instead.
         */
        override fun onPostExecute(result: List<DBFood>?) {
            super.onPostExecute(result)
        }

        override fun doInBackground(vararg params: String): List<DBFood>? {

            try {
                val checkBaseData = object : ObservableOnSubscribe<List<DBFood>> {
                    override fun subscribe(emitter: ObservableEmitter<List<DBFood>>) {
                        if (dbHelper == null) dbHelper = BaseDB.getInstance(activity)
                        if (params[0].isNotEmpty()) {
                            Log.i("DBHelper","DBHelper"+params[0])
                            // Multi-word search, e.g. "%red rice%". The whole phrase without %
                            // signs becomes name like 'red rice%'. Each word then becomes a prefix
                            // match on name and on keywords, and all terms are joined with OR.
                            if (params[0].contains(" ", true)) {
                                val arrayStr = params[0].split(" ")
                                if (arrayStr.size > 1) {
                                    val builder = StringBuilder()
                                    val bindArgs = ArrayList<Any>()
                                    builder.append("name COLLATE NOCASE like ?")
                                    bindArgs.add("${params[0].replace("%","")}%")
                                    if (arrayStr.size > 0) {
                                        builder.append(" OR ")
                                    }

                                    (0 until arrayStr.size).forEach { index ->
                                        builder.append("name COLLATE NOCASE like ? OR keywords COLLATE NOCASE like ?")
                                        bindArgs.add("${arrayStr[index].replace("%","")}%")
                                        bindArgs.add("${arrayStr[index].replace("%","")}%")
                                        if (index < (arrayStr.size - 1)) {
                                            builder.append(" OR ")
                                        }
                                    }
                                    // Whole-phrase matches are sorted first
                                    bindArgs.add("${params[0]}%")
                                    // The last bound value keeps the caller's % signs, e.g. "%red
                                    // rice%%", so the sort term tests for the phrase anywhere in
                                    // the name. offset goes into the SQL as a number.
                                    val queryStr = "SELECT * FROM dbFood WHERE $builder  ORDER BY name COLLATE NOCASE like ? DESC Limit 20 OFFSET $offset"
                                    Log.e(this@FoodSearchByNameQuery.javaClass.name, "Query : $queryStr")
                                    val simpleSQLiteQuery = SimpleSQLiteQuery(queryStr, bindArgs.toTypedArray())
                                    emitter.onNext(dbHelper!!.foodDAO().getFoodByNameQuery(simpleSQLiteQuery))
                                }
                            } else {
                                // Single word: the full pattern and the pattern without its first
                                // character go to getFoodByName, e.g. "%egg%" and "egg%".
                                emitter.onNext(dbHelper!!.foodDAO().getFoodByName(params[0], params[0].substring(1, params[0].length), offset!!))
                            }
                        } else {
                            // Empty parameter: a plain page of all foods.
                            emitter.onNext(dbHelper!!.foodDAO().getFoodInRange(offset!!))
                        }
                    }
                }
                Observable.create(checkBaseData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { obj: Throwable -> obj.printStackTrace() },
                                onNext = { list ->
                                    Log.d("${javaClass.name}", "data exist is ${list.size}")
                                    if (list != null) {
                                        listener!!.postExecute(list)
                                    }
                                })
            } catch (e: org.json.JSONException) {
                e.printStackTrace()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // Returned before the query finishes; the real rows reach the listener through the
            // subscription.
            return null
        }
    }
}
