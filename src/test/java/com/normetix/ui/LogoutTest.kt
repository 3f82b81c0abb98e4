/*
 * Walks a signed-in user from Splash into MainActivity, logs out through the side drawer, and
 * checks both the app and the server side. Splash runs first without a user so Room's food table
 * is filled. A second Splash launch after sign-in follows on to MainActivity with Home. The logout
 * confirmation must lead to StartActivity at SignIn with no session user. The old bearer token
 * must then be refused by the backend.
 */
package com.normetix.ui

import android.view.View
import com.google.android.material.navigation.NavigationView
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.SplashActivity
import com.normetix.StartActivity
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

/** Logout from the side drawer: `logout` on the backend, then SignIn with no saved user. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun logoutFromTheDrawerEndsTheSessionAndReturnsToSignIn() {
        val context = AppDriver.context
        // Turned off so Splash goes on to the next screen without showing the welcome screen.
        AppSession.getInstance(context).isShowWelcomeScreen = false
        AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        // Splash fills the food table asynchronously. Signing in before it finishes would race
        // that load.
        assertTrue(AppDriver.waitFor { AppDriver.io { BaseDB.getInstance(context)!!.foodDAO().getAllFood().isNotEmpty() } })
        val user = AppDriver.signIn("logout@example.com")
        val main = AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get()) as MainActivity
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })

        val item = main.findViewById<NavigationView>(R.id.navigationSide).menu.findItem(R.id.action_logout)
        // The drawer item is dispatched straight to the activity's listener instead of being
        // tapped in an open drawer. tvButton2 below confirms the logout dialog.
        main.onNavigationItemSelected(item)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvButton2).performClick()

        // The activity started next must be StartActivity, and MainActivity must be finishing, so
        // Back cannot return to the signed-in screen.
        val next = AppDriver.next()
        assertTrue(next.toString(), next is StartActivity)
        assertTrue(main.isFinishing)
        val start = next as StartActivity
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignIn })
        assertNull(AppSession.getInstance(context).user)
        // The old token no longer opens the account.
        val answer = ApiClient.client.create(ApiInterface::class.java).getUserGlassCount("bearer ${user.token}", HashMap()).execute()
        assertEquals(401, answer.code())
    }
}
