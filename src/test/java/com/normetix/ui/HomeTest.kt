/*
 * Signs in a user with fixed daily and weight goals, can log one day of meal, water and workout
 * rows into Room, then launches MainActivity and inspects Home. Each test builds its state through
 * home(), so the goals and tutorial flags are in the session before MainActivity exists.
 * Assertions go through AppDriver.waitFor because Home fills its cards asynchronously. pickDay
 * forces the date strip to lay out so a row can be tapped. Across the tests, the date strip, the
 * dashboards each card opens, the goal-complete dialog and its share, the promotion dialog and the
 * tutorial overlays are each checked.
 */
package com.normetix.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.DB.Entity.DBUserWater
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Dialog.DialogGoalComplete
import com.normetix.MainActivity
import com.normetix.R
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
import org.robolectric.shadows.ShadowDialog
import me.toptas.fancyshowcase.FancyShowCaseView
import android.os.Environment
import android.view.ViewGroup
import com.normetix.Dialog.DialogPromotions
import java.io.File

/** Home, MainActivity's first tab: the day's cards from Room, the date strip, the dashboards and the goal dialog. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * This is a getter, so every use asks BaseDB.getInstance again rather than holding an instance
     * across a reset.
     */
    private val db get() = BaseDB.getInstance(AppDriver.context)!!
    /**
     * Re-evaluated on each access, so it matches the date Home uses as "today".
     */
    private val today get() = Utilities.getDateByFormat()

    /** Signs in with daily goals (eat, burn, glasses) and a weight goal, tutorials seen, then opens Home. */
    private fun home(email: String, eat: String = "2000", logToday: Boolean = false, tutorialsSeen: Boolean = true): Pair<MainActivity, Home> {
        val user = AppDriver.signIn(email)
        user.weight = "80"
        user.goal.totalCalEaten = eat
        user.goal.totalCalBurnt = "500"
        user.goal.totalGlassPerDay = "8"
        user.goal.dailyStepsCount = "10000"
        // Together with weight 80 and target 75, this gives the weight card 85 − 80 = 5 kg lost of
        // 85 − 75 = 10 kg, shown as "5.0 of 10.00 kgs lost".
        user.goal.initialWeight = "85"
        user.goal.targetWeight = "75"
        val session = AppSession.getInstance(AppDriver.context)
        session.user = user
        // When true, every tutorial is marked as seen, so no overlay covers Home.
        // tutorialsRunInTurnOnceAndNotAgain passes false to get the tour.
        session.isViewCalEatenTutorial = tutorialsSeen; session.isViewGlassesTutorial = tutorialsSeen; session.isViewCalBurntTutorial = tutorialsSeen
        session.isViewWeightLogTutorial = tutorialsSeen; session.isViewStepsTutorial = tutorialsSeen; session.isViewVideoTutorial = tutorialsSeen
        // The rows are written before MainActivity launches, so Home's first load already finds
        // them.
        if (logToday) logDay(today)
        val main = AppDriver.launch(MainActivity::class.java).get()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as Home
    }

    /** Logs a 350 cal meal, two glasses and a 120 cal workout on [date] for the signed-in user. */
    private fun logDay(date: String) {
        // This reads session.user, so it must run after home() has stored the user. The id is
        // stored as a string to match the entity's userId.
        val userId = AppSession.getInstance(AppDriver.context).user!!.id.toString()
        AppDriver.io {
            // Each uuid is a per-kind prefix plus the date, so logging several days gives distinct
            // rows.
            db.userMealsDAO().addSingleMeal(DBUserMeal().apply { this.userId = userId; uuid = "m-$date"; name = "Oats"; calories = 350.0; mealType = "breakfast"; this.date = date })
            db.userWaterDAO().addFirstGlass(DBUserWater().apply { this.userId = userId; uuid = "w-$date"; totalGlass = 2; this.date = date })
            db.userWorkoutDAO().addWorkout(DBUserWorkout().apply { this.userId = userId; uuid = "x-$date"; name = "Running"; calories = 120.0; this.date = date })
        }
    }

    private fun Home.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Taps the day [daysBack] before today on Home's date strip. */
    private fun pickDay(home: Home, daysBack: Int) {
        val strip = home.requireView().findViewById<RecyclerView>(R.id.hcvDate)
        // The strip's last item is today. daysBack 0 is itemCount − 1, and 1 is yesterday. For
        // example, with 30 items, daysBack 2 is position 27.
        val position = strip.adapter!!.itemCount - 1 - daysBack
        strip.scrollToPosition(position)
        // Until the RecyclerView is measured and laid out it has no bound rows, and
        // findViewHolderForAdapterPosition would return null. 1000×200 gives it room to bind the
        // scrolled-to row.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        strip.layout(0, 0, 1000, 200)
        strip.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aLoggedDayShowsItsTotalsAndAnotherDayOnTheStripShowsZeros() {
        val (_, home) = home("home-day@example.com", logToday = true)
        // The logged day shows 350 cal eaten, 120 cal burnt and 2 of the 8 glasses.
        assertTrue(home.text(R.id.tvFoodCalorie), AppDriver.waitFor { home.text(R.id.tvFoodCalorie).startsWith("350.00 of") })
        assertTrue(home.text(R.id.tvCalorieBurnt), AppDriver.waitFor { home.text(R.id.tvCalorieBurnt).startsWith("120.00 of") })
        assertTrue(home.text(R.id.tvGlassConsumed), AppDriver.waitFor { home.text(R.id.tvGlassConsumed) == "2 of 8 glasses consumed" })
        assertEquals("5.0 of 10.00 kgs lost", home.text(R.id.tvKgLost))
        assertEquals(today, home.selectedDate)

        // Yesterday has no rows, so every card must fall back to zero.
        pickDay(home, 1)
        assertEquals(AppDriver.context.getString(R.string.yesterday), home.text(R.id.tvDate))
        assertTrue(home.text(R.id.tvFoodCalorie), AppDriver.waitFor { home.text(R.id.tvFoodCalorie).startsWith("0.00 of") })
        assertTrue(home.text(R.id.tvCalorieBurnt), AppDriver.waitFor { home.text(R.id.tvCalorieBurnt).startsWith("0.00 of") })
        assertTrue(home.text(R.id.tvGlassConsumed), AppDriver.waitFor { home.text(R.id.tvGlassConsumed) == "0 of 8 glasses consumed" })
        // The eat goal is 2000 here and only 350 was logged, so the goal-complete dialog must not
        // appear.
        assertEquals(false, ShadowDialog.getLatestDialog() is DialogGoalComplete)
    }

    @Test
    fun eachCardOpensItsDashboardForTheShownDay() {
        val (main, home) = home("home-cards@example.com")
        // Picking two days back makes the shown day differ from today. The selected_date check
        // then proves each dashboard gets the shown day.
        pickDay(home, 2)
        // Each pair is a card id and the fragment tag it opens. Calorie and water both open
        // "Dashboard".
        val cards = listOf(
            R.id.llCalorieEaten to "Dashboard", R.id.llWaterDrink to "Dashboard", R.id.llWeight to "WeightDashboard",
            R.id.llWorkout to "WorkoutDashboard", R.id.rvSmartTracker to "GoogleFitAnalysis"
        )
        for ((card, tag) in cards) {
            home.requireView().findViewById<View>(card).performClick()
            assertTrue(tag, AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true })
            val opened: Fragment = main.supportFragmentManager.findFragmentByTag(tag)!!
            assertEquals(home.selectedDate, opened.requireArguments().getString("selected_date"))
            // Back pops the dashboard. The wait below ensures it is gone and Home is resumed
            // before the next card, so findFragmentByTag cannot find the previous one.
            main.onBackPressed()
            assertTrue(tag, AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag(tag) == null && home.isResumed })
        }
    }

    @Test
    fun crossingTheCalorieGoalShowsTheDialogOnceAndItsShareSendsAScreenshot() {
        // Granted up front because sharing from the dialog writes a screenshot file to storage.
        shadowOf(AppDriver.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // An eat goal of 300 with 350 logged today crosses the goal as soon as Home loads.
        val (main, home) = home("home-goal@example.com", eat = "300", logToday = true)
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog() is DialogGoalComplete && ShadowDialog.getLatestDialog().isShowing })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("You just crossed your fitness goal of 300 cals.", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())

        dialog.findViewById<View>(R.id.tvButton2).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.normetix.fileprovider", image.authority)
        // The shared Uri's last segment names the file under the app's external files directory. A
        // non-empty file shows that the screenshot was written.
        val shot = File(Environment.getExternalStorageDirectory(), "Android/data/${AppDriver.context.packageName}/files/${image.lastPathSegment}")
        assertTrue(shot.path, shot.length() > 0)

        // The same day picked again does not bring the dialog back.
        pickDay(home, 1)
        // Moving to yesterday and back to today re-selects the day whose goal was already crossed.
        pickDay(home, 0)
        // The condition is never true, so this simply waits the full 1500 ms and lets any delayed
        // dialog show up.
        AppDriver.waitFor(1500) { false }
        // Same instance and not showing means no new goal dialog was created on re-selecting the
        // day.
        assertTrue(ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)
    }

    @Test
    fun todaysPromotionShowsOnceAndItsBannerOpensPlans() {
        AppDriver.signIn("home-promo@example.com")
        // The promotion depends on the fetched base URLs, so they are loaded before Home opens.
        // home() signs the same address in again.
        assertTrue(AppDriver.fetchBaseUrls())
        val (main, _) = home("home-promo@example.com")
        val promo = ShadowDialog.getLatestDialog()
        assertTrue(promo is DialogPromotions && promo.isShowing)
        promo.findViewById<View>(R.id.ivPromotion).performClick()
        assertEquals(Plans::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // After a reset Home is opened again for the same user. The latest dialog must still be
        // the earlier instance, so the promotion is not shown a second time.
        AppDriver.reset()
        home("home-promo@example.com")
        assertTrue(ShadowDialog.getLatestDialog() === promo)
    }

    /**
     * Collects the tutorial overlays attached as direct children of the window's decor view.
     */
    private fun MainActivity.overlays() =
        (window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<FancyShowCaseView>() }

    @Test
    fun tutorialsRunInTurnOnceAndNotAgain() {
        val (main, _) = home("home-tour@example.com", tutorialsSeen = false)
        // Cal eaten, glasses, cal burnt, weight log, steps, video: a tap on each overlay hands on to the next.
        repeat(6) { step ->
            assertTrue("step $step", AppDriver.waitFor { main.overlays().size == 1 })
            // Tapping the overlay's first child dismisses it. The loop then waits for exactly one
            // overlay again, the next tutorial.
            main.overlays().single().getChildAt(0).performClick()
        }
        assertTrue(AppDriver.waitFor { main.overlays().isEmpty() })

        AppDriver.reset()
        val again = AppDriver.launch(MainActivity::class.java).get()
        // This waits out 1500 ms so a tutorial that would start late would have shown by the
        // check.
        AppDriver.waitFor(1500) { false }
        assertTrue(again.overlays().isEmpty())
    }
}
