/*
 * Robolectric tests that drive the water and weight screens by real clicks and then check up to
 * three places: the text on screen, the Room rows read through AppDriver.io, and what the backend
 * returns for the signed-in user. Each test signs in and opens Home through home(), then taps its
 * way to WaterLogs, WeightTimeline or WeightAdd. Any effect that may arrive later is checked by
 * polling with AppDriver.waitFor, not by asserting straight after a click. Fragments are looked up
 * again through shown() after each change instead of being kept, and AppDriver.reset runs on both
 * sides of every test.
 */
package com.normetix.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.SplashActivity
import com.normetix.WaterTakenActivity
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.roundview.RoundTextView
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

/** Water (Home's water card, WaterLogs, WaterTakenActivity) and weight (WeightAdd, WeightTimeline). */
@RunWith(RobolectricTestRunner::class)
class WaterWeightTest {
    /**
     * Resetting both before and after each test keeps a test from seeing state that another test
     * left behind.
     */
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * A getter, not a stored property, so each use asks BaseDB for its instance at that moment
     * instead of holding one captured when the test object was built.
     */
    private val db get() = BaseDB.getInstance(AppDriver.context)!!

    /** Signs in and opens MainActivity on Home. */
    private fun home(email: String): Pair<MainActivity, Home> {
        AppDriver.signIn(email)
        val main = AppDriver.launch(MainActivity::class.java).get()
        // Home is put into R.id.container after launch, so the test waits for it; without the wait
        // the cast on the next line could fail on an empty or different container.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as Home
    }

    /**
     * Searches every fragment of the activity, not only the container, and gives null when none of
     * type T is there, so waitFor can poll it until the fragment appears.
     */
    private inline fun <reified T> MainActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** The glass logs the backend holds for the signed-in user. */
    private fun serverGlasses(): String {
        val api = ApiClient.client.create(ApiInterface::class.java)
        // The call runs synchronously on the test thread with the session token after "bearer "
        // and no query parameters.
        val body = api.getUserGlassCount("bearer " + AppSession.getInstance(AppDriver.context).user!!.token, emptyMap()).execute().body()
        // The response body is turned back into JSON with Gson and only its "result" member is
        // kept as raw text, so tests can match substrings such as "quantity":"1".
        return JsonParser().parse(Gson().toJson(body)).asJsonObject.get("result").toString()
    }

    @Test
    fun twoGlassesAddedAndOneRemovedLeavesOneInRoomAndOnTheServer() {
        val (main, home) = home("water@example.com")
        home.requireView().findViewById<LinearLayout>(R.id.llWaterDrink).performClick()
        assertTrue(AppDriver.waitFor { main.shown<WaterLogs>()?.view != null })
        // Each change rebuilds the dashboard's pages, so the log page is looked up again after it.
        fun logs() = main.shown<WaterLogs>()!!.requireView()
        // Each tap waits until the count shows the expected value, so the next tap starts from a
        // settled screen: add, add, subtract gives 1, 2, then 1.
        fun tap(id: Int, expected: String) {
            logs().findViewById<ImageView>(id).performClick()
            assertTrue(AppDriver.waitFor { main.shown<WaterLogs>()?.view?.findViewById<TextView>(R.id.tvGlassCount)?.text == expected })
        }
        tap(R.id.ivAddGlass, "1")
        tap(R.id.ivAddGlass, "2")
        tap(R.id.ivSubtractGlass, "1")

        val userId = AppSession.getInstance(AppDriver.context).user!!.id.toString()
        // Today's Room row must hold the net total after all three taps, 1, not the number of
        // taps.
        assertEquals(1, AppDriver.io { db.userWaterDAO().getWaterByDate(Utilities.getDateByFormat(), userId).totalGlass })
        // The upload finishes later than the click, so the server is polled; it reports the
        // quantity as a string.
        assertTrue(AppDriver.waitFor { serverGlasses().contains("\"quantity\":\"1\"") })
        // The server's answer is passed as the failure message, so a failing run shows what the
        // backend held; the Dashboard's tvCalCount text must begin with the glass count, "1 of".
        assertTrue(serverGlasses(), AppDriver.waitFor { main.shown<Dashboard>()!!.requireView().findViewById<TextView>(R.id.tvCalCount).text.startsWith("1 of") })
    }

