/*
 * Walks a new account through SignUp under Robolectric. Entering email and password and tapping
 * the button first starts TermsAndCondition for a result. Only once the test feeds that result
 * back does the flow go on to register the account and show SignUpBasic. The test then checks the
 * session and signs in against the backend with the same password.
 */
package com.normetix.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.R
import com.normetix.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** SignUp, reached from SignIn: the terms first, then `register`, then SignUpBasic. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun newAccountAcceptsTheTermsRegistersAndIsAskedForBasicDetails() {
        val start = AppDriver.startAtSignIn()
        start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(R.id.tvSignUp).performClick()
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUp })
        val v = start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        v.findViewById<EditText>(R.id.etEmail).setText("new@example.com")
        v.findViewById<EditText>(R.id.etPassword).setText("secret1")
        v.findViewById<View>(R.id.llButton).performClick()

        // The terms open first; accepting them hands the result back and the sign-up goes on.
        val asked = shadowOf(start).nextStartedActivityForResult
        assertEquals(TermsAndCondition::class.java.name, asked.intent.component!!.className)
        val terms = Robolectric.buildActivity(TermsAndCondition::class.java, asked.intent).setup().get()
        terms.findViewById<View>(R.id.tvAccept).performClick()
        assertTrue(terms.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        // receiveResult takes the recorded request intent, which routes the result to the caller
        // that asked for it.
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(terms).resultIntent)

        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic })
        val session = AppSession.getInstance(AppDriver.context)
        assertTrue(session.isAcceptTermsAndConditions)
        assertEquals("new@example.com", session.user!!.email)
        // The account exists on the backend with that password.
        val login = ApiClient.client.create(ApiInterface::class.java)
            .login(mapOf("email" to "new@example.com", "password" to "secret1", "imei" to "d")).execute().body()!!
        // statusCode is the API's success flag, and message is the failure text if the login is
        // refused.
        assertTrue(login.message, login.statusCode)
    }
}
