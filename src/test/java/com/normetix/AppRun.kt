package com.normetix

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The run command (README): starts the backend replacement and launches SplashActivity under
 * Robolectric, printing each screen the app reaches. Left out of `mvn test`; run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        println("backend: " + AppDriver.server.baseUrl())
        val splash = AppDriver.launch(SplashActivity::class.java).get()
        AppDriver.follow(splash) { println("screen: " + AppDriver.describe(it)) }
    }
}
