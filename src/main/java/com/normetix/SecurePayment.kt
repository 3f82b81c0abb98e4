/*
 * Runs a payment page in a WebView and closes the screen once the page shows a result. The URL
 * comes from the "payment_url" intent extra. A WebViewClient loads each navigation itself. When a
 * finished page's URL matches one of three markers, the client injects script that passes the page
 * HTML to the HTMLOUT bridge. processHTML looks for "Failure", "Success" or "Aborted", shows a
 * toast and finishes, while a progress dialog shown at start is dismissed once loading reaches
 * 100.
 */
package com.normetix

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.normetix.Dialog.DialogProgress
import kotlinx.android.synthetic.main.layout_secure_payment.*

class SecurePayment : AppCompatActivity() {

    // Last URL loaded through shouldOverrideUrlLoading; it starts empty, so the cancel check is
    // skipped until the first navigation.
    var mCurrentUrl: String = ""
    var bundle: Bundle? = null
    private var dialogProgress: DialogProgress? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_secure_payment)
        dialogProgress = DialogProgress.getInstance(this@SecurePayment)
        dialogProgress = DialogProgress(this@SecurePayment)
        dialogProgress!!.show()
        val intent = intent
        bundle = intent.extras
        // Gives an empty string when there are no extras or no "payment_url", so both cases reach
        // the same error toast below.
        val paymenturl =
            if ((bundle != null) && (bundle!!.get("payment_url") != null)) bundle!!.getString(
                "payment_url"
            ) else ""
        if (paymenturl == null || paymenturl.isEmpty()) {
            Toast.makeText(
                this@SecurePayment, "Unable to process your request", Toast.LENGTH_SHORT
            ).show()
            finish()
        }

        wvPayment.loadUrl(paymenturl.toString())
        wvPayment.settings.javaScriptEnabled = true
        wvPayment.settings.setAppCacheEnabled(false)
        // Its instance is exposed to page script as HTMLOUT, and only methods marked
        // @JavascriptInterface can be called from JavaScript.
        class MyJavaScriptInterface {
            @JavascriptInterface
            fun processHTML(html: String) {
                // The checks run in order, so a page containing both "Failure" and "Success"
                // counts as declined; HTML with none of the three words leaves the screen open.
                if (html.indexOf("Failure") != -1) {
                    Toast.makeText(
                        applicationContext, "Transaction Declined!", Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else if (html.indexOf("Success") != -1) {
                    Toast.makeText(
                        applicationContext, "Transaction Successful!", Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else if (html.indexOf("Aborted") != -1) {
                    Toast.makeText(
                        applicationContext, "Transaction Cancelled!", Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }
        wvPayment.addJavascriptInterface(MyJavaScriptInterface(), "HTMLOUT")
        wvPayment.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView, url: String?
            ): Boolean {
                if (mCurrentUrl != null && url != null) {
                    // A navigation to the URL just loaded steps back in history instead of loading
                    // it again.
                    if (url == mCurrentUrl) {
                        wvPayment.goBack()
                        return true
                    }
                }
                // Once the last loaded URL contains "cancelTransaction", the next navigation of
                // any kind wipes WebView data and closes the screen.
                if ((mCurrentUrl.length > 0) && mCurrentUrl.contains("cancelTransaction")) {
                    clearAll()
                    return true
                }
                // The URL is loaded by hand and then returns true, so the WebView does not load it
                // a second time; it is also kept for the repeat check.
                view.loadUrl(url)
                mCurrentUrl = url.toString()
                return true
            }

            override fun onPageFinished(
                view: WebView, url: String?
            ) {
                super.onPageFinished(view, url)
                // Hand the page HTML to the HTMLOUT bridge to read the transaction result
                if (url!!.indexOf("payment-success") != -1) {
                    wvPayment.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
                } else if (url.indexOf("payment-cancel") != -1) {
                    wvPayment.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
                } else if (url.indexOf("jsessionid") != -1) {
                    wvPayment.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
                }
            }
        }
        wvPayment.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Later page loads also reach 100, so the isShowing check keeps dismiss to a
                // dialog that is still up.
                if (newProgress >= 100) {
                    if (dialogProgress != null && dialogProgress!!.isShowing) {
                        dialogProgress!!.dismiss()
                    }
                }

            }
        }
    }

    // Clears form data, the cache including disk files, and history, then removes the client so no
    // further navigation is intercepted before finishing.
    private fun clearAll() {
        wvPayment.clearFormData()
        wvPayment.clearCache(true)
        wvPayment.clearHistory()
        wvPayment.webViewClient = null
        finish()
    }

}
