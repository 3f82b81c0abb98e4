/*
 * A keyword search screen for videos. Submitting text in the SearchView sends a "videos_search"
 * request through GetDataViewModel, and its observer flattens the videos of every returned
 * category into one list that a RecyclerView adapter shows. When the view is set up, a
 * "get-current-plan" request is also sent; its result decides whether tapping a video opens a
 * player activity or only shows the server's message. Favorite taps go through
 * UpdateDataViewModel, and each successful add or remove reruns the search with the current query.
 * Both view models must exist before their observers are attached, and the progress dialog field
 * is shared by every request.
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
import android.widget.SearchView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normetix.BaseFragment
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.VideoFoodActivity
import com.normetix.VideoFoodActivityYoutube
import com.normetix.adapter.VideoSubCategoryAdapter
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.CurrentPlanDTO
import com.normetix.dto.Result
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.search_videos.*

import java.util.ArrayList
import java.util.HashMap

/**
 * Implements the GetDataView and UpdateDataView contracts: the view-model fields, the two
 * parameter maps, and pre/post hooks called around each request.
 */
class SearchVideos : BaseFragment(), View.OnClickListener, GetDataView, UpdateDataView {
    override var updateDataViewModel: UpdateDataViewModel? = null
    override var getDataViewModel: GetDataViewModel? = null



