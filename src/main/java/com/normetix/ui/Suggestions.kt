/*
 * Shows a two-column grid of video categories fetched through GetDataViewModel under the request
 * type "video-category", and opens SuggestionsFoodByCategory for a tapped category. onCreate gets
 * the view model and registers the result observer once. onViewCreated sets up the session
 * helpers, hides the main header and tabs, builds the grid and starts the fetch. The observer
 * closes the progress dialog, then either refills the shared list or shows an error dialog. A
 * callback into onActivityResult rebuilds the header and grid and fetches again.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normetix.BaseFragment
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.FoodSuggestionCategoryAdapter
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

import java.util.ArrayList
import java.util.HashMap

class Suggestions : BaseFragment(), View.OnClickListener, GetDataView {
    private var dialogProgress: DialogProgress? = null

    override var getDataViewModel: GetDataViewModel? = null
    private var mAdapter: FoodSuggestionCategoryAdapter? = null
    /**
     * The adapter keeps this same list instance, so setData changes it in place and the grid picks
     * up the change; assigning a new list here would leave the adapter on the old one.
     */
    private val list = ArrayList<VideoCategoryDTO>()
    /**
     * Cleared before each fetch, so the category request is always sent with no parameters.
     */
    override val values: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        // This must follow the view model assignment because initGetData dereferences
        // getDataViewModel with !!; observing in onCreate registers one observer per fragment
        // instance rather than one per created view.
        initGetData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.suggestions, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            // If the fragment is detached, activity!! throws and the catch below skips every
            // remaining setup step.
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            initHeader()
            initView()
            log(this.javaClass.name, "Videos")
            bundle = this.arguments
            appSession!!.isShowWelcomeScreen = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


    private fun initHeader() {
        try {
            if (activity == null) {
                return
            }
            val mainActivity = activity as MainActivity
            mainActivity.setHeaderVisibility(View.GONE)
            mainActivity.setTabVisibility(View.GONE)
            mainActivity.setTitleHeader("")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initView() {
        try {
            // This dialog is replaced by a new DialogProgress in checkPreGetData when getData runs
            // at the end of initView.
            dialogProgress = DialogProgress.getInstance(context!!)
            requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
                GridLayoutManager(activity!! as Context, 2)
            // Each call to initView builds a new adapter over the same list.
            mAdapter = FoodSuggestionCategoryAdapter((activity!! as Activity), list)
            mAdapter!!.setOnClickCallback(onClickBF)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
            requireView().findViewById<RecyclerView>(R.id.rvList).isNestedScrollingEnabled = false
            // Because the fetch is started here, every rebuild from onActivityResult also requests
            // the categories again.
            getData()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Opens the food list of the clicked category
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {

        override fun onClicked(viewId: View, parentPosition: Int, childPosition: Int) {
            try {
                log(
                    this@Suggestions.javaClass.name,
                    "menu is clicked on position $parentPosition and child position $childPosition viewId : " + viewId.id + "  :: viewAll " + R.id.tvViewAll + " "
                )
                bundle = Bundle()
                // Only childPosition indexes the list; parentPosition is only logged. For example,
                // a tap with childPosition 2 passes list[2].workoutId as the string "category_id".
                bundle!!.putString(
                    "category_id", list[childPosition].workoutId.toString()
                )
                fragment = SuggestionsFoodByCategory()
                fragment!!.arguments = bundle
                // The target and request code 9090 let the opened fragment call back into
                // onActivityResult here.
                fragment!!.setTargetFragment(this@Suggestions, 9090)
                // This fragment is not removed, so its view stays underneath the new one.
                addFragmentWithoutRemove(
                    R.id.container,
                    fragment!!,
                    "SuggestionsFoodByCategory"
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    override fun onDestroy() {
        try {
            val ivBack = view?.findViewById<ImageView>(R.id.ivBack)
            if (ivBack != null) {
                // Hides the keyboard through the back icon's window token; mgr was set in
                // onViewCreated.
                mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
            }
            // Reports RESULT_OK with an empty Intent to whichever fragment opened this one; a
            // request code of 0 is treated as no caller.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // This call sits outside the try block, so it runs even if the callback above throws.
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) {
                return
            }
            // The request code, result code and data are ignored, so any returning child triggers
            // a full rebuild and a new fetch.
            initHeader()
            initView()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun onClick(v: View) {}

    override fun getData(vararg data: String) {
        try {
            // Shows a fresh progress dialog before the request goes out.
            checkPreGetData("video-category")
            values.clear()
            getDataViewModel!!.fetchData(
                values, appSession!!, utilities!!,
                "video-category"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun initGetData() {
        try {
            getDataViewModel!!.successData.observe(this,
                Observer { it ->
                    if (it == null) {
                        return@Observer
                    }
                    // The dialog is closed before the outcome is checked, so it closes on both
                    // success and failure.
                    onPosGetData(it.requestType)
                    if (it.isSuccess) {
                        // If the result is empty, the grid keeps its previous categories.
                        val list = (it.result.data as AllVideosDTO).result!!
                        if (list.isNotEmpty()) {
                            setData(list)
                        }
                    } else {
                        // Falls back to the generic network error text when the server message is
                        // null or empty.
                        val message =
                            if (it.result.message != null && it.result.message.isNotEmpty()) it.result.message else resources.getString(
                                R.string.network_error
                            )
                        // Only errorType -1 shows the message from the line above, and only
                        // errorType 3 shows the network error text; for any other value, such as
                        // 2, no dialog appears.
                        if (it.errorType != -1) {
                            if (it.errorType == 3) {
                                dialogOK(
                                    activity!! as Context,
                                    resources.getString(R.string.whoops),
                                    resources.getString(R.string.network_error)
                                )
                            }
                        } else {
                            dialogOK(
                                activity!! as Context,
                                resources.getString(R.string.whoops),
                                message
                            )
                        }
                    }
                })
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    override fun checkPreGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
        // Any dialog that is still showing is dismissed first, so this fragment's repeated fetches
        // leave at most one progress dialog on screen.
        dialogProgress = DialogProgress(activity!! as Context)
        dialogProgress!!.show()
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        }
    }

    private fun setData(it: List<VideoCategoryDTO>) {
        try {
            // The list is cleared and refilled in place rather than replaced, so the adapter,
            // which holds this same instance, shows the new categories after the notify call
            // below.
            list.clear()
            log(this.javaClass.name, "video categories are ${it.size}")
            list.addAll(it)
            mAdapter!!.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun showProgress() {

    }
}
