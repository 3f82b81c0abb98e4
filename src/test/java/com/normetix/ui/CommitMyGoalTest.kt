/*
 * Drives the goal flow end to end. openGoal signs a user in, gives them fixed body figures and
 * fetches the base URLs. It then opens MainActivity on the Profile tab and clicks the goal row to
 * reach CommitMyGoal. Each test clicks the commit button and checks one outcome. Either GoalShow
 * shows the new figures and both the backend and the session hold them, or an impossible target is
 * refused with a toast and nothing is saved. serverGoal reads back the stored goal by logging in
 * again.
 */
package com.normetix.ui

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.GoalShow
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.dto.UtilityDTO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Profile's goal row opens CommitMyGoal, which saves the goal on the backend and shows GoalShow. */
@RunWith(RobolectricTestRunner::class)
class CommitMyGoalTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /** A male of 30, 80 kg, 5 ft 7 in, lightly active, with the app's settings fetched; opens CommitMyGoal from Profile. */
    private fun openGoal(email: String, targetWeight: String, bmi: String = "27.62"): Pair<MainActivity, View> {
        val user = AppDriver.signIn(email)
        user.weight = "80"; user.height = "5.7"; user.bmi = bmi; user.age = "30"
        user.dailyActivity = UtilityDTO().apply { id = 2; title = "Light Active" }
        user.goal.totalCalEaten = "2600"; user.goal.totalCalBurnt = "400"; user.goal.targetWeight = targetWeight
        val session = AppSession.getInstance(AppDriver.context)
        // The figures are set after signIn and written back into the session, so CommitMyGoal
        // reads these values and not the ones from registration.
        session.user = user
        // Requests sent before the base URLs arrive are dropped, so the URLs are fetched before
        // MainActivity opens.
        assertTrue(AppDriver.fetchBaseUrls())
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        // Selecting the tab only schedules the fragment change. The looper runs until Profile has
        // a view that can be clicked.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("Profile")?.view != null })
        main.supportFragmentManager.findFragmentByTag("Profile")!!.requireView().findViewById<View>(R.id.llGoal).performClick()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("CommitMyGoal")?.view != null })
        return main to main.supportFragmentManager.findFragmentByTag("CommitMyGoal")!!.requireView()
    }

    /** The goal the backend holds for [email]. */
    private fun serverGoal(email: String): JsonObject {
        val fields = mapOf("email" to email, "password" to "secret1", "social_type" to "email", "imei" to "device-1")
        // Logging in again returns the user as the backend stores them, goal included.
        val login = ApiClient.client.create(ApiInterface::class.java).userLogin(fields).execute().body()!!
        // The response data is converted to a JSON tree so the "goal" object can be read without a
        // DTO.
        return Gson().toJsonTree(login.data).asJsonObject["goal"].asJsonObject
    }

    @Test
    fun committedGoalIsSavedOnTheServerAndGoalShowGivesTheNewFigures() {
        val (main, goal) = openGoal("goal-commit@example.com", "0")
        // No target yet: the middle of the ideal range for 1.70 m, on a half kilo.
        assertEquals("62.50 kg", goal.findViewById<TextView>(R.id.tvTargetWeight).text.toString())
        goal.findViewById<View>(R.id.tvButton).performClick()

        // Committing starts GoalShow as a new activity, which next() creates and resumes.
        val shown = AppDriver.next() as GoalShow
        // 66 + 6.23 lb + 12.7 in - 6.8 age + 275 per activity level, less 275 to lose; a fifth of it burnt.
        assertEquals("2086", shown.findViewById<TextView>(R.id.tvCalEat).text.toString())
        assertEquals("417", shown.findViewById<TextView>(R.id.tvCalWorkout).text.toString())
        // 514 is the old 2600 minus the new 2086. 17 is the new 417 minus the old 400.
        assertEquals("514 Kcal", shown.findViewById<TextView>(R.id.tvCalEatStatus).text.toString())
        assertEquals("17 Kcal", shown.findViewById<TextView>(R.id.tvCalWorkoutStatus).text.toString())
        // 80 minus 62.5 is 17.5 kg, and over 70 weeks that is a quarter kilo a week.
        assertEquals("Lose 17.5 Kgs in 70 Weeks", shown.findViewById<TextView>(R.id.tvOverallStatus).text.toString())

        val saved = serverGoal("goal-commit@example.com")
        assertEquals("62.50", saved["target_weight"].asString)
        assertEquals("2086", saved["calorie_eaten"].asString)
        assertEquals("417", saved["calorie_burnt"].asString)
        // Once the goal is saved, CommitMyGoal leaves MainActivity's fragments, and the session
        // user carries the new target.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("CommitMyGoal") == null })
        assertEquals("62.50", AppSession.getInstance(AppDriver.context).user!!.goal.targetWeight)
    }

    @Test
    fun aTargetEqualToTheCurrentWeightIsRefused() {
        val (main, goal) = openGoal("goal-same@example.com", "80")
        goal.findViewById<View>(R.id.tvButton).performClick()
        // The condition never holds, so this simply runs 1.5 s of looper time. Any toast, activity
        // start or request gets time to happen before the checks.
        AppDriver.waitFor(1500) { false }
        assertEquals("Target weight is not possible. Please change the target weight.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        // The backend's goal still has no target_weight key, which shows the refused target was
        // never sent.
        assertFalse(serverGoal("goal-same@example.com").has("target_weight"))
    }

    @Test
    fun aBmiOfExactly25IsOverweightWithATarget() {
        // A BMI of 25.00 sits on the boundary. It is labelled Overweight and a target is still
        // offered, the same 62.50 kg as at 27.62, because the height has not changed.
        val (_, goal) = openGoal("goal-bmi25@example.com", "0", bmi = "25.00")
        assertEquals("Your BMI is 25.00 (Overweight)", goal.findViewById<TextView>(R.id.tvBMI).text.toString())
        assertEquals("62.50 kg", goal.findViewById<TextView>(R.id.tvTargetWeight).text.toString())
    }
}
