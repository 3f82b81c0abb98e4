package com.normetix

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.normetix.ui.Welcome
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The run command (README): starts the backend replacement and launches SplashActivity under
 * Robolectric, printing each screen the app reaches; on the first-run Welcome pager it taps Login.
 * Left out of `mvn test`; run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        println("backend: " + AppDriver.server.baseUrl())
        val splash = AppDriver.launch(SplashActivity::class.java).get()
        val last = AppDriver.follow(splash) { println("screen: " + AppDriver.describe(it)) }
        val welcome = (last as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.container) as? Welcome
        if (welcome != null) {
            welcome.requireView().findViewById<TextView>(R.id.tvLogin).performClick()
            AppDriver.waitFor(2000) { false }
            println("screen: " + AppDriver.describe(last))
        }
    }
}
