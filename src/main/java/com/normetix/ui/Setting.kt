/*
 * Settings screen fragment that hides the main header and tabs while shown and sends taps on its
 * rows to back navigation, a database refresh, help, web pages or an app version dialog. When
 * destroyed, it restores the header, tabs and drawer. onViewCreated must run before onClick and
 * onDestroy, because it sets the input method manager that both of them use to hide the keyboard.
 * A refresh reads the last food update stamp from BaseDB on an io thread before starting a
 * LoadDataForDB load, while an exercise load starts at once.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.Dialog.DialogOK
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.tasks.LoadDataForDB
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class Setting : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Session, utilities and keyboard manager are fetched before initHeader and initView so
        // later click handlers can use them; activity!! throws if the fragment is detached.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        initHeader()
        initView()
        bundle = arguments
        // Cleared on every view creation, so opening settings turns the welcome screen flag off.
        appSession!!.isShowWelcomeScreen = false
    }

    private fun initView() {
        // Registers this fragment on six rows; onClick tells them apart by comparing the clicked
        // view with each looked-up view.
        view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.tvHelp).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.tvRefreshDb).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.tvAppVer).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy).setOnClickListener(this)
        view!!.findViewById<AppCompatTextView>(R.id.tvAboutUs).setOnClickListener(this)
    }

    private fun initHeader() {
        // Returns without changes when detached; lockDrawer gets 1 here and 0 in onDestroy.
        if (activity == null) return
        val mainActivity = activity as MainActivity?
        mainActivity!!.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")
        mainActivity.lockDrawer(1)
    }


    override fun onClick(v: View?) {
        try {
            when {
                // Matches by reference (===); if the fragment has no view, every branch compares
                // against null and no branch runs for a non-null v.
                v === view?.findViewById<ImageView>(R.id.ivBack) -> {
                    // Hides the keyboard using the back button's window token before leaving.
                    mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken,0)
                    activity!!.onBackPressed()
                }
                v === view?.findViewById<AppCompatTextView>(R.id.tvRefreshDb) -> {
                    // Without a network nothing happens, not even a toast.
                    if(Utilities().isNetworkAvailable()) {
                        // Starts two loads: this one waits for the food stamp read on an io
                        // thread, while the exercise load on the next line starts right away, so
                        // their order is not fixed.
                        getLastFoodId()
                        LoadDataForDB(activity!!).getData("", null, "exercise", "","")
                        // The toast appears before either load finishes.
                        Toast.makeText(activity!!,"Food update is in progress...",Toast.LENGTH_SHORT).show()
                    }
                }
                v === view?.findViewById<AppCompatTextView>(R.id.tvHelp) -> {
                    // Help is added on top of the container without removing this fragment.
                    addFragmentWithoutRemove(R.id.container, Help(), "Help")
                }
                v === view?.findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy) -> {
                    val webview = Webview()
                    val bundle = Bundle()
                    // Webview receives the page address through its arguments under the key url.
                    bundle.putString("url", "http://app-content.example/content/policy")
                    webview.arguments = bundle
                    addFragmentWithoutRemove(R.id.container, webview, "Webview")
                }
                v === view?.findViewById<AppCompatTextView>(R.id.tvAboutUs) -> {
                    val webview = Webview()
                    val bundle = Bundle()
                    bundle.putString("url", "http://app-content.example/content/about_us")
                    webview.arguments = bundle
                    addFragmentWithoutRemove(R.id.container, webview, "Webview")
                }
                v === view?.findViewById<AppCompatTextView>(R.id.tvAppVer) -> {
                    try {
                        val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                        val version = pInfo.versionName
                        // An earlier version dialog that is still showing is dismissed first, so
                        // only one stays on screen and dialogOK holds the newest.
                        if(dialogOK!=null){
                            if(dialogOK!!.isShowing)
                                dialogOK!!.dismiss()
                        }
                        dialogOK = DialogOK(activity!!,"App Version","Current App Version : $version")
                        dialogOK!!.show()
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in a branch, such as a null hit by !!, is printed and the click is
            // ignored.
            e.printStackTrace()
        }
    }

    /**
     * Reads the last food update stamp from BaseDB on an io thread and, once it arrives, starts a
     * LoadDataForDB.getData call with empty arguments; the stamp itself is not passed to that
     * call.
     */
    private fun getLastFoodId(){
        try{
            var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)
            Observable.create<String> { emitter: ObservableEmitter<String> ->
                if (dbHelper == null)
                    // Fetches BaseDB again inside the io work if the earlier lookup gave null.
                    dbHelper = BaseDB.getInstance(activity!!)
                // Emits once per tap, so one load follows; a null stamp makes RxJava route a
                // NullPointerException to onError instead, and no load starts.
                emitter.onNext(dbHelper!!.foodDAO().getLastUpdatedStamp())
            }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeBy(
                    onError = { it.printStackTrace() },
                    onNext = { LoadDataForDB(activity!!).getData("", null,"","","") }
                )
        }
        catch (e:Exception){
            // Only exceptions thrown while building the chain land here; errors inside it go to
            // onError.
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        // Undoes what initHeader changed: drawer gets 0, the header stays hidden and the tab bar
        // is shown again.
        try {
            (activity as MainActivity).lockDrawer(0)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            // The keyboard is hidden only while the view still exists.
            if (view?.findViewById<ImageView>(R.id.ivBack) != null)
                mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken,0)

            // Reports RESULT_OK with an empty Intent to a target fragment, if one was set with a
            // nonzero request code.
            if (targetFragment != null && targetRequestCode != 0)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

        } catch (e: Exception) {
            // A failed cast or a null activity is printed, so super.onDestroy below still runs.
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
