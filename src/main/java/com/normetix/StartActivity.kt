/*
 * Picks the first screen to show on launch and hosts the sign-in flow fragments in R.id.container.
 * onCreate starts Firebase, reads the session and the intent extras, then routes in a fixed order:
 * a logout extra, the welcome flag, the stored user's gender, and finally SignIn. The hosted
 * fragments control the shared header through the public setters and can take over back handling
 * by registering an OnBackPressedListener. onBackPressed checks the current fragment's tag first,
 * then that listener, then the back stack, and only then asks before exiting.
 */
package com.normetix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.normetix.Dialog.DialogConfirm
import com.normetix.ui.SignIn
import com.normetix.ui.SignUpBasic
import com.normetix.ui.Welcome
import com.normetix.util.AppSession
import com.normetix.util.OnBackPressedListener
import com.normetix.util.Utilities

class StartActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by a hosted fragment; when non-null it handles back presses, except when the visible
     * fragment is tagged "Splash" or "SignIn".
     */
    private var onBackPressedListener: OnBackPressedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        FirebaseApp.initializeApp(this)
        appSession = AppSession.getInstance(this)
        utilities = Utilities.getInstance(this)
        if (intent != null) {
            bundle = intent.extras
        }
        initHeader()
        BaseUrlTask(AppSession.getInstance(this), false).getData()

        // The logout extra is checked first, so a user still stored in the session goes to SignIn
        // rather than MainActivity.
        if (bundle != null && bundle!!.containsKey("isLogout") && bundle!!.getBoolean("isLogout", false)) {

            log(javaClass.name, "splash in else 0")
            replaceFragmentWithoutBack(R.id.container, SignIn(), "SignIn")
        } else {
            log(javaClass.name, "splash in else 1")
            // Welcome comes before the stored user, so even a saved user sees it while
            // isShowWelcomeScreen is true; a user whose gender is an empty string goes to
            // SignUpBasic instead of MainActivity.
            if (appSession!!.isShowWelcomeScreen) {
                replaceFragmentWithoutBack(R.id.container, Welcome(), "Welcome")
            } else if (appSession!!.user != null) {
                log(javaClass.name, "gender is " + appSession!!.user!!.gender)
                if (appSession!!.user!!.gender.isEmpty()) {
                    log(javaClass.name, "in if 1")
                    replaceFragmentWithoutBack(R.id.container, SignUpBasic(), "SignUpBasic")
                } else {
                    val intent = Intent(this, MainActivity::class.java)
                    // The flags bring MainActivity to a fresh or cleared task, and finish()
                    // removes this activity so back from MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    finish()
                }

            } else {

                replaceFragmentWithoutBack(R.id.container, SignIn(), "SignIn")
            }
        }
    }

    private fun initHeader() {
        findViewById<ImageView>(R.id.ivOptionHeader).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
    }



    /**
     * The header setters take View visibility constants such as View.VISIBLE or View.GONE and look
     * the view up on every call.
     */
    fun setHeaderVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.rlHeader).visibility = visibility
    }


    fun setHeaderOptionVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.ivOptionHeader).visibility = visibility
    }

    fun setHeaderSkip(visibility: Int) {
        findViewById<TextView>(R.id.tvSkip).visibility = visibility
    }

    fun setTitleHeader(title: String) {
        findViewById<TextView>(R.id.tvTitleHeader).text = title
    }

    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener?) {
        this.onBackPressedListener = onBackPressedListener
    }

    override fun onClick(view: View?) {
        if (view === findViewById<ImageView>(R.id.ivOptionHeader)) {
            log(javaClass.name, "back pressed")
            // Hiding the keyboard first keeps it from staying open over the screen that back
            // reveals.
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }

            onBackPressed()
        }else if(view === findViewById<TextView>(R.id.tvSkip)){
        }
    }

    override fun onBackPressed() {
        // This expects a fragment in the container; the !! throws if it is empty.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if(fragment!!.tag != null){
            // Back is ignored on "Splash", and on "SignIn" the activity closes with no
            // confirmation.
            if(fragment.tag == "Splash") {
                return
            }else if (fragment.tag == "SignIn"){
                finish()
                return
            }
        }
        if (onBackPressedListener != null) {
            onBackPressedListener!!.onBackPressed()
            return
        }
        // Fragments on the back stack are popped first; only with an empty stack is the exit
        // dialog shown, and choosing no leaves the activity open.
        if (supportFragmentManager.backStackEntryCount > 0) {

            super.onBackPressed()
        } else {

            DialogConfirm(this, resources.getString(R.string.exit_confirm), object : DialogConfirm.OnDialogConfirmListener {
                override fun onYes() {
                    finish()
                }

                override fun onNo() {

                }
            }, resources.getString(R.string.yes)).show()
        }
    }


    /**
     * The snack bar attaches to the root content view with white text on the transparent_blur
     * background, and its "Action" button has no listener.
     */
    fun showSnackBar(message: String) {
        val snackbar = Snackbar.make(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_SHORT).setAction("Action", null)
        val sbView = snackbar.view
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(ContextCompat.getColor(this, R.color.white))
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_blur))
        snackbar.show()
    }

}