    /**
     * A successful result for either favorite request type reruns the search so the adapter gets
     * fresh isFavorite values. Other successful request types do nothing. On failure, errorType -1
     * shows the server message, falling back to network_error when it is null or empty, 3 always
     * shows network_error, and any other code shows no dialog.
     */
    override fun initUpdateData() {
        updateDataViewModel!!.successData.observe(
            this,
            Observer { result: LiveDataResult? ->
                result ?: return@Observer

                if (result.isSuccess) {
                    if(result.requestType=="favorite-video/add"){
                        // This uses the SearchView's current text without the empty check that
                        // onQueryTextSubmit makes, so an empty query is sent as an empty
                        // "keywords" value.
                        getData(simpleSearchView.query.toString())
                    }else if(result.requestType=="favorite-video/remove"){
                        getData(simpleSearchView.query.toString())
                    }
                } else {
                    var message = result.result.message
                    if (message == null || message.isEmpty()) {
                        message = resources.getString(R.string.network_error)
                    }
                    when (result.errorType) {
                        -1 ->
                            dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops)!!,
                                message
                            )
                        3 ->
                            dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops)!!,
                                resources.getString(R.string.network_error)!!
                            )
                    }
                }
                // Runs for every non-null result, success or failure, so the progress dialog
                // opened in checkPreUpdateData is always closed.
                onPostUpdateData(result.requestType)
            })

    }

    /**
     * Hides the keyboard using the window token of ivProfileImg, so the inflated layout must hold
     * that view or the `!!` throws. Any progress dialog still showing is dismissed before a new
     * one is shown, so at most one is visible. requestType is ignored.
     */
    override fun checkPreUpdateData(requestType: String) {
        mgr!!.hideSoftInputFromWindow(view?.findViewById<CircleImageView>(R.id.ivProfileImg)!!.windowToken, 0)
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()

    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()

    }
    /**
     * values carries the search and plan requests and upValues the favorite requests; each is
     * cleared and refilled before every request that uses it.
     */
    override val values = HashMap<String, String>()
    override val upValues = HashMap<String, String>()
    private var dialogProgress: DialogProgress? = null
    private var mAdapter: VideoSubCategoryAdapter? = null
    private val list = ArrayList<VideoCategoryDTO.Video>()
    private var categoryId = ""
    /**
     * Defaults to true, so videos open in a player if tapped before the plan result arrives.
     * canPlayVideoMessage stays empty until then.
     */
    private var canPlayVideo: Boolean = true
    private var canPlayVideoMessage: String = ""
    /**
     * Set from the plan result and passed to the player activities as "is_subscribed".
     */
    private var isPlanSubscribed: Boolean = false



    /**
     * The view models and observers are created here, before any view exists, because initView
     * sends the first request. The observers are tied to the fragment's lifecycle, not the view's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataViewModel = (ViewModelProviders.of(this)[GetDataViewModel::class.java])
        updateDataViewModel = ViewModelProviders.of(this)[UpdateDataViewModel::class.java]
        initGetData()
        initUpdateData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_videos, container, false)
    }

    /**
     * appSession, utilities and mgr must be assigned before initView, because getCurrentPlan reads
     * the first two. An exception at any step is only printed, so the remaining steps are skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            initHeader()
            initView()
            log(this.javaClass.name, "Videos")
            bundle = arguments
            appSession!!.isShowWelcomeScreen = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hides MainActivity's header and tabs, clears the title and calls lockDrawer(1). If the host
     * is not a MainActivity, the cast throws and the exception is caught and printed.
     */
    private fun initHeader() {
        try {
            if (activity == null) return
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.GONE)
            (activity as MainActivity).setTitleHeader("")
            (activity as MainActivity).lockDrawer(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Click callback for the adapter rows. pos2 indexes the flat list built by setData; pos is
     * only written to the log.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, pos: Int, pos2: Int) {
            when (view.id) {
                R.id.ivFavorite->{
                    // A video marked "1" is removed from favorites; any other value, including
                    // null, adds it. Both requests send the type "video".
                    if (list.get(pos2).isFavorite == "1") {
                        removeFromFavorite(list.get(pos2).id.toString(), "video")
                    } else {
                        addToFavorite(list.get(pos2).id.toString(), "video")

                    }
                }
                R.id.ivImage -> {

                    // When the plan result forbids playback, a confirm dialog shows the server's
                    // message. Both of its buttons do nothing.
                    if (!canPlayVideo) {
                        DialogConfirm(
                            activity!!,
                            canPlayVideoMessage,
                            object : DialogConfirm.OnDialogConfirmListener {
                                override fun onYes() {

                                }

                                override fun onNo() {

                                }
                            }, "Logout From Other"
                        ).show()
                    } else {
                        try {
                            log(
                                this@SearchVideos.javaClass.name,
                                "menu is clicked on position $pos and child position $pos2 viewId : ${view.id}  :: viewAll ${R.id.viewAll} "
                            )
                            bundle = Bundle()
                            bundle!!.putString("video_id", list[pos2].youtubeId)
                            bundle = Bundle()
                            bundle!!.putString("url", list.get(pos2).url)
                            bundle!!.putString("type", "Video")
                            bundle!!.putString("video_length", list[pos2].videoLength)
                            bundle!!.putString("calorie_eaten", list[pos2].calorieBurn)
                            bundle!!.putString("content", list[pos2].content)
                            bundle!!.putString("title", list[pos2].name)
                            bundle!!.putString("image", list[pos2].workoutImage)
                            bundle!!.putString("is_paid", list[pos2].isPaid)
                            bundle!!.putBoolean("is_subscribed", isPlanSubscribed)
                            bundle!!.putBoolean("can_play_video", canPlayVideo)
                            bundle!!.putString("can_play_video_message", canPlayVideoMessage)
                            bundle!!.putString("id", list[pos2].id!!.toString())
                            // An empty youtubeId opens VideoFoodActivity, which receives the "url"
                            // extra. Otherwise VideoFoodActivityYoutube opens. In both cases
                            // "video_id" is added to the intent directly, because the bundle that
                            // is passed on does not contain it.
                            if (list[pos2].youtubeId.isEmpty()) {
                                val intent =
                                    Intent(activity, VideoFoodActivity::class.java)
                                intent.putExtras(bundle!!)
                                intent.putExtra("video_id", list[pos2].youtubeId)
                                activity!!.startActivity(intent)
                            } else {
                                val intent =
                                    Intent(activity, VideoFoodActivityYoutube::class.java)
                                intent.putExtras(bundle!!)
                                intent.putExtra("video_id", list[pos2].youtubeId)
                                activity!!.startActivity(intent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }

    /**
     * The adapter is built over the same list object that setData refills in place, so
     * notifyDataSetChanged is enough to show new results. Because onActivityResult calls this
     * again, each call creates a new adapter and sends another plan request.
     */
    private fun initView() {
        try {
            ivBack!!.setOnClickListener(this)
            dialogProgress = DialogProgress.getInstance(context!!)
            rvList!!.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
            mAdapter = VideoSubCategoryAdapter(activity!!, list)
            mAdapter!!.setOnClickCallback(onClickBF)
            rvList!!.adapter = mAdapter
            rvList!!.isNestedScrollingEnabled = false
            getCurrentPlan()

            simpleSearchView.setOnQueryTextListener(object :
                SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    println("Query : $query")
                    // An empty submitted query sends no request. Returning false leaves the
                    // SearchView's default submit handling in place.
                    if (query!!.length > 0)
                        getData(query)
                    return false
                }

                // Typing alone never searches; only a submit does.
                override fun onQueryTextChange(newText: String?): Boolean {
                    println("New Text : $newText")
                    return false
                }
            })

            simpleSearchView.setOnSearchClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    println("OnSearch Clicked")
                }
            })

            simpleSearchView.setOnCloseListener(object :
                SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    println("OnClose Clicked")
                    return false
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only data[0] is used, as "keywords". Calling with no arguments throws an out-of-bounds
     * exception, which is caught and printed. A progress dialog is shown first.
     */
    override fun getData(vararg data: String) {

        try {
            checkPreGetData("videos_search")
            values!!.clear()
            values!!["token"] = appSession!!.user!!.token
            values!!["keywords"] = data[0]
            getDataViewModel!!.fetchData(
                values,
                appSession!!,
                utilities!!,
                "videos_search"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends token and device_id. checkPreGetData skips the progress dialog for this request type,
     * so this request runs without one.
     */
    fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")

            values!!.clear()
            values!!["token"] = appSession!!.user!!.token
            values!!["device_id"] = appSession!!.user!!.deviceId
            getDataViewModel!!.fetchData(
                values,
                appSession!!,
                utilities!!,
                "get-current-plan"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * onPosGetData runs first for every non-null result, so the progress dialog is closed before
     * any error dialog appears.
     */
    override fun initGetData() {
        try {
            getDataViewModel!!.successData.observe(
                this,
                Observer { result: LiveDataResult? ->
                    result ?: return@Observer
                    onPosGetData(result.requestType)
                    if (result.isSuccess) {
                        if (result.requestType == "videos_search") {
                            // The cast assumes the search response data is an AllVideosDTO, and
                            // the `!!` assumes its result list is non-null. Either failure throws
                            // inside the observer.
                            val categoryV2DTO = result.result.data as AllVideosDTO
                            val list: List<VideoCategoryDTO> = categoryV2DTO.result!!
                            // An empty result empties the list, so no earlier results stay on
                            // screen.
                            setData(list)
                        }else if (result.requestType == "get-current-plan") {
                            // isPlanSubscribed is true exactly when CurrentPlanDTO.result is
                            // non-null. canPlayVideo is true only when the success string equals
                            // "true" exactly, so "TRUE" or "1" disables playback. A null message
                            // becomes "".
                            isPlanSubscribed = if (result.isSuccess && (result.result.data as CurrentPlanDTO).result != null) true
                            else false
                            canPlayVideo = if (result.isSuccess && ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).success.equals(
                                    "true"
                                )
                            ) true
                            else false
                            canPlayVideoMessage =
                                if (result.isSuccess) ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).message ?: "" else ""


                        }

                    } else {
                        // For errorType -1, a dialog is shown only for the plan request; a failed
                        // search with -1 shows nothing. errorType 3 shows network_error for either
                        // request type.
                        var message = result.result.message
                        if (message == null || message.isEmpty()) {
                            message = resources.getString(R.string.network_error)
                        }
                        when (result.errorType) {
                            -1 -> if (result.requestType == "get-current-plan")
                                dialogOK(
                                    activity!!,
                                    resources.getString(R.string.whoops)!!,
                                    message
                                )
                            3 ->
                                dialogOK(
                                    activity!!,
                                    resources.getString(R.string.whoops)!!,
                                    resources.getString(R.string.network_error)!!
                                )
                        }
                    }


                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Every request type except "get-current-plan" replaces any showing progress dialog with a new
     * one.
     */
    override fun checkPreGetData(requestType: String) {
        if (requestType != "get-current-plan") {
            if (dialogProgress != null && dialogProgress!!.isShowing) dialogProgress!!.dismiss()
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
        }
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
    }

    override fun showProgress() {
    }

    /**
     * Matches the clicked view by reference against ivBack. The keyboard is hidden before the
     * activity handles the back press.
     */
    override fun onClick(v: View?) {
        when (v) {
            ivBack -> {
                mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)
                activity!!.onBackPressed()
            }

        }

    }

    /**
     * Replaces the list contents with the videos of each category, keeping their order. For
     * example, categories holding 2, 0 and 3 videos give a 5-item list, and pos2 values 0–1 refer
     * to the first category. An empty categories list leaves the screen empty.
     */
    private fun setData(categories: List<VideoCategoryDTO>) {
        try {
            list.clear()
            log(this.javaClass.name, "video categories are ${categories.size}")
            for (categoryDTO in categories) {
                if (categoryDTO.videos.size > 0) {
                    list.addAll(categoryDTO.videos)
                }
            }
            mAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Restores MainActivity: unlocks the drawer with lockDrawer(0), shows the tabs and keeps the
     * header hidden. super.onDestroy is outside the try, so it runs even when this cleanup throws.
     */
    override fun onDestroy() {
        try {
            if (categoryId.isEmpty())
                (activity as MainActivity).setTabVisibility(View.VISIBLE)
            (activity as MainActivity).lockDrawer(0)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            if (ivBack != null) mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)

            // When a target fragment was set with a non-zero request code, it receives RESULT_OK
            // with an empty Intent.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()

    }

    /**
     * Re-applies the header state and rebuilds the list, which also sends a new plan request. It
     * returns early when the fragment is detached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) return
            initHeader()
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

    override fun showError(title: String, message: String, image: Int, action: String) {

    }
    /**
     * The token, id and type go into upValues before the progress dialog opens. The same
     * request-type string is passed to fetchData and matched in initUpdateData's observer.
     */
    private fun addToFavorite(s: String, type: String) {
        upValues!!.clear()
        upValues!!["token"] = appSession!!.user!!.token
        upValues!!["id"] = s
        upValues!!["type"] = type
        checkPreUpdateData("favorite-video/add")
        updateDataViewModel!!.fetchData(upValues, appSession!!,
                                             utilities!!,
            "favorite-video/add")
    }
    /**
     * Mirrors addToFavorite with the "favorite-video/remove" request type. The observer treats
     * both request types the same way.
     */
    private fun removeFromFavorite(s: String, type: String) {
        upValues!!.clear()
        upValues!!["token"] = appSession!!.user!!.token
        upValues!!["id"] = s
        upValues!!["type"] = type
        checkPreUpdateData("favorite-video/remove")
        updateDataViewModel!!.fetchData(upValues, appSession!!,
                                             utilities!!,
            "favorite-video/remove")
    }
}
