/*
 * Tests e-mail sign-in against the backend reached through ApiClient. Accounts are created
 * directly through ApiInterface, and then the SignIn fragment in StartActivity is filled in and
 * its button tapped. A new account goes on to SignUpBasic. An account given profile details and
 * logs goes to MainActivity, and its logs are pulled into Room. Failures are checked by collecting
 * every text in the latest dialog.
 */
package com.normetix.ui

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** E-mail sign-in from the SignIn screen the app opens when no user is saved. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * A getter, so each read builds a new ApiInterface from ApiClient.client.
     */
    private val api get() = ApiClient.client.create(ApiInterface::class.java)

    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    private fun openSignIn(): Pair<StartActivity, SignIn> {
        val start = AppDriver.startAtSignIn()
        return start to start.supportFragmentManager.findFragmentById(R.id.container) as SignIn
    }

    private fun signInWith(sign: SignIn, email: String, password: String) {
        val v = sign.requireView()
        v.findViewById<EditText>(R.id.etEmail).setText(email)
        v.findViewById<EditText>(R.id.etPassword).setText(password)
        v.findViewById<View>(R.id.rllSignIn).performClick()
    }

    /** Registers [email] with password secret1 on the backend (a new account, as sign-up leaves it). */
    private fun register(email: String): UserDTO {
        AppDriver.server
        // The fields of an e-mail registration, with an empty social_id.
        val fields = mapOf("email" to email, "password" to "secret1", "social_type" to "email", "social_id" to "", "imei" to "d")
        val result = api.userRegistration(fields).execute().body()!!
        // result.data is written back to JSON and read again as UserDTO, which turns its fields
        // into typed values.
        return Gson().fromJson(Gson().toJson(result.data), UserDTO::class.java)
    }

    /**
     * Collects the text of every TextView in the dialog's view tree, walked depth first and joined
     * by " | ", so one substring check covers the whole dialog.
     */
    private fun texts(d: Dialog): String {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(d.window!!.decorView)
        return out.joinToString(" | ")
    }

    @Test
    fun newAccountSignsInAndIsAskedForBasicDetails() {
        register("basic@example.com")
        val (start, sign) = openSignIn()
        signInWith(sign, "basic@example.com", "secret1")

        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic })
        val user = AppSession.getInstance(AppDriver.context).user!!
        assertEquals("basic@example.com", user.email)
        assertTrue(user.token!!.isNotEmpty())
        assertEquals("basic@example.com", AppSession.getInstance(AppDriver.context).loginId)
    }

    @Test
    fun accountWithDetailsPullsItsLogsIntoRoomAndOpensMain() {
        val user = register("logs@example.com")
        // The header the other calls take: bearer followed by the token from registration.
        val auth = "bearer ${user.token}"
        // With profile details saved, sign-in opens MainActivity rather than SignUpBasic, as the
        // test below expects.
        api.updateUser(auth, mapOf("gender" to "female", "height" to "165", "height_unit" to "cm", "weight" to "60", "weight_unit" to "kg")).execute()
        // One meal, one workout and one weight log; the meal and workout carry uids m1 and w1 so
        // Room can later be searched for them.
        api.addMultipleFoodToServer(auth, mapOf("options" to
            """[{"uid":"m1","foods_id":"1","units_id":"1","quantity":"2","meal_type":"breakfast","date":"2024-03-01","calories":"95"}]""")).execute()
        api.addMultipleWorkout(auth, mapOf("json" to
            """[{"uid":"w1","exercise_id":"1","time":"30","distance":"2","calories":"120","steps":"0","date":"2024-03-01","select":"2.8","workout_type":"1"}]""")).execute()
        api.addWeightLog(auth, mapOf("weight" to "60", "date" to "2024-03-01")).execute()

        val (start, sign) = openSignIn()
        signInWith(sign, "logs@example.com", "secret1")

        // The next activity started, expected to be MainActivity while StartActivity finishes.
        val main = AppDriver.next()
        assertTrue(main.toString(), main is MainActivity)
        assertTrue(start.isFinishing)
        val db = BaseDB.getInstance(AppDriver.context)!!
        val id = user.id.toString()
        // Each table is polled until the logs appear; the workout and weight reads filter by the
        // user id as a string.
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userMealsDAO().getAllMeals().any { it.uuid == "m1" } } })
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userWorkoutDAO().getAllWorkout(id).any { it.uuid == "w1" } } })
        assertTrue(AppDriver.waitFor { AppDriver.io { db.userWeightDAO().getAllWeightLog(id).isNotEmpty() } })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        register("wrong@example.com")
        val (start, sign) = openSignIn()
        signInWith(sign, "wrong@example.com", "notmine1")

        // The dialog must show the server's message; the screen stays on SignIn and no user is
        // saved.
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.let { texts(it).contains("These credentials do not match our records.") } == true })
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.container) is SignIn)
        assertNull(AppSession.getInstance(AppDriver.context).user)
    }

    @Test
    fun emptyFieldsShowTheValidationDialogAndSendNothing() {
        val (start, sign) = openSignIn()
        signInWith(sign, "", "")

        // With both fields empty, the dialog names the missing fields under the validation title;
        // on a failure, the full text serves as the assertion message.
        val shown = texts(ShadowDialog.getLatestDialog()!!)
        assertTrue(shown, shown.contains(start.getString(R.string.validation_title)))
        assertTrue(shown, shown.contains(start.getString(R.string.email)))
        assertTrue(shown, shown.contains(start.getString(R.string.password)))
        assertNull(AppSession.getInstance(AppDriver.context).user)
    }
}
