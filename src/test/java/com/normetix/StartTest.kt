/*
 * Follows the app's start from SplashActivity through every activity it opens and checks where it
 * ends up. AppDriver.reset runs before and after each test, so no saved user or database content
 * carries over between tests. With the welcome pages turned off, a start with no saved user ends
 * on StartActivity showing SignIn. A start with a saved user ends on MainActivity showing Home.
 */
package com.normetix

import com.normetix.DB.BaseDB
import com.normetix.ui.Home
import com.normetix.ui.SignIn
import com.normetix.util.AppSession
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: SplashActivity, then StartActivity, then sign-in or MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun withNoSavedUserTheAppEndsOnSignInAndBackClosesIt() {
        // Turning off the welcome pager lets StartActivity go straight to SignIn.
        AppSession.getInstance(AppDriver.context).isShowWelcomeScreen = false
        val last = AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        assertTrue(last.javaClass.simpleName, last is StartActivity)
        val start = last as StartActivity
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignIn })

        // Pressing back on SignIn finishes StartActivity.
        start.onBackPressed()
        assertTrue(start.isFinishing)
    }

    @Test
    fun savedUserWithGenderEndsOnMainActivityShowingHome() {
        // The first start copies the bundled foods into Room; an empty food table would sign a saved user out.
        AppSession.getInstance(AppDriver.context).isShowWelcomeScreen = false
        // This first run only fills the food table. The user is signed in after it, so the second
        // launch starts with both a saved user and the foods.
        AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        // The food count is read through AppDriver.io so that Room runs off the main thread.
        assertTrue(AppDriver.waitFor { AppDriver.io { BaseDB.getInstance(AppDriver.context)!!.foodDAO().getAllFood().isNotEmpty() } })

        AppDriver.signIn("start@example.com")
        val last = AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        assertTrue(last.javaClass.simpleName, last is MainActivity)
        val main = last as MainActivity
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is Home })
    }
}
