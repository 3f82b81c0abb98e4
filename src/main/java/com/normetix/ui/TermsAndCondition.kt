/*
 * Shows the terms page in a WebView behind a progress dialog, which stays up until loading reports
 * 100. Tapping accept records acceptance in AppSession and returns RESULT_OK with the caller's
 * "isFrom" extra. Back returns RESULT_CANCELED.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.normetix.Dialog.DialogProgress
import com.normetix.R
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession

class TermsAndCondition : AppCompatActivity(), View.OnClickListener {

    private var activity: Activity? = null
    private var bundle: Bundle? = null
    private var appSession: AppSession? = null
    private var dialogProgress: DialogProgress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.terms_condition)
        activity = this
        appSession = AppSession.getInstance(activity!!)
        dialogProgress = DialogProgress.getInstance(this)
        dialogProgress = DialogProgress(activity!!)
        // The dialog is shown before the page load starts, so it covers the whole load. The Chrome
        // client set below is the only thing that dismisses it.
        dialogProgress!!.show()

        findViewById<RoundTextView>(R.id.tvAccept).setOnClickListener(this)

        if (intent != null) {
            // The extras are kept only to pass "isFrom" back. If the activity was started without
            // extras, bundle stays null.
            bundle = intent.extras
        }

        findViewById<WebView>(R.id.webView).loadUrl("http://fitapp.example/app/content/terms_and_condition")
        findViewById<WebView>(R.id.webView).webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {

                    // Hide the loading dialog once the page has fully loaded
                    if (newProgress >= 100) {
                        if (dialogProgress != null && dialogProgress!!.isShowing) {
                            dialogProgress!!.dismiss()
                        }
                    }
                }
            }
    }

    override fun onClick(v: View?) {
        // Only the accept view is handled. A click on any other view falls through and the
        // activity stays open.
        if (v == findViewById<View>(R.id.tvAccept)) {
            // Without extras no result is set, so the caller gets the default RESULT_CANCELED and
            // acceptance is not saved.
            if (bundle != null) {
                appSession!!.isAcceptTermsAndConditions = true
                val intent = Intent()
                intent.putExtra("isFrom", bundle!!.getString("isFrom"))
                setResult(RESULT_OK, intent)
            }

            finish()
        }
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }

}
