/*
 * Gives the same routing as the other splash fragment, but the delayed block is posted once,
 * directly in onViewCreated, and cancelled only in onDestroyView. It can therefore fire while the
 * fragment is stopped, as long as its view still exists. It obtains both AppSession and Utilities
 * itself before hiding the header. After 2000 ms the block picks Welcome, SignUpBasic,
 * MainActivity or SignIn from the session state.
 */
package com.normetix.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.normetix.BaseFragment
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.tasks.LoadDataForDB
import com.normetix.util.AppSession
import com.normetix.util.Utilities

class Splash1 : BaseFragment() {

  /**
   * The no-argument Handler binds to the looper of the thread creating the fragment.
   */
  private val splashHandler = Handler()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
      = inflater.inflate(R.layout.splash, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    appSession = AppSession.getInstance(activity!!)
    utilities = Utilities.getInstance(activity!!)
    initHeader()
    log(javaClass.name, "splash called")
    bundle = arguments
    // Only an explicit true isLogout skips the 2000 ms wait and opens SignIn immediately.
    if (bundle != null && bundle!!.containsKey("isLogout") && bundle!!.getBoolean("isLogout", false)) {
      log(javaClass.name, "splash in else 0")
      replaceFragmentWithoutBack(R.id.container, SignIn(), "SignIn")
    } else {
      log(javaClass.name, "splash in else 1")
      splashHandler.postDelayed({
        if (appSession!!.isShowWelcomeScreen) {
          replaceFragmentWithoutBack(R.id.container, Welcome(), "Welcome")
        } else {
          if (appSession!!.user != null) {
            log(javaClass.name, "gender is " + appSession!!.user!!.gender)
            // A signed-in user with an empty gender still has to finish basic sign-up.
            if (appSession!!.user!!.gender.isEmpty()) {
              log(javaClass.name, "in if 1")
              replaceFragmentWithoutBack(R.id.container, SignUpBasic(), "SignUpBasic")
            } else {
              startActivity(Intent(activity, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
              // Data loading starts after MainActivity is launched, and the hosting activity is
              // then finished.
              LoadDataForDB(activity!!).getData(type = "exercise")
              activity!!.finish()
            }
          } else {
            replaceFragmentWithoutBack(R.id.container, SignIn(), "SignIn")
          }
        }
      }, SPLASH_DELAY.toLong())
    }
    // Runs on both branches, whether or not routing waits.
    utilities!!.deletePicture("/fitnessApp/Crop")
    utilities!!.deletePicture("/fitnessApp/Compress")
  }

  override fun onDestroyView() {
    // Drops the pending route so it cannot run after the view is gone.
    splashHandler.removeCallbacksAndMessages(null)
    super.onDestroyView()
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
