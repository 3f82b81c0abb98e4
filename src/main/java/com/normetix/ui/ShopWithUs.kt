/*
 * Shop screen fragment that, while open, shows the main header titled with the shop_with_us
 * string, hides the tab bar and calls lockDrawer with 1. It closes through its back arrow, and on
 * destroy it hides the header, shows the tabs and calls lockDrawer with 0.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.normetix.BaseFragment
import com.normetix.MainActivity
import com.normetix.R

class ShopWithUs : BaseFragment(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the arguments in bundle when the fragment is created, before any view exists.
        bundle = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_with_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader()
        // With ?., a layout lacking ivBack gets no listener and leaves back navigation to the
        // system.
        view.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
    }

    private fun initHeader() {
        if (activity == null) return
        val mainActivity = activity as MainActivity?
        mainActivity!!.setHeaderVisibility(View.VISIBLE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader(getString(R.string.shop_with_us))
        mainActivity.lockDrawer(1)
    }

    override fun onClick(v: View?) {
        try {
            when {
                v === view?.findViewById<ImageView>(R.id.ivBack) -> {
                    activity!!.onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            (activity as MainActivity).lockDrawer(0)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)

            // Returns RESULT_OK with an empty Intent to the target fragment when one was set with
            // a nonzero request code.
            if (targetFragment != null && targetRequestCode != 0)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

        } catch (e: Exception) {
            // Errors from the casts, such as a detached activity, are printed so super.onDestroy
            // still runs.
            e.printStackTrace()
        }
        super.onDestroy()
    }

}
