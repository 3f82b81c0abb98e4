/*
 * Shows the meals logged for one date, split into five meal slots (breakfast, morning snack,
 * lunch, evening snack, dinner), each with its own list and a calorie total shown against the
 * user's goal for that slot. onViewCreated picks the date and sets up the session before initView
 * wires the clicks and adapters and starts getData, which reads that date's rows off the main
 * thread and hands them to setData to refill the five lists. Row edit opens MealDetail. Row delete
 * removes the record in the background, syncs "foods" to the server and asks the fragment tagged
 * "Dashboard" to refresh its calorie figure. Child fragments are opened with this fragment as
 * target and request code 9090, and any onActivityResult rebuilds the view and reloads. Two
 * one-time tutorial overlays run in order: add food first, then nutrition value.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.MealsAdapter
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.MealsDTO

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.listener.OnViewInflateListener

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Acts as the single View.OnClickListener for the section headers, the five add buttons, Insights
 * and Done registered in initView; onClick tells them apart by identity against fresh findViewById
 * lookups.
 */
class Logs : BaseFragment(), View.OnClickListener {
    /**
     * One adapter per meal slot, each built in initView over the matching list below; setData
     * changes those lists in place and then notifies the adapters.
     */
    private var breakfastAdapter: MealsAdapter? = null
    private var morningAdapter: MealsAdapter? = null
    private var lunchAdapter: MealsAdapter? = null
    private var eveningAdapter: MealsAdapter? = null
    private var dinnerAdapter: MealsAdapter? = null
    /**
     * Calorie sums per slot. setData rebuilds them from zero on every load, the delete callbacks
     * lower them, and setCountData prints them.
     */
    private var breakfastCal: Double = 0.0
    private var morningCal: Double = 0.0
    private var lunchCal: Double = 0.0
    private var eveningCal: Double = 0.0
    private var dinnerCal: Double = 0.0
    /**
     * Kept in fields so the overlay buttons and showNutritionValueTutorial can hide them later;
     * null means the overlay is not on screen.
     */
    var fancyShowCaseViewForAddFood: FancyShowCaseView? = null
    var fancyShowCaseViewForNutritionValue: FancyShowCaseView? = null
    /**
     * Date whose meals are listed; it is the date argument of the DAO query and is passed as
     * "selected_date" to every child fragment opened from here.
     */
    var selectedDate = ""
    /**
     * Backing lists handed to the adapters in initView; cleared and refilled together on each
     * load.
     */
    private val breakfastList = ArrayList<MealsDTO>()
    private val morningList = ArrayList<MealsDTO>()
    private val lunchList = ArrayList<MealsDTO>()
    private val eveningList = ArrayList<MealsDTO>()
    private val dinnerList = ArrayList<MealsDTO>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logs, container, false)
    }

    /**
     * The seen flag is set before the overlay is shown, so leaving the screen without tapping
     * still counts as seen. On later visits control goes straight to the nutrition tutorial, which
     * is also one-shot.
     */
    private fun showAddFoodTutorial() {
        if (appSession!!.isViewAddFoodTutorial) {
            showNutritionValueTutorial()
            return
        }
        appSession!!.isViewAddFoodTutorial = true
        // Focuses the breakfast add button. The overlay's own button dismisses it and opens
        // AddMeal for breakfast with the same arguments and target that onClick uses for
        // tvAddBreakfast.
        fancyShowCaseViewForAddFood = FancyShowCaseView.Builder(activity!!)
                .focusOn(requireView().findViewById(R.id.tvAddBreakfast))
                .focusCircleRadiusFactor(1.5)
                .fitSystemWindows(true)
                .closeOnTouch(false)
                .customView(R.layout.tutorial_add_food, OnViewInflateListener { view -> view.findViewById<View>(R.id.btnText).setOnClickListener { v ->
                    fancyShowCaseViewForAddFood!!.hide()
                    fancyShowCaseViewForAddFood = null
                    bundle = Bundle()
                    fragment = AddMeal()
                    bundle!!.putString("type", "breakfast")
                    bundle!!.putString("selected_date", selectedDate)
                    fragment!!.setTargetFragment(this@Logs, 9090)
                    fragment!!.arguments = bundle
                    addFragmentWithoutRemove(R.id.container, fragment!!, "AddMeal")
                } })
                .build()

        // Handler() with no argument uses the calling thread's Looper, here the main thread; the
        // field is read when the delayed block runs, 500 ms later.
        Handler().postDelayed({
            fancyShowCaseViewForAddFood!!.show()
        }, 500)
    }

    /**
     * Clears any add-food overlay that is still showing before deciding whether to show this one,
     * so the two overlays are never left up together by this method.
     */
    private fun showNutritionValueTutorial() {
        if (fancyShowCaseViewForAddFood != null) {
            fancyShowCaseViewForAddFood!!.hide()
            fancyShowCaseViewForAddFood = null
        }
        // One-shot: once the flag is set, this overlay is never built again for this session
        // store.
        if (appSession!!.isViewNutritionValueTutorial) {
            return
        }
        appSession!!.isViewNutritionValueTutorial = true
        fancyShowCaseViewForNutritionValue = FancyShowCaseView.Builder(activity!!)
                .focusOn(requireView().findViewById(R.id.tvInsights))
                .focusCircleRadiusFactor(1.0)
                .fitSystemWindows(true)
                .closeOnTouch(false)
                .customView(R.layout.tutorial_nutrition_value, OnViewInflateListener { view -> view.findViewById<View>(R.id.btnText).setOnClickListener { v ->
                    fancyShowCaseViewForNutritionValue!!.hide()
                    fancyShowCaseViewForNutritionValue = null
                } })
                .build()
        Handler().postDelayed({
            fancyShowCaseViewForNutritionValue!!.show()
        }, 500)
    }

    /**
     * Order matters: appSession and utilities must exist before initView, because getData and
     * setCountData read appSession, and selectedDate must be resolved before getData runs its
     * query.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Without arguments, or with arguments that lack "selected_date", the date falls back to
        // Utilities.getDateByFormat().
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }
        initHeader()
        log(javaClass.name, "home called")
        initView()
        // Clears the welcome flag once this screen has been reached, before any tutorial is
        // started.
        appSession!!.isShowWelcomeScreen = false
        showAddFoodTutorial()
    }

    /**
     * Returns early when detached. Otherwise the host is assumed to be MainActivity, and the cast
     * throws for any other activity. The shared header and tabs are hidden and the title cleared;
     * this also runs again after a child fragment reports back.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val mainActivity=activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")
    }

    /**
     * Builds new adapters and callbacks each time it runs, including from onActivityResult, then
     * reloads from the database. All five sections start expanded.
     */
    private fun initView() {
        requireView().findViewById<RoundTextView>(R.id.tvAddBreakfast).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.tvAddMorningSnacks).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.tvAddLunch).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.tvAddEveningSnacks).setOnClickListener(this)
        requireView().findViewById<RoundTextView>(R.id.tvAddDinner).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvInsights).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llBreakfast).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llDinner).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llEveningSnacks).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llMorningSnacks).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llLunch).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener(this)
        requireView().findViewById<ExpandableLayout>(R.id.elMorningSnacks).expand()
        requireView().findViewById<ExpandableLayout>(R.id.elBreakfast).expand()
        requireView().findViewById<ExpandableLayout>(R.id.elLunch).expand()
        requireView().findViewById<ExpandableLayout>(R.id.elEveningSnacks).expand()
        requireView().findViewById<ExpandableLayout>(R.id.elDinner).expand()

        requireView().findViewById<RecyclerView>(R.id.rvBreakfast).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        breakfastAdapter = MealsAdapter(activity!!, breakfastList, "logs")
        requireView().findViewById<RecyclerView>(R.id.rvBreakfast).adapter = breakfastAdapter
        breakfastAdapter!!.setOnClickCallback(onClickBF)

        requireView().findViewById<RecyclerView>(R.id.rvMorningSnacks).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        morningAdapter = MealsAdapter(activity!!, morningList, "logs")
        requireView().findViewById<RecyclerView>(R.id.rvMorningSnacks).adapter = morningAdapter
        morningAdapter!!.setOnClickCallback(onClickMS)

        requireView().findViewById<RecyclerView>(R.id.rvLunch).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        lunchAdapter = MealsAdapter(activity!!, lunchList, "logs")
        requireView().findViewById<RecyclerView>(R.id.rvLunch).adapter = lunchAdapter
        lunchAdapter!!.setOnClickCallback(onClickLunch)

        requireView().findViewById<RecyclerView>(R.id.rvEveningSnacks).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        eveningAdapter = MealsAdapter(activity!!, eveningList, "logs")
        requireView().findViewById<RecyclerView>(R.id.rvEveningSnacks).adapter = eveningAdapter
        eveningAdapter!!.setOnClickCallback(onClickES)

        requireView().findViewById<RecyclerView>(R.id.rvDinner).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        dinnerAdapter = MealsAdapter(activity!!, dinnerList, "logs")
        requireView().findViewById<RecyclerView>(R.id.rvDinner).adapter = dinnerAdapter
        dinnerAdapter!!.setOnClickCallback(onClickDinner)

        // Turns off each RecyclerView's own nested scrolling.
        requireView().findViewById<RecyclerView>(R.id.rvBreakfast).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvMorningSnacks).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvLunch).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvEveningSnacks).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvDinner).isNestedScrollingEnabled = false

        // getData only starts the background query. The keyboard is hidden right away, before any
        // rows arrive.
        getData()
        mgr!!.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    /**
     * Row callback for breakfast. The id is the tapped menu item. A stale position that is out of
     * range throws and is caught, so the tap does nothing.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, id: Int) {
            try {
                val dto = breakfastAdapter!!.list[position]
                when (id) {
                    R.id.navigation_edit -> {
                        goToMealDetail(dto, "breakfast")
                    }
                    R.id.navigation_delete -> {
                        // deleteMeal runs asynchronously, but the total is lowered at once. The >=
                        // guard stops it going negative: a total of 120.0 and a 150-calorie row
                        // leave the total at 120.0 and the label unchanged.
                        deleteMeal(dto.uuid, breakfastAdapter!!, position)
                        if (breakfastCal >= dto.calorie) {
                            breakfastCal = breakfastCal - dto.calorie
                            setCountData()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same edit/delete handling as breakfast, for the "morning_snack" slot and its total.
     */
    private val onClickMS = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, id: Int) {
            try {
                val dto = morningAdapter!!.list[position]
                when (id) {
                    R.id.navigation_edit -> {
                        goToMealDetail(dto, "morning_snack")
                    }
                    R.id.navigation_delete -> {
                        deleteMeal(dto.uuid, morningAdapter!!, position)
                        if (morningCal >= dto.calorie) {
                            morningCal = morningCal - dto.calorie
                            setCountData()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same edit/delete handling as breakfast, for the "lunch" slot and its total.
     */
    private val onClickLunch = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, id: Int) {
            try {
                val dto = lunchAdapter!!.list[position]
                when (id) {
                    R.id.navigation_edit -> {
                        goToMealDetail(dto, "lunch")
                    }
                    R.id.navigation_delete -> {
                        deleteMeal(dto.uuid, lunchAdapter!!, position)
                        if (lunchCal >= dto.calorie) {
                            lunchCal = lunchCal - dto.calorie
                            setCountData()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same edit/delete handling as breakfast, for the "evening_snack" slot and its total.
     */
    private val onClickES = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, id: Int) {
            try {
                val dto = eveningAdapter!!.list[position]
                when (id) {
                    R.id.navigation_edit -> {
                        goToMealDetail(dto, "evening_snack")
                    }
                    R.id.navigation_delete -> {
                        deleteMeal(dto.uuid, eveningAdapter!!, position)
                        if (eveningCal >= dto.calorie) {
                            eveningCal = eveningCal - dto.calorie
                            setCountData()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same edit/delete handling as breakfast, for the "dinner" slot and its total.
     */
    private val onClickDinner = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, id: Int) {
            try {
                val dto = dinnerAdapter!!.list[position]
                when (id) {
                    R.id.navigation_edit -> {
                        goToMealDetail(dto, "dinner")
                    }
                    R.id.navigation_delete -> {
                        deleteMeal(dto.uuid, dinnerAdapter!!, position)
                        if (dinnerCal >= dto.calorie) {
                            dinnerCal = dinnerCal - dto.calorie
                            setCountData()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens MealDetail in edit mode. The whole row goes over as Gson JSON under "json_data", with
     * the slot type and date. The target is set so the child can call back into onActivityResult,
     * which reloads this screen.
     */
    private fun goToMealDetail(dto: MealsDTO, type: String) {
        fragment = MealDetail()
        bundle = Bundle()
        bundle!!.putBoolean("isEdited", true)
        bundle!!.putString("type", type)
        bundle!!.putString("selected_date", selectedDate)
        bundle!!.putString("json_data", Gson().toJson(dto))
        fragment!!.arguments = bundle
        fragment!!.setTargetFragment(this@Logs, 9090)
        addFragmentWithoutRemove(R.id.container, fragment!!, "MealDetail")
    }

    /**
     * Deletes the row on the io scheduler and handles the result on the main thread. The adapter
     * row is removed by looking up its uuid in the current list. After that, "foods" is synced to the
     * server and the Dashboard calorie figure is refreshed.
     */
    private fun deleteMeal(uuid: String, adapter: MealsAdapter, position: Int) {
        // The Int emitted is whatever the DAO returns for deleteMealsById("delete", uuid); onNext
        // only logs it and does not branch on it.
        val observable = Observable.create<Int> { emitter ->
            emitter.onNext(BaseDB.getInstance(activity!!)!!.userMealsDAO().deleteMealsById("delete", uuid))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // A DAO exception raised inside create goes to onError and is only printed, so the row
        // stays in the list.
        observable.subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    log(javaClass.name, "delete meal with uuid : $uuid and status is $it")
                    val index = adapter.list.indexOfFirst { meal -> meal.uuid == uuid }
                    if (index >= 0) {
                        // Matching by uuid instead of the tapped position means that if the row is
                        // no longer in the list (index -1), nothing is removed.
                        adapter.removeItem(index)
                    }
                    adapter.notifyDataSetChanged()
                    AddFoodToServer(activity!!).addDataToServer("foods")
                    val fragmentDash = fragmentManager!!.findFragmentByTag("Dashboard") as Dashboard
                    fragmentDash.getCalorieEatenData()

                })
    }

    /**
     * Headers toggle their section and return at once. Done goes back, and Insights opens with the
     * date. Any other registered view is treated as an add button and opens AddMeal.
     */
    override fun onClick(v: View) {
        if (v === requireView().findViewById<LinearLayout>(R.id.llBreakfast)) {
            requireView().findViewById<ExpandableLayout>(R.id.elBreakfast).toggle()
            return
        }
        if (v === requireView().findViewById<LinearLayout>(R.id.llMorningSnacks)) {
            requireView().findViewById<ExpandableLayout>(R.id.elMorningSnacks).toggle()
            return
        }
        if (v === requireView().findViewById<LinearLayout>(R.id.llLunch)) {
            requireView().findViewById<ExpandableLayout>(R.id.elLunch).toggle()
            return
        }
        if (v === requireView().findViewById<LinearLayout>(R.id.llEveningSnacks)) {
            requireView().findViewById<ExpandableLayout>(R.id.elEveningSnacks).toggle()
            return
        }
        if (v === requireView().findViewById<LinearLayout>(R.id.llDinner)) {
            requireView().findViewById<ExpandableLayout>(R.id.elDinner).toggle()
            return
        }
        if (v === requireView().findViewById<TextView>(R.id.tvDone)) {
            activity!!.onBackPressed()
        } else if (v === requireView().findViewById<TextView>(R.id.tvInsights)) {
            bundle = Bundle()
            fragment = Insights()
            bundle!!.putString("selected_date", selectedDate)
            fragment!!.setTargetFragment(this@Logs, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "Insights")
        } else {
            // If v matches none of the five add buttons, AddMeal still opens, with only
            // "selected_date" and no "type".
            bundle = Bundle()
            fragment = AddMeal()
            if (v === requireView().findViewById<TextView>(R.id.tvAddBreakfast)) {
                bundle!!.putString("type", "breakfast")
            } else if (v === requireView().findViewById<TextView>(R.id.tvAddMorningSnacks)) {
                bundle!!.putString("type", "morning_snack")
            } else if (v === requireView().findViewById<TextView>(R.id.tvAddLunch)) {
                bundle!!.putString("type", "lunch")
            } else if (v === requireView().findViewById<TextView>(R.id.tvAddEveningSnacks)) {
                bundle!!.putString("type", "evening_snack")
            } else if (v === requireView().findViewById<TextView>(R.id.tvAddDinner)) {
                bundle!!.putString("type", "dinner")
            }
            bundle!!.putString("selected_date", selectedDate)
            fragment!!.setTargetFragment(this@Logs, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "AddMeal")
        }
    }

    /**
     * Runs the date and user-id query once on the io scheduler and delivers the list on the main
     * thread. dbHelper is fetched again inside the emitter if the first lookup returned null.
     */
    private fun getData() {
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
        val observable = Observable.create<List<DBUserMeal>> { emitter ->
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            // The user id is turned into a string for the query. If the session has no user, the
            // !! throws inside create, which reaches onError and is only printed.
            emitter.onNext(dbHelper!!.userMealsDAO().getAllMealsByDate(selectedDate, appSession!!.user!!.id.toString()))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    log(javaClass.name, "data exist is " + it.size)
                    setData(it)
                })
    }

    /**
     * Starts from empty lists and zero totals, so each reload replaces the earlier data.
     * todayEaten adds each row's calories truncated to Int: rows of 99.6 and 50.7 give 149, while
     * the slot total keeps 150.3.
     */
    private fun setData(it: List<DBUserMeal>) {
        breakfastCal = 0.0
        morningCal = 0.0
        lunchCal = 0.0
        eveningCal = 0.0
        dinnerCal = 0.0
        breakfastList.clear()
        morningList.clear()
        lunchList.clear()
        eveningList.clear()
        dinnerList.clear()
        appSession!!.todayEaten = 0
        for (dbMealDTO in it) {
            log(javaClass.name, "name of food is " + dbMealDTO.name)
            val dto = MealsDTO()
            dto.name = dbMealDTO.name
            dto.uuid = dbMealDTO.uuid
            dto.unit = dbMealDTO.unit
            dto.fId = dbMealDTO.fId
            dto.calorie = dbMealDTO.calories
            dto.quantity = dbMealDTO.quantity
            appSession!!.todayEaten = appSession!!.todayEaten + dto.calorie.toInt()
            // A mealType outside the five known strings still counts toward todayEaten but goes
            // into no list and no slot total.
            when (dbMealDTO.mealType) {
                "breakfast" -> {
                    breakfastList.add(dto)
                    breakfastCal += dto.calorie
                }
                "morning_snack" -> {
                    morningList.add(dto)
                    morningCal += dto.calorie
                }
                "lunch" -> {
                    lunchList.add(dto)
                    lunchCal += dto.calorie
                }
                "evening_snack" -> {
                    eveningList.add(dto)
                    eveningCal += dto.calorie
                }
                "dinner" -> {
                    dinnerList.add(dto)
                    dinnerCal += dto.calorie
                }
            }
        }
        Log.i("MealList", "breakfastList : ${breakfastList.size}")
        Log.i("MealList", "morningList : ${morningList.size}")
        Log.i("MealList", "lunchList : ${lunchList.size}")
        Log.i("MealList", "eveningList : ${eveningList.size}")
        Log.i("MealList", "dinnerList : ${dinnerList.size}")
        // Every adapter is notified after the lists are refilled, so each list shows the new rows
        // together with the new totals from setCountData.
        breakfastAdapter!!.notifyDataSetChanged()
        morningAdapter!!.notifyDataSetChanged()
        lunchAdapter!!.notifyDataSetChanged()
        eveningAdapter!!.notifyDataSetChanged()
        dinnerAdapter!!.notifyDataSetChanged()
        setCountData()
        // A list is only ever made VISIBLE here, never hidden again, so a section emptied by a
        // reload keeps its earlier visibility.
        if (breakfastList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvBreakfast).visibility = View.VISIBLE
        }
        if (morningList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvMorningSnacks).visibility = View.VISIBLE
        }
        if (dinnerList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvDinner).visibility = View.VISIBLE
        }
        if (eveningList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvEveningSnacks).visibility = View.VISIBLE
        }
        if (lunchList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvLunch).visibility = View.VISIBLE
        }
    }

    /**
     * Prints each total to two decimals against the goal from the session user: a breakfastCal of
     * 312.456 and a goal of 400 give "312.46/400 Cal". String.format without a locale uses the
     * default locale, so the decimal mark follows the device. A missing user or detached view
     * throws, and the error is caught and printed.
     */
    private fun setCountData() {
        try {
            requireView().findViewById<TextView>(R.id.tvBreakfastCal).text = "${String.format("%.2f", breakfastCal)}/${appSession!!.user!!.goal.breakfastCal} Cal"
            requireView().findViewById<TextView>(R.id.tvMorningSnacksCal).text = "${String.format("%.2f", morningCal)}/${appSession!!.user!!.goal.morningCal} Cal"
            requireView().findViewById<TextView>(R.id.tvLunchCal).text = "${String.format("%.2f", lunchCal)}/${appSession!!.user!!.goal.lunchCal} Cal"
            requireView().findViewById<TextView>(R.id.tvEveningSnacksCal).text = "${String.format("%.2f", eveningCal)}/${appSession!!.user!!.goal.eveningCal} Cal"
            requireView().findViewById<TextView>(R.id.tvDinnerCal).text = "${String.format("%.2f", dinnerCal)}/${appSession!!.user!!.goal.dinnerCal} Cal"
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // Reports RESULT_OK with an empty Intent to whichever fragment set this one as its target.
        // This is skipped when there is no target or the request code is 0.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }

    /**
     * Ignores the request code, result code and data. Any call rebuilds the header, adapters and
     * data, and then refreshes the Dashboard. A fragment tagged "Dashboard" must be present, since
     * the cast throws otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initHeader()
        initView()
        val fragment = fragmentManager!!.findFragmentByTag("Dashboard") as Dashboard
        fragment.getCalorieEatenData()
    }
}
