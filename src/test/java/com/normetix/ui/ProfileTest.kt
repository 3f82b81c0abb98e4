/*
 * Exercises Profile, the Setting and Help screens, and Health Logs in MainActivity against the
 * backend replacement. Each test signs in first and finds fragments by tag after bottom-navigation
 * or side-menu actions. Lists are force-laid-out with layOut so rows can be inspected. What the
 * app saved is confirmed on the server through a direct login or a Health Logs query. The fixture
 * file supplies the expected FAQ. The last test seeds a cached health answer to show the server's
 * list replaces it.
 */
package com.normetix.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.Dialog.DialogHealthLogsAddEdit
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Profile, settings and help against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    private fun MainActivity.shown(tag: String): View? = supportFragmentManager.findFragmentByTag(tag)?.view

    private fun openProfile(main: MainActivity): View {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        assertTrue(AppDriver.waitFor { main.shown("Profile") != null })
        return main.shown("Profile")!!
    }

    /**
     * Gives the RecyclerView an exact 1000×4000 size and lays it out. Rows are then bound and
     * findViewHolderForAdapterPosition can return them.
     */
    private fun layOut(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 4000)
    }

    @Test
    fun bioSavedShowsAfterReopeningProfileAndOnTheServer() {
        AppDriver.signIn("bio@example.com")
        val main = AppDriver.launch(MainActivity::class.java).get()
        openProfile(main).findViewById<View>(R.id.llBio).performClick()
        assertTrue(AppDriver.waitFor { main.shown("AddBio") != null })
        val bio = main.shown("AddBio")!!
        bio.findViewById<EditText>(R.id.etBio).setText("Runner, early riser.")
        bio.findViewById<View>(R.id.tvDone).performClick()
        // AddBio is removed only once Done has been handled, so waiting for its tag to disappear
        // waits for the save.
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("AddBio") == null })

        // A reset and relaunch mean the bio shown comes from what was saved, not from the fragment
        // that edited it.
        AppDriver.reset()
        val again = AppDriver.launch(MainActivity::class.java).get()
        assertEquals("Runner, early riser.", openProfile(again).findViewById<TextView>(R.id.tvBio).text.toString())

        // Logging in again reads the bio as the server has it, independent of the app's session.
        val fields = mapOf("email" to "bio@example.com", "password" to "secret1", "social_type" to "email", "imei" to "device-1")
        val login = ApiClient.client.create(ApiInterface::class.java).userLogin(fields).execute().body()!!
        assertEquals("Runner, early riser.", Gson().toJsonTree(login.data).asJsonObject["bio"].asString)
    }

    private fun openHelp(main: MainActivity): View {
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(R.id.action_settings, 0)
        assertTrue(AppDriver.waitFor { main.shown("Setting") != null })
        main.shown("Setting")!!.findViewById<View>(R.id.tvHelp).performClick()
        assertTrue(AppDriver.waitFor { main.shown("Help") != null })
        return main.shown("Help")!!
    }

    @Test
    fun helpListsTheServersFaq() {
        AppDriver.signIn("faq@example.com")
        val help = openHelp(AppDriver.launch(MainActivity::class.java).get())
        val faq = Gson().fromJson(File("stubs/server-data.json").readText(), JsonObject::class.java)["faq"].asJsonArray
        val rv = help.findViewById<RecyclerView>(R.id.rvFaqList)
        // The FAQ arrives asynchronously. A count equal to the fixture's shows the full server
        // list is in.
        assertTrue(AppDriver.waitFor { rv.adapter!!.itemCount == faq.size() })
        layOut(rv)
        // Rows are compared in fixture order, so this also checks that the list keeps the server's
        // order.
        for (i in 0 until faq.size()) {
            val row = rv.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(faq[i].asJsonObject["question"].asString, row.findViewById<TextView>(R.id.tvQuestion).text.toString())
        }
    }

    @Test
    fun emptyHelpMessageIsRefused() {
        AppDriver.signIn("help@example.com")
        val help = openHelp(AppDriver.launch(MainActivity::class.java).get())
        // This waits out 1000 ms so Help has finished setting up before the message is cleared and
        // submitted.
        AppDriver.waitFor(1000) { false }
        help.findViewById<EditText>(R.id.etMessage).setText("")
        help.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast())
        // No progress dialog showing means the empty message was refused before any request
        // started.
        assertFalse(ShadowDialog.getLatestDialog() is DialogProgress && ShadowDialog.getLatestDialog().isShowing)
    }
    @Test
    fun healthAnswerAddedShowsInTheListAndOnTheServer() {
        val user = AppDriver.signIn("health@example.com")
        // The app's settings (base URL) are fetched at start, as Splash does.
        assertTrue(AppDriver.fetchBaseUrls())
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(R.id.action_health_logs, 0)
        assertTrue(AppDriver.waitFor { main.shown("HealthLog") != null })
        val rv = main.shown("HealthLog")!!.findViewById<RecyclerView>(R.id.rvList)
        // Questions load from the server, and row 0 must exist before its add button can be
        // tapped.
        assertTrue(AppDriver.waitFor { (rv.adapter?.itemCount ?: 0) > 0 })
        layOut(rv)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvAdd).performClick()

        val dialog = ShadowDialog.getLatestDialog() as DialogHealthLogsAddEdit
        dialog.findViewById<EditText>(R.id.tvAns).setText("72.5")
        // The unit comes from the spinner when one has a selection, otherwise from the fixed unit
        // label. That string is expected in the list and on the server.
        val unit = dialog.findViewById<android.widget.Spinner>(R.id.spUnit).selectedItem?.toString()
            ?: dialog.findViewById<TextView>(R.id.tvUnit).text.toString()
        dialog.findViewById<View>(R.id.tvButton2).performClick()
        // This waits out 2000 ms for the save, then lays out again so row 0 is rebound with the
        // new value.
        AppDriver.waitFor(2000) { false }
        layOut(rv)
        assertEquals("72.5 $unit", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvValue).text.toString())

        val question = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvName).text.toString()
        val api = ApiClient.client.create(ApiInterface::class.java)
        // Queries the server's health questions for this user and picks the one named like row 0,
        // so the check reads the answer the app sent.
        fun stored() = Gson().toJsonTree(api.getHealthLogQuestions("bearer ${user.token}", mapOf("token" to user.token)).execute().body()!!.data)
            .asJsonArray.map { it.asJsonObject }.first { it["name"].asString == question }
        assertTrue(AppDriver.waitFor { stored()["value"].asString == "72.5" })
        assertEquals(unit, stored()["unit"].asString)
    }

    @Test
    fun aCachedHealthAnswerTheServerDoesNotHaveIsCleared() {
        AppDriver.signIn("health-stale@example.com")
        assertTrue(AppDriver.fetchBaseUrls())
        // An earlier session left an answer in the cache; this account has none on the server.
        com.normetix.util.AppSession.getInstance(AppDriver.context).healthLog =
            "{\"result\":[{\"id\":1,\"name\":\"Blood pressure (systolic)\",\"unit\":\"mmHg\",\"value\":\"120\"}]}"
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(R.id.action_health_logs, 0)
        // Runs the fragment transaction at once, so HealthLog's view exists and first shows the
        // cached answer before the server list arrives.
        main.supportFragmentManager.executePendingTransactions()
        val rv = main.shown("HealthLog")!!.findViewById<RecyclerView>(R.id.rvList)
        layOut(rv)
        fun value() = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvValue).text.toString()
        // The first render comes from the seeded cache. Once the server's list is in (more than
        // one row), the same row has an empty value because this account has no answer on the
        // server.
        assertEquals("120 mmHg", value())
        assertTrue(AppDriver.waitFor { (rv.adapter?.itemCount ?: 0) > 1 })
        layOut(rv)
        assertEquals("", value())
    }
}
