/*
 * Tests the ForgotPassword screen reached from SignIn. openForgot taps the SignIn link and waits
 * for ForgotPassword in the container. send types an address and taps the button. shownMessage
 * reads the text of the latest dialog. The known-address test first registers that address
 * straight through the API, then expects the reset message and a return to SignIn. The
 * unknown-address test expects the server's message and no navigation.
 */
package com.normetix.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.R
import com.normetix.StartActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** ForgotPassword, opened from SignIn: `forgot-password` and the server's answer. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    private fun openForgot(): StartActivity {
        val start = AppDriver.startAtSignIn()
        start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(R.id.tvForgot).performClick()
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is ForgotPassword })
        return start
    }

    private fun send(start: StartActivity, email: String) {
        val v = start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        v.findViewById<EditText>(R.id.etEmail).setText(email)
        v.findViewById<View>(R.id.tvButton).performClick()
    }

    /**
     * This returns null when no dialog has been shown or the dialog has no tvMessage view.
     */
    private fun shownMessage(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

    @Test
    fun knownAddressGetsTheResetMailAndReturnsToSignIn() {
        // Only read, with the value discarded, so its getter runs before the direct registration
        // call.
        AppDriver.server
        // This registers an email account synchronously, so the address is known before the reset
        // request.
        ApiClient.client.create(ApiInterface::class.java).userRegistration(
            mapOf("email" to "forgot@example.com", "password" to "secret1", "social_type" to "email", "social_id" to "", "imei" to "d")).execute()
        val start = openForgot()
        send(start, "forgot@example.com")

        // The shown message names the address the reset mail went to.
        assertTrue(AppDriver.waitFor { shownMessage() == "We have e-mailed a password reset link to forgot@example.com." })
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignIn })
    }

    @Test
    fun unknownAddressShowsTheServersMessageAndStays() {
        val start = openForgot()
        send(start, "nobody@example.com")

        assertTrue(AppDriver.waitFor { shownMessage() == "We can't find a user with that e-mail address." })
        // This is checked right after the message appears, without waiting, to show the screen did
        // not navigate.
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.container) is ForgotPassword)
    }
}