    @Test
    fun aGlassAddedAfterTheDaysUploadAlsoReachesTheServer() {
        val (main, home) = home("water-second@example.com")
        home.requireView().findViewById<LinearLayout>(R.id.llWaterDrink).performClick()
        assertTrue(AppDriver.waitFor { main.shown<WaterLogs>()?.view != null })
        fun tap(expected: String) {
            main.shown<WaterLogs>()!!.requireView().findViewById<ImageView>(R.id.ivAddGlass).performClick()
            assertTrue(AppDriver.waitFor { main.shown<WaterLogs>()?.view?.findViewById<TextView>(R.id.tvGlassCount)?.text == expected })
        }
        val userId = AppSession.getInstance(AppDriver.context).user!!.id.toString()
        tap("1")
        // Waits until Room marks the day's row "uploaded", so the second glass is added only after
        // the first upload has finished; the test then checks that this later change still reaches
        // the server as quantity 2.
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userWaterDAO().getWaterByDate(Utilities.getDateByFormat(), userId).uploadStatus } == "uploaded" })
        tap("2")
        assertTrue(serverGlasses(), AppDriver.waitFor { serverGlasses().contains("\"quantity\":\"2\"") })
    }

    @Test
    fun removingAGlassAtZeroIsRefused() {
        val (main, home) = home("dry@example.com")
        home.requireView().findViewById<LinearLayout>(R.id.llWaterDrink).performClick()
        assertTrue(AppDriver.waitFor { main.shown<WaterLogs>()?.view != null })
        val logs = main.shown<WaterLogs>()!!.requireView()
        // A new user starts at "0"; waiting for it makes sure the count has loaded before the
        // subtract tap.
        assertTrue(AppDriver.waitFor { logs.findViewById<TextView>(R.id.tvGlassCount).text == "0" })

        logs.findViewById<ImageView>(R.id.ivSubtractGlass).performClick()
        // The condition is never true, so this only lets 1500 ms pass, giving any work started by
        // the refused tap time to run before the checks below.
        AppDriver.waitFor(1500) { false }
        assertEquals("0", logs.findViewById<TextView>(R.id.tvGlassCount).text.toString())
        // Not even a zero row may be stored for the refused tap.
        assertTrue(AppDriver.io { db.userWaterDAO().getAllWaterAnalysisData() }.isEmpty())
    }

    @Test
    fun weightEntryShowsInTheTimeline() {
        // West of UTC, where a day read as UTC midnight would show as the day before.
        val zone = java.util.TimeZone.getDefault()
        // The try/finally puts the old default zone back, so later tests don't run in New York
        // time.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"))
        try { weightEntryShowsInTheTimelineOnItsDay() } finally { java.util.TimeZone.setDefault(zone) }
    }

    private fun weightEntryShowsInTheTimelineOnItsDay() {
        val (main, home) = home("weight@example.com")
        home.requireView().findViewById<LinearLayout>(R.id.llWeight).performClick()
        assertTrue(AppDriver.waitFor { main.shown<WeightTimeline>()?.view != null })
        main.shown<WeightTimeline>()!!.requireView().findViewById<RoundTextView>(R.id.tvAddWeightLog).performClick()
        assertTrue(AppDriver.waitFor { main.shown<WeightAdd>()?.view != null })
        val add = main.shown<WeightAdd>()!!.requireView()
        // Three taps on the plus button must add up to exactly "1.5 Kgs" on screen.
        repeat(3) { add.findViewById<ImageView>(R.id.ivAddWeight).performClick() }
        assertEquals("1.5 Kgs", add.findViewById<TextView>(R.id.tvWeight).text.toString())
        add.findViewById<RoundTextView>(R.id.tvDone).performClick()

        val userId = AppSession.getInstance(AppDriver.context).user!!.id.toString()
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userWeightDAO().getAllWeightLog(userId) }.size == 1 })
        val rows = main.shown<WeightTimeline>()!!.requireView().findViewById<RecyclerView>(R.id.rvWeightTimeline)
        assertTrue(AppDriver.waitFor {
            // Robolectric does no layout pass by itself; measuring and laying out into a fixed
            // 1000 by 2000 box on every poll makes the RecyclerView create its rows.
            rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
            rows.childCount == 1 && rows.getChildAt(0).findViewById<TextView>(R.id.tvWeight).text.contains("1.5")
        })
        // Formatted in the New York default zone with the same pattern as the row, so a date that
        // slipped to the day before would not match.
        val today = java.text.SimpleDateFormat("EEEE, dd MMM yyyy").format(java.util.Date())
        assertEquals(today, rows.getChildAt(0).findViewById<TextView>(R.id.tvDate).text.toString())
        // Another entry can be added from the loaded timeline.
        assertEquals(android.view.View.VISIBLE, main.shown<WeightTimeline>()!!.requireView().findViewById<RoundTextView>(R.id.tvAddWeightLog).visibility)
    }

    @Test
    fun waterReminderScreenWithNoUserOpensTheSplash() {
        val screen = AppDriver.launch(WaterTakenActivity::class.java).get()
        screen.findViewById<TextView>(R.id.btnLaunch).performClick()
        // The application's shadow records started activities; nextStartedActivity takes the
        // earliest one not yet read.
        val started = shadowOf(AppDriver.context).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        // Besides opening the splash, the reminder screen must finish itself.
        assertTrue(screen.isFinishing)
    }
}
