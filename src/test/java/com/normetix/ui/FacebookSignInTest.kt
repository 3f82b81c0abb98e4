package com.normetix.ui

import android.app.Activity
import android.view.View
import com.facebook.FacebookActivity
import com.normetix.AppDriver
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.util.AppSession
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

/**
 * Facebook on SignIn: the button starts the Facebook SDK's login screen. (An account it returns is
 * looked up by the SDK on Facebook's Graph host, which no test may call, so only backing out is driven.)
 */
@RunWith(RobolectricTestRunner::class)
class FacebookSignInTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun facebookButtonStartsFacebookLoginAndBackingOutStaysOnSignIn() {
        val session = AppSession.getInstance(AppDriver.context)
        session.isShowWelcomeScreen = false
        session.isAcceptTermsAndConditions = true
        val start = AppDriver.launch(StartActivity::class.java).get()
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignIn })
        val signIn = start.supportFragmentManager.findFragmentById(R.id.container) as SignIn
        signIn.requireView().findViewById<View>(R.id.tvFacebook).performClick()

        val asked = shadowOf(start).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, asked.intent.component!!.className)
        assertTrue(signIn.dialogProgress!!.isShowing)
        // The person closes Facebook's screen without choosing an account.
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        AppDriver.waitFor(1000) { false }
        assertFalse(signIn.dialogProgress!!.isShowing)
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.container) is SignIn)
        assertNull(session.user)
    }
}
