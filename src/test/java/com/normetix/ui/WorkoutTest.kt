/*
 * Robolectric tests for workouts: they go from Home's workout card to WorkoutLogs, then through
 * WorkoutInnerDashboard with its list and video pages to WorkoutAddActivity, SuggestWorkout and
 * the WorkoutAnalysis chart. The fields main, inner and forResult are filled by openLogs and
 * openList, so openList and openAdd only work after openLogs has run. Activities started for a
 * result don't send it back to main here, so tests hand it over with receiveResult using the
 * intent saved at launch. Results are checked on screen, in Room through AppDriver.io and on the
 * backend through serverWorkouts().
 */
package com.normetix.ui

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.WorkoutAddActivity
import com.normetix.WorkoutInnerDashboard
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.LoadDataForDB
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Workouts: Home's burnt card -> WorkoutLogs -> WorkoutInnerDashboard/WorkoutList -> WorkoutAddActivity. */
@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    @Before
    fun setUp() {
        AppDriver.reset()
        // A new process: Home hands its activity to SetReminder on first use.
        SetReminder.instance = null
        // Both static fields of SetReminder are cleared, so no activity from an earlier test is
        // kept.
        SetReminder.activity = null
    }

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * A getter, so each use asks BaseDB for its instance at that moment.
     */
    private val db get() = BaseDB.getInstance(AppDriver.context)!!
    /**
     * Set by openLogs or by the analysis test; logsView and the menu checks read it and fail if it
     * was never set.
     */
    private lateinit var main: MainActivity

    /** The signed-in user's workouts on the backend, as its JSON text. */
    private fun serverWorkouts(): String {
        val api = ApiClient.client.create(ApiInterface::class.java)
        // Same shape as the water test's helper: a synchronous call with the session token,
        // keeping only the "result" member as JSON text.
        val body = api.getUserWorkout("bearer " + AppSession.getInstance(AppDriver.context).user!!.token, emptyMap()).execute().body()
        return JsonParser().parse(Gson().toJson(body)).asJsonObject.get("result").toString()
    }

    private fun rows(list: RecyclerView): List<View> {
        // With no layout pass the RecyclerView has no children; laying it out into a 1000 by 3000
        // box binds them. Only rows attached after that layout are returned, not every adapter
        // item.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * WorkoutLogs is searched among all fragments, not only the container, and the first one is
     * used.
     */
    private fun logsView() = main.supportFragmentManager.fragments.filterIsInstance<WorkoutLogs>().first().requireView()

    /** Signs in (which loads the exercises into Room) with an 80 kg weight, then opens WorkoutLogs from Home. */
    private fun openLogs(email: String) {
        val user = AppDriver.signIn(email)
        // The weight is set to "80" and stored back in the session, so the calorie sums in the
        // tests work from 80 kg.
        user.weight = "80"
        AppSession.getInstance(AppDriver.context).user = user
        // The exercises load later; waiting until the workout table has rows keeps the list from
        // opening empty.
        LoadDataForDB(AppDriver.context).getData("", null, "exercise")
        assertTrue(AppDriver.waitFor { AppDriver.io { db.workoutDAO().getAllWorkout() }.isNotEmpty() })
        main = AppDriver.launch(MainActivity::class.java).get()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        (main.supportFragmentManager.findFragmentById(R.id.container) as Home).requireView()
            .findViewById<LinearLayout>(R.id.llWorkout).performClick()
        // WorkoutLogs is not necessarily in R.id.container, so any fragment with that type and a
        // view counts.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.fragments.any { it is WorkoutLogs && it.view != null } })
    }

    private lateinit var inner: WorkoutInnerDashboard
    /**
     * The intent main started for a result; kept so a test can later hand main a result for it
     * with receiveResult.
     */
    private lateinit var forResult: android.content.Intent

    /** Opens WorkoutInnerDashboard from the logs and returns its exercise list, filled from Room. */
    private fun openList(): View {
        logsView().findViewById<CardView>(R.id.cvAddActivity).performClick()
        // Read from main's shadow before AppDriver.next moves to the new screen.
        forResult = shadowOf(main).nextStartedActivityForResult.intent
        inner = AppDriver.next() as WorkoutInnerDashboard
        val page = inner.supportFragmentManager.fragments.filterIsInstance<WorkoutList>().first().requireView()
        // More than one row shows that the Room exercises have arrived; openAdd then narrows the
        // list by search.
        assertTrue(AppDriver.waitFor { (page.findViewById<RecyclerView>(R.id.rvMeals).adapter?.itemCount ?: 0) > 1 })
        return page
    }

    /** Opens WorkoutAddActivity for "Skipping Rope", found by the list's search, as a tap on the list does. */
    private fun openAdd(): Pair<android.content.Intent, WorkoutAddActivity> {
        val page = openList()
        val list = page.findViewById<RecyclerView>(R.id.rvMeals)
        // The search must leave exactly one row, whose text is "Skipping Rope +".
        page.findViewById<EditText>(R.id.etSearch).setText("skipping")
        assertTrue(AppDriver.waitFor { list.adapter!!.itemCount == 1 })
        val row = rows(list).single()
        assertEquals("Skipping Rope +", row.findViewById<TextView>(R.id.tvText).text.toString())
        row.performClick()
        // Returns the intent saved by openList, which is the one main later gets its result for,
        // together with the add screen that the row's tap started.
        return forResult to AppDriver.next() as WorkoutAddActivity
    }

    private fun type(screen: Activity, minutes: String) {
        val input = screen.findViewById<EditText>(R.id.etInput1)
        // Focus is taken before the text is set, as when a user types into the field.
        input.requestFocus()
        input.setText(minutes)
    }

    /**
     * Null when the logs' list has no row; the delete step waits for that.
     */
    private fun workoutRow(): View? = rows(logsView().findViewById(R.id.rvWorkout)).firstOrNull()

    /** Taps the row's menu and the item of the list the (appcompat) popup shows. */
    private fun menu(row: View, item: Int) {
        row.findViewById<ImageView>(R.id.ivMenu).performClick()
        // Depth-first search through the popup's views for the first ListView.
        fun find(v: View): ListView? = v as? ListView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val list = find(shadowOf(AppDriver.context).latestPopupWindow.contentView)!!
        // The position is chosen by the MenuItem id, so a change in menu order doesn't change what
        // is tapped.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == item }
        list.performItemClick(null, position, list.adapter.getItemId(position))
    }

    @Test
    fun workoutIsAddedEditedAndDeletedInRoomOnScreenAndOnTheServer() {
        openLogs("workout@example.com")
        val (forResult, add) = openAdd()
        type(add, "30")
        // 30 minutes at the exercise's rate (1) for 80 kg: 1 * 80 / 60 * 30.
        assertEquals("40 Cal", add.findViewById<TextView>(R.id.tvFoodCal).text.toString())
        add.findViewById<RoundTextView>(R.id.tvAddActivity).performClick()
        // Saving closes the add screen.
        assertTrue(AppDriver.waitFor { add.isFinishing })
        inner.findViewById<ImageView>(R.id.ivBack).performClick()
        // Back on the inner dashboard, RESULT_OK is then delivered to main by hand for the intent
        // saved when the list was opened.
        shadowOf(main).receiveResult(forResult, Activity.RESULT_OK, null)

        assertTrue(AppDriver.waitFor { workoutRow()?.findViewById<TextView>(R.id.tvCalorie)?.text?.startsWith("40") == true })
        assertEquals("30 Min doing Skipping Rope", workoutRow()!!.findViewById<TextView>(R.id.tvContent).text.toString())
        // Read by the date the add screen got in its "selected_date" extra and the user id;
        // single() requires exactly one row.
        val stored = AppDriver.io { db.userWorkoutDAO().getAllWorkoutByDate(add.intent.getStringExtra("selected_date")!!, AppSession.getInstance(AppDriver.context).user!!.id.toString()) }.single()
        assertEquals(40.0, stored.calories, 0.0)
        // The backend keeps calories and time as strings, so both are matched in quotes.
        assertTrue(AppDriver.waitFor { serverWorkouts().contains("\"calories\":\"40.0\"") && serverWorkouts().contains("\"time\":\"30\"") })

        // Edit: 45 minutes.
        menu(workoutRow()!!, R.id.navigation_edit)
        // Edit also starts WorkoutAddActivity for a result; its intent is kept to return RESULT_OK
        // to main below.
        val editIntent = shadowOf(main).nextStartedActivityForResult.intent
        val edit = AppDriver.next() as WorkoutAddActivity
        assertEquals("Update Activity", edit.findViewById<RoundTextView>(R.id.tvAddActivity).text.toString())
        type(edit, "45")
        // 45 minutes at the same rate: 1 * 80 / 60 * 45 = 60.
        assertEquals("60 Cal", edit.findViewById<TextView>(R.id.tvFoodCal).text.toString())
        edit.findViewById<RoundTextView>(R.id.tvAddActivity).performClick()
        assertTrue(AppDriver.waitFor { edit.isFinishing })
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null)

        assertTrue(AppDriver.waitFor { workoutRow()?.findViewById<TextView>(R.id.tvCalorie)?.text?.startsWith("60") == true })
        assertEquals("45 Min doing Skipping Rope", workoutRow()!!.findViewById<TextView>(R.id.tvContent).text.toString())
        // Looked up by the first row's uuid, so the edit must have updated that row rather than
        // added another.
        val edited = AppDriver.io { db.userWorkoutDAO().getWorkoutByUUId(stored.uuid) }.single()
        assertEquals(60.0, edited.calories, 0.0)
        assertEquals(45, edited.timeInMin)
        // The server's answer is passed as the failure message, so a failing run shows what it
        // held.
        assertTrue(serverWorkouts(), AppDriver.waitFor { serverWorkouts().contains("\"calories\":\"60.0\"") && serverWorkouts().contains("\"time\":\"45\"") })

        // Delete.
        menu(workoutRow()!!, R.id.navigation_delete)
        assertTrue(AppDriver.waitFor { workoutRow() == null })
        // After the delete the server's result is an empty JSON array.
        assertTrue(AppDriver.waitFor { serverWorkouts() == "[]" })
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userWorkoutDAO().getWorkoutByUUId(stored.uuid) }.isEmpty() })
    }

    @Test
    fun workoutOfZeroCaloriesIsRefused() {
        openLogs("rest@example.com")
        val (_, add) = openAdd()
        type(add, "0")
        add.findViewById<RoundTextView>(R.id.tvAddActivity).performClick()
        // 0 minutes gives 0 calories, which the screen refuses with this toast and stays open.
        assertEquals("Calorie value should be greater than zero", ShadowToast.getTextOfLatestToast())
        assertTrue(!add.isFinishing)
        // The method named getAllWaterAnalysisData on the workout DAO must return no rows, so
        // nothing was stored.
        assertTrue(AppDriver.io { db.userWorkoutDAO().getAllWaterAnalysisData() }.isEmpty())
    }

    @Test
    fun aDecimalDirectCalorieIsShownWhole() {
        openLogs("decimal@example.com")
        val (_, add) = openAdd()
        type(add, "30")
        // A direct calorie value replaces the 40 worked out from 30 minutes; 12.5 is shown without
        // its fraction, as "12 Cal".
        add.findViewById<EditText>(R.id.etDirectCalorie).setText("12.5")
        assertEquals("12 Cal", add.findViewById<TextView>(R.id.tvFoodCal).text.toString())
    }

    @Test
    fun workoutNotInTheListIsSuggestedToTheServer() {
        openLogs("suggest-workout@example.com")
        val page = openList()
        val search = page.findViewById<EditText>(R.id.etSearch)
        search.setText("Underwater hocke")
        // Waiting for an empty list makes sure the search has run; the last letter is then
        // appended, and the not-found panel and the suggestion carry the full text "Underwater
        // hockey".
        assertTrue(AppDriver.waitFor { page.findViewById<RecyclerView>(R.id.rvMeals).adapter!!.itemCount == 0 })
        search.append("y")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.llNotFound).visibility)
        page.findViewById<RoundTextView>(R.id.tvAddFoodDatabase1).performClick()
        // The not-found button opens SuggestWorkout with the search text already filled in.
        val suggest = AppDriver.next() as SuggestWorkout
        assertEquals("Underwater hockey", suggest.findViewById<EditText>(R.id.etSuggestFood).text.toString())
        suggest.findViewById<EditText>(R.id.etSuggestDesc).setText("Played in a pool")
        suggest.findViewById<TextView>(R.id.tvAddFoodDatabase).performClick()
        // The backend's answer names the suggestion it stored.
        assertTrue(AppDriver.waitFor { suggest.isFinishing })
        assertEquals("Thanks, we will look at adding Underwater hockey.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun analysisDrawsEachDaysBurntTotal() {
        // signIn returns the user, whose id the rows below are stored under.
        val userId = AppDriver.signIn("workout-analysis@example.com").id.toString()
        val today = Utilities.getDateByFormat()
        AppDriver.io {
            // Two workouts on today's date, 120 and 80, which the chart must show as one bar of
            // 200.
            listOf("a1" to 120.0, "a2" to 80.0).forEach { (id, cal) ->
                db.userWorkoutDAO().addWorkout(DBUserWorkout().apply { this.userId = userId; uuid = id; name = "Running"; calories = cal; date = today })
            }
        }
        main = AppDriver.launch(MainActivity::class.java).get()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        (main.supportFragmentManager.findFragmentById(R.id.container) as Home).requireView()
            .findViewById<LinearLayout>(R.id.llWorkout).performClick()
        // No exercises are loaded here; the test only waits for WorkoutAnalysis to have a view.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.fragments.any { it is WorkoutAnalysis && it.view != null } })
        val chart = main.supportFragmentManager.fragments.filterIsInstance<WorkoutAnalysis>().first().requireView().findViewById<BarChart>(R.id.chart1)
        assertTrue(AppDriver.waitFor { chart.data != null })
        val bars = chart.data.dataSets[0]
        // 31 bars, the last one, index 30, for today with 200 and index 29 with 0 since nothing
        // was logged the day before.
        assertEquals(31, bars.entryCount)
        assertEquals(200f, bars.getEntryForIndex(30).y)
        assertEquals(0f, bars.getEntryForIndex(29).y)
    }

    @Test
    fun viewAllOnTheVideosPageListsARowsVideosAndATapPlaysOne() {
        openLogs("viewall-workout@example.com")
        openList()
        // Polls until the holder at position 0 is bound, then returns its row view.
        fun firstRow(page: AddWorkoutByVideos): View {
            val rv = page.requireView().findViewById<RecyclerView>(R.id.rvList)
            assertTrue(AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
            return rv.findViewHolderForAdapterPosition(0)!!.itemView
        }
        val videos = inner.supportFragmentManager.fragments.filterIsInstance<AddWorkoutByVideos>().first()
        firstRow(videos).findViewById<View>(R.id.tvViewAll).performClick()
        var all: AddWorkoutByVideos? = null
        // View all opens another AddWorkoutByVideos; it is told apart from the first page by
        // identity, taking the last such fragment that is not videos.
        assertTrue(AppDriver.waitFor { all = inner.supportFragmentManager.fragments.filterIsInstance<AddWorkoutByVideos>().lastOrNull { it !== videos }; all?.view != null })
        val tiles = firstRow(all!!).findViewById<RecyclerView>(R.id.rvList)
        assertTrue(AppDriver.waitFor { tiles.findViewHolderForAdapterPosition(0) != null })
        tiles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivImage).performClick()
        val started = shadowOf(inner).nextStartedActivityForResult.intent
        // The tapped tile starts an activity for a result, with title "Sun Salutation" and from
        // "fromWorkout".
        assertEquals("Sun Salutation" to "fromWorkout", started.getStringExtra("title") to started.getStringExtra("from"))
    }

    @Test
    fun loggingOutTheOtherDeviceFromTheVideosPageLetsItsVideosPlay() {
        openLogs("twodevices-workout@example.com")
        // The same account signs in from a second device, "device-2", straight through the API,
        // and the call must report success.
        assertTrue(ApiClient.client.create(ApiInterface::class.java).userLogin(mapOf("email" to "twodevices-workout@example.com",
            "password" to "secret1", "social_type" to "email", "social_id" to "", "imei" to "device-2")).execute().body()!!.statusCode)
        openList()
        val videos = inner.supportFragmentManager.fragments.filterIsInstance<AddWorkoutByVideos>().first()
        // Fetching the current plan with another device signed in must turn canPlayVideo off.
        videos.getCurrentPlan()
        assertTrue(AppDriver.waitFor { !videos.canPlayVideo })
        // Logging out the other device must turn canPlayVideo back on.
        videos.logoutFromOther()
        assertTrue(AppDriver.waitFor { videos.canPlayVideo })
    }
}
