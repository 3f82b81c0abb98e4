/*
 * Exercises the steps features. Step counts are put in with StepStore.add, and grantFit plays
 * Google's sign-in screen by saving an account with the Fit read scope and returning it as the
 * activity result. Each test signs in, opens MainActivity on Home with every tutorial marked seen,
 * then drives Home's steps card, the GoogleFitAnalysis screen, its popup menu or its goal dialog.
 * Driver, step and saved-account state are cleared both before and after every test.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zzp
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.StepStore
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Steps from Google Fit: Home's steps card, GoogleFitAnalysis and its goal dialog. */
@RunWith(RobolectricTestRunner::class)
class StepsTest {
    /**
     * setUp reuses tearDown, so a test begins from the same empty state even if an earlier run
     * stopped before its own teardown.
     */
    @Before
    fun setUp() = tearDown()

    @After
    fun tearDown() {
        AppDriver.reset()
        StepStore.clear()
        // Clears the store grantFit saves the Google account into, so no test starts with Fit
        // access already granted.
        zzp.zzd(AppDriver.context).clear()
    }

    /** Home for a returning user (the tour seen; StartActivity has set up Utilities, as before MainActivity). */
    private fun home(email: String): Pair<MainActivity, Home> {
        AppDriver.signIn(email)
        AppSession.getInstance(AppDriver.context).apply {
            isViewCalEatenTutorial = true; isViewGlassesTutorial = true; isViewCalBurntTutorial = true
            isViewWeightLogTutorial = true; isViewStepsTutorial = true; isViewVideoTutorial = true
        }
        // Called only for its side effect; the returned instance is not kept.
        Utilities.getInstance(AppDriver.context)
        val main = AppDriver.launch(MainActivity::class.java).get()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as Home
    }

