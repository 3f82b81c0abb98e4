/*
 * Robolectric tests for the first start: the splash is launched with no signed-in user,
 * AppDriver.follow moves on to the StartActivity it opens, and the test waits for Welcome in the
 * container. The tests then page through Welcome or tap its links and wait for the container to
 * switch to SignIn or SignUp.
 */
package com.normetix.ui

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.normetix.AppDriver
import com.normetix.R
import com.normetix.SplashActivity
import com.normetix.StartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first start: the Welcome pager, then on to sign-in or sign-up. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    private fun openWelcome(): StartActivity {
        // The cast makes the test fail at once if the splash leads anywhere but StartActivity.
        val start = AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get()) as StartActivity
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is Welcome })
        return start
    }

    @Test
    fun pagerShowsItsPagesThenLoginOpensSignIn() {
        val start = openWelcome()
        val welcome = start.supportFragmentManager.findFragmentById(R.id.container)!!
        val pager = welcome.requireView().findViewById<ViewPager>(R.id.vwPager)
        // The pager must offer exactly three pages.
        assertEquals(3, pager.adapter!!.count)
        // The page is set directly rather than swiped; its fragment appears later, so the title is
        // polled.
        pager.currentItem = 1
        assertTrue(AppDriver.waitFor {
            welcome.childFragmentManager.fragments.any {
                // Neighbouring pages can have views too, so the match also requires the page
                // fragment to be resumed.
                it.isResumed && it.view?.findViewById<TextView>(R.id.tvTitle)?.text == start.getString(R.string.use_our_smart_watch)
            }
        })

        welcome.requireView().findViewById<View>(R.id.tvLogin).performClick()
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignIn })
    }

    @Test
    fun signUpOpensSignUp() {
        val start = openWelcome()
        start.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(R.id.tvSignUp).performClick()
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUp })
    }
}
