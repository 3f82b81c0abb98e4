/*
 * Loads a web page inside this fragment and keeps a progress dialog over it until loading is done.
 * onViewCreated reads the "url" argument, shows the dialog, installs both clients and loads the
 * page. The chrome client's progress callback and onDestroyView both dismiss the dialog only while
 * it is still showing, so whichever of them runs first is the one that closes it.
 */
package com.normetix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.normetix.BaseFragment
import com.normetix.Dialog.DialogProgress
import com.normetix.R

import kotlinx.android.synthetic.main.webview.*

/**
 * Shows the page whose address comes in the "url" argument (Setting: privacy policy, about us).
 */
class Webview : BaseFragment() {

    private var dialogProgress: DialogProgress? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no "url" argument the method returns here, before the dialog is made or anything is
        // loaded, and the WebView stays empty.
        val url = arguments?.getString("url") ?: return
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
        // Links stay inside this view.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress is reported as 0 to 100. The first report of 100 or more closes the
                // dialog, and any later report finds it already hidden.
                if (newProgress >= 100 && dialogProgress != null && dialogProgress!!.isShowing) {
                    dialogProgress!!.dismiss()
                }
            }
        }
        webView.loadUrl(url)
    }

    override fun onDestroyView() {
        // Leaving the screen before the page reaches 100 would otherwise leave the dialog showing
        // over the activity.
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        super.onDestroyView()
    }
}
