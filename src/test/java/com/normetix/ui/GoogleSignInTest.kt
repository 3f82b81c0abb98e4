/*
 * Drives the SignIn screen's Google button under Robolectric, then plays back a successful Google
 * result to the activity and checks what the session holds afterwards. Terms are accepted on the
 * session before StartActivity opens at SignIn. The click is made on the fragment in
 * R.id.container, and the started-for-result intent is captured and answered with an account and a
 * success status. The test then waits until SignUpBasic replaces SignIn and reads the registered
 * user from AppSession.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.normetix.AppDriver
import com.normetix.R
import com.normetix.util.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Google on SignIn: the button starts Google's flow; the account it returns is registered with the server. */
@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun returnedGoogleAccountIsRegisteredAndAskedForBasicDetails() {
        val session = AppSession.getInstance(AppDriver.context)
        // Set before the screen starts, so SignIn finds the terms already accepted when the Google
        // button is tapped.
        session.isAcceptTermsAndConditions = true
        val start = AppDriver.startAtSignIn()
        start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(R.id.tvGoogle).performClick()

        val asked = shadowOf(start).nextStartedActivityForResult
        // Reduces the intent to one lowercase word, taken from the component class or else from
        // the action, with underscores removed. For example, an action ending in "SIGN_IN" becomes
        // "...signin", so either spelling passes the contains check below.
        val target = (asked.intent.component?.className ?: asked.intent.action!!).replace("_", "").lowercase()
        assertTrue(asked.intent.toString(), target.contains("signin"))
        // What Google's sign-in screen hands back for a chosen account.
        val account = GoogleSignInAccount.zaa("""{"id":"g-77","email":"g77@example.com","displayName":"G","photoUrl":"http://127.0.0.1/g.png",
            "expirationTime":4102444800,"obfuscatedIdentifier":"o77","grantedScopes":["email"]}""")
        // The account and a success Status travel as extras of the result Intent. receiveResult
        // hands it to the activity with RESULT_OK, keyed to the same intent that was started, as a
        // real result would be.
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, data)

        // Registration with the server finishes asynchronously, so the test polls for SignUpBasic
        // before it reads the session user.
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic })
        assertEquals("g77@example.com", session.user!!.email)
        assertEquals("google", session.user!!.socialType)
        assertTrue(session.user!!.token!!.isNotEmpty())
    }
}