    /** Plays Google's sign-in screen: the account it returns holds the Fit read scope. */
    private fun grantFit(main: MainActivity) {
        val asked = shadowOf(main).nextStartedActivityForResult
        // The started activity must be Google's sign-in hub, checked by class name; its intent is
        // the failure message.
        assertTrue(asked.intent.toString(), asked.intent.component!!.className.contains("SignInHub"))
        val account = GoogleSignInAccount.zaa("""{"id":"g-14","email":"walker@example.com","displayName":"W",
            "expirationTime":4102444800,"obfuscatedIdentifier":"o14","grantedScopes":["email","https://www.googleapis.com/auth/fitness.activity.read"]}""")
        // Google's sign-in screen saves the account it returns; GoogleSignIn.getLastSignedInAccount reads it back.
        zzp.zzd(main).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        // The account and Status.RESULT_SUCCESS travel as extras of an OK result, the reply a
        // completed sign-in sends back.
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data)
    }

    private fun openSteps(main: MainActivity, home: Home): GoogleFitAnalysis {
        home.requireView().findViewById<View>(R.id.rvSmartTracker).performClick()
        assertTrue(AppDriver.waitFor { (main.supportFragmentManager.findFragmentByTag("GoogleFitAnalysis"))?.view != null })
        return main.supportFragmentManager.findFragmentByTag("GoogleFitAnalysis") as GoogleFitAnalysis
    }

    private fun pickFromMenu(screen: GoogleFitAnalysis, item: Int) {
        screen.requireView().findViewById<View>(R.id.ivMenu).performClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is not tapped; its click listener is called directly with the chosen item, the
        // same call a tap would make.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    /** The goal dialog, opened from the screen's menu. */
    private fun goalDialog(screen: GoogleFitAnalysis): EditText {
        pickFromMenu(screen, R.id.steps_goal_menu)
        return ShadowDialog.getLatestDialog().findViewById(R.id.etSteps)
    }

    @Test
    fun stepsStoredForTodayShowOnHomeAndTheStepsScreen() {
        val (main, home) = home("steps14@example.com")
        StepStore.add(Calendar.getInstance().timeInMillis, 4000)
        val steps = home.requireView().findViewById<TextView>(R.id.tvSteps)
        // Tapping sync starts Google sign-in, so grantFit has to answer it before any steps can
        // show.
        home.requireView().findViewById<View>(R.id.tvStepsSync).performClick()
        grantFit(main)
        assertTrue(steps.text.toString(), AppDriver.waitFor { steps.isShown && steps.text.startsWith("4000 of") })

        val userId = AppSession.getInstance(main).user!!.id.toString()
        val today = Utilities.getDateByFormat()
        assertTrue(AppDriver.waitFor {
            // The day's google_fit workout row carries the step count, 4000, in its timeInMin
            // field.
            AppDriver.io { BaseDB.getInstance(main)!!.userWorkoutDAO().getAllWorkoutByDateAndType(today, userId, "google_fit") }
                .map { it.timeInMin } == listOf(4000)
        })
        // 0.11 cal a step, the day's Google Fit workout, refreshed on the burnt card.
        val burnt = home.requireView().findViewById<TextView>(R.id.tvCalorieBurnt)
        // 4000 steps × 0.11 = 440.00, the figure the burnt card must start with.
        assertTrue(burnt.text.toString(), AppDriver.waitFor { burnt.text.startsWith("440.00 of") })

        val screen = openSteps(main, home)
        val count = screen.requireView().findViewById<TextView>(R.id.tvStepCount)
        assertTrue(count.text.toString(), AppDriver.waitFor { count.text.toString() == "4000 of" })
        val bars = screen.requireView().findViewById<BarChart>(R.id.chart1).data.dataSets[0]
        // The chart holds 30 days with today last: index 29 has the 4000 steps, and index 28, the
        // day before, has none.
        assertEquals(30, bars.entryCount)
        assertEquals(4000f, bars.getEntryForIndex(29).y)
        assertEquals(0f, bars.getEntryForIndex(28).y)
    }

    @Test
    fun theStepsScreenAsksForFitAccessAndReadsOnceGranted() {
        val (main, home) = home("stepsask@example.com")
        StepStore.add(Calendar.getInstance().timeInMillis, 4000)
        val screen = openSteps(main, home)
        // Here no sync is tapped; opening the steps screen is what starts the sign-in that
        // grantFit answers.
        grantFit(main)
        val count = screen.requireView().findViewById<TextView>(R.id.tvStepCount)
        assertTrue(count.text.toString(), AppDriver.waitFor { count.text.toString() == "4000 of" })
        val account = screen.requireView().findViewById<TextView>(R.id.tv_switch)
        // The email shown comes from the account grantFit returned.
        assertTrue(AppDriver.waitFor { account.text.toString() == "Switch to another account : walker@example.com" })
    }

    @Test
    fun theMenuOpensTheWalkReminder() {
        val (main, home) = home("stepswalk@example.com")
        pickFromMenu(openSteps(main, home), R.id.set_walk_reminder)
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("WalkReminder")?.view != null })
    }

    @Test
    fun anEmptyGoalIsRefused() {
        val (main, home) = home("stepsempty@example.com")
        val screen = openSteps(main, home)
        val goal = screen.requireView().findViewById<TextView>(R.id.tvStepGoalCount)
        val before = goal.text.toString()
        goalDialog(screen).setText("")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("Please enter your steps goal", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(before, goal.text.toString())
    }

    @Test
    fun aGoalSetReachesTheServer() {
        val (main, home) = home("stepsgoal@example.com")
        // Updates go through the base URLs, so the test waits for them before saving a goal.
        assertTrue(AppDriver.awaitBaseUrls())
        val screen = openSteps(main, home)
        goalDialog(screen).setText("6000")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming the goal closes GoogleFitAnalysis; only after that are session and backend
        // read.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("GoogleFitAnalysis") == null })
        assertEquals("6000", AppSession.getInstance(main).user!!.goal.dailyStepsCount)
        // Signing in again fetches the user from the backend, showing the goal was stored there
        // and not only in the session.
        assertEquals("6000", AppDriver.signIn("stepsgoal@example.com").goal.dailyStepsCount)
    }
}
