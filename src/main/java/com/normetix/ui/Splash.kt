/*
 * Shows the splash layout with the activity header hidden, deletes two picture folders through
 * utilities, then routes the user. When the arguments carry isLogout set to true it goes straight
 * to SignIn. Otherwise it builds a route Runnable that onStart posts with a 2000 ms delay and
 * onStop cancels. So leaving the screen pauses routing, and coming back restarts the full delay.
 * The Runnable clears its own reference before routing, so it can route only once.
 */
package com.normetix.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.normetix.BaseFragment
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.tasks.LoadDataForDB
import com.normetix.util.AppSession

class Splash : BaseFragment() {

  private val splashHandler = Handler(Looper.getMainLooper())
  /**
   * Non-null only while routing is still pending; onStart uses this to decide whether to post.
   */
  private var splashRoute: Runnable? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
      = inflater.inflate(R.layout.splash, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    appSession = AppSession.getInstance(activity!!)
    initHeader()
    log(javaClass.name, "splash called")
    bundle = arguments
    // Only a stored true value skips the delay; a missing key or false falls through to the
    // delayed route.
    if (bundle != null && bundle!!.containsKey("isLogout") && bundle!!.getBoolean("isLogout", false)) {
      log(javaClass.name, "splash in else 0")
      replaceFragmentWithoutBack(R.id.container, SignIn(), "SignIn")
    } else {
      log(javaClass.name, "splash in else 1")
      splashRoute = Runnable {
        // Cleared first so that a later onStart does not post the route a second time.
        splashRoute = null
        // Order of checks: Welcome flag, then signed-in user with an empty gender goes to
        // SignUpBasic, then complete user goes to MainActivity, and no user goes to SignIn.
        if (appSession!!.isShowWelcomeScreen) {
          replaceFragmentWithoutBack(R.id.container, com.normetix.ui.Welcome(), "Welcome")
        } else {
          if (appSession!!.user != null) {
            log(javaClass.name, "gender is " + appSession!!.user!!.gender)
            if (appSession!!.user!!.gender.isEmpty()) {
              log(javaClass.name, "in if 1")
              replaceFragmentWithoutBack(R.id.container, SignUpBasic(), "SignUpBasic")
            } else {
              Log.i("LoaddataBaseCalled", "LoaddataBaseCalled >> Splash")
              // Starts MainActivity, begins loading "exercise" data, then finishes the hosting
              // activity so the splash is not left behind it.
              startActivity(Intent(activity, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
              LoadDataForDB(activity!!).getData(type = "exercise")
              activity!!.finish()
            }
          } else {
            replaceFragmentWithoutBack(R.id.container, SignIn(), "SignIn")
          }
        }
      }
    }
    utilities!!.deletePicture("/fitnessApp/Crop")
    utilities!!.deletePicture("/fitnessApp/Compress")
  }

  override fun onStart() {
    super.onStart()
    // For example, if the fragment stops 1500 ms in, onStop drops the post and the next onStart
    // posts a fresh 2000 ms delay.
    splashRoute?.let { splashHandler.postDelayed(it, SPLASH_DELAY.toLong()) }
  }

  override fun onStop() {
    // A null token removes every pending post on this handler, not just the route.
    splashHandler.removeCallbacksAndMessages(null)
    super.onStop()
  }

  internal fun initHeader() {
    if (activity == null)
      return
    (activity as StartActivity).setHeaderVisibility(View.GONE)
  }

  companion object {
    private const val SPLASH_DELAY = 2000
  }
}
