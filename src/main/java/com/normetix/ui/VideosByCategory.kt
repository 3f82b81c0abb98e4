/*
 * Shows the videos of one sub-category, picked by the fragment arguments, and lets the user
 * favorite them, share the category or open a player. In onCreate it reads the arguments, obtains
 * GetDataViewModel and UpdateDataViewModel, and registers an observer on each. Then initView
 * builds the adapter and fires the "videos" and "get-current-plan" reads. Each observer routes
 * results by requestType: read results fill `list` or the plan flags, and favorite results trigger
 * a fresh "videos" read. The request maps, `list` and the single progress dialog are shared across
 * these paths.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.drawerlayout.widget.DrawerLayout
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

import java.util.ArrayList
import java.util.HashMap

/**
 * Serves as its own click listener and as the view for both data view models, so the request maps
 * and pre/post hooks below are interface overrides.
 */
class VideosByCategory : BaseFragment(), View.OnClickListener,
    GetDataView, UpdateDataView {
    /**
     * Wraps `list` by reference; setData mutates that same list and then notifies the adapter, so
     * the list must never be reassigned.
     */
    private var mAdapter: VideoSubCategoryAdapter? = null
    /**
     * The one progress dialog shared by read and update requests; every pre-request hook dismisses
     * a showing dialog before it creates a new one, so only one is ever shown.
     */
    private var dialogProgress: DialogProgress? = null
    override var getDataViewModel: GetDataViewModel? = null
    override var updateDataViewModel: UpdateDataViewModel? = null



    /**
     * A successful add or remove re-runs getData, so each item's isFavorite flag is refreshed from
     * the server rather than patched locally.
     */
    override fun initUpdateData() {
        updateDataViewModel!!.successData.observe(this, object : Observer<LiveDataResult> {
            override fun onChanged(result: LiveDataResult?) {
                // A null result returns before onPostUpdateData, so any open progress dialog stays
                // up.
                if (result == null) {
                    return
                }
                if (result.isSuccess) {
                    if (result.requestType == "favorite-video/add") {
                        getData()
                    } else if (result.requestType == "favorite-video/remove") {
                        getData()
                    }
                } else {
                    // Prefers the server's non-empty message and otherwise falls back to the
                    // network_error string.
                    val error: String
                    if (result.result.message != null && result.result.message!!.isNotEmpty()) {
                        error = result.result.message!!
                    } else {
                        error = resources.getString(R.string.network_error)
                    }
                    // errorType -1 shows the server message, 3 always shows the generic network
                    // error, and every other type shows nothing.
                    when (result.errorType) {
                        -1 -> dialogOK(
                            activity!!, resources.getString(R.string.whoops), error
                        )
                        3 -> dialogOK(activity!!,
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error))
                        else -> {
                        }
                    }
                }
                // Runs after both the success and the failure branch and dismisses whichever
                // dialog dialogProgress refers to at this point.
                onPostUpdateData(result.requestType)
            }
        })
    }

    /**
     * Shows a fresh progress dialog before each favorite request, whatever the request type.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
    }




    /**
     * upValues carries the favorite updates and values carries the reads; each request clears and
     * refills its map.
     */
    override val upValues = HashMap<String, String>()
    override val values = HashMap<String, String>()
    /**
     * Backing data for the adapter, and the source that click positions index into.
     */
    private val list: MutableList<VideoCategoryDTO.Video> = mutableListOf()
    /**
     * If empty, no category_id is sent with the videos request, and onDestroy also shows the tabs.
     */
    private var categoryId = ""
    private var isPlanSubscribed = false
    /**
     * Stays true until a plan response arrives, so a video tapped before then is launched with
     * can_play_video true.
     */
    private var canPlayVideo = true
    private var canPlayVideoMessage=""
    private var title=""

    /**
     * Hides the header, shows the tabs, clears the title and locks the drawer closed; a host that
     * is not MainActivity throws ClassCastException, which is caught and printed.
     */
    private fun initHeader() {
        try {
            if (activity == null) {
                return
            }
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            (activity as MainActivity).setTitleHeader("")
            (activity as MainActivity).lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Arguments are read before the observers are registered, and both happen before onViewCreated
     * fires any request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("sub_category_id")) {
                // A key present with a null value makes `!!` throw here.
                categoryId = bundle!!.getString("sub_category_id")!!
            }
            if (bundle!!.containsKey("title")) {
                title = bundle!!.getString("title")!!
            }
            if (title.isNotEmpty()) {
                // Undoes the encoding that the share link applies, e.g. "Core%20Abs" becomes "Core
                // Abs".
                title = title.replace("%20", " ")
            }
            log(javaClass.name, "category id,title : " + categoryId + ", " + title)
        }
        // Scoped to this fragment, so the view models and their observers live as long as the
        // fragment.
        getDataViewModel = (ViewModelProviders.of(this).get((GetDataViewModel::class.java)))
        updateDataViewModel = ViewModelProviders.of(this).get((UpdateDataViewModel::class.java))
        initGetData()
        initUpdateData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.videos_by_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            // These singletons must be set before initView, because getData and getCurrentPlan
            // dereference appSession and utilities.
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            initHeader()
            initView()
            log(javaClass.name, "Videos")
            bundle = arguments
            // Marks the welcome screen as not to be shown.
            appSession!!.isShowWelcomeScreen = false
            Log.i("Called Videos", "Called Videos  ByCategory")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        try {
            // Requires a created view; `!!` throws otherwise and the catch below swallows it,
            // which skips both requests.
            view?.findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener(this)
            view?.findViewById<ImageView>(R.id.ivShare)!!.setOnClickListener(this)
            // Later replaced by a new DialogProgress on every pre-request hook.
            dialogProgress = DialogProgress.getInstance((context!!))
            view?.findViewById<RecyclerView>(R.id.rvList)!!.layoutManager = LinearLayoutManager(this
                    .activity!!, LinearLayoutManager.VERTICAL, false)
            mAdapter = VideoSubCategoryAdapter(activity as Activity,
                        list)
            // onClickBF is a property initialized at construction, so it is already set when
            // initView runs.
            mAdapter!!.setOnClickCallback(onClickBF)
            view?.findViewById<RecyclerView>(R.id.rvList)!!.adapter = mAdapter
            view?.findViewById<RecyclerView>(R.id.rvList)!!.isNestedScrollingEnabled = false
            // Only this call shows a progress dialog, because checkPreGetData skips
            // "get-current-plan".
            getData()

            getCurrentPlan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Left empty; all feedback comes through the LiveData observers.
     */
    override fun showProgress() {

    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    /**
     * The vararg is ignored. With categoryId "12" the map holds token and category_id=12; with an
     * empty id it holds only token.
     */
    override fun getData(vararg data: String) {
        try {
            checkPreGetData("videos")
            values.clear()
            values["token"] = appSession!!.user!!.token

            if (categoryId.isNotEmpty()) {
                values["category_id"] = categoryId
            }
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!,
                    "videos")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends token and device_id. No progress dialog is shown for this request.
     */
    private fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            values.clear()
            values["token"] = appSession!!.user!!.token
            values["device_id"] = appSession!!.user!!.deviceId

            getDataViewModel!!.fetchData(values, appSession!!, utilities!!,
                "get-current-plan")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registered with the fragment as lifecycle owner, so results are delivered only while the
     * fragment is active.
     */
    override fun initGetData() {
        try {
            getDataViewModel!!.successData.observe(this,
                object : Observer<LiveDataResult> {
                    override fun onChanged(result: LiveDataResult?) {
                        if (result == null) {
                            return
                        }
                        // Runs for every non-null result before branching, so the dialog closes
                        // even on failure.
                        onPosGetData(result.requestType)
                        if (result.isSuccess) {
                            if (result.requestType == "videos") {
                                // Only the first result group's videos are shown, and an empty
                                // result array leaves the current list unchanged.
                                val allVideosDTO = (result.result.data as AllVideosDTO).result
                                if (allVideosDTO!!.isNotEmpty()) {
                                    setData(allVideosDTO[0].videos!!)
                                }
                             } else if (result.requestType == "get-current-plan") {
                                // isSuccess is already true in this branch. Subscribed means the
                                // plan result is non-null, and playback is allowed only when
                                // canPlayVideo.success equals the string "true".
                                isPlanSubscribed = result.isSuccess && (result.result.data as CurrentPlanDTO).result != null
                                canPlayVideo = result.isSuccess && ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).success == "true"
                                canPlayVideoMessage = if(result.isSuccess)  ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).message!!  else ""

                            }
                        } else {
                            val error: String
                            if (result.result.message != null && result.result.message!!.isNotEmpty()) {
                                error = result.result.message!!
                            } else {
                                error = resources.getString(R.string.network_error)
                            }
                            // For "videos" an errorType of -1 stays silent, because only the plan
                            // request shows the server message; type 3 shows the network error for
                            // both requests.
                            when (result.errorType) {
                                -1 -> {
                                    if(result.requestType == "get-current-plan") {
                                        dialogOK(
                                            activity!!,                                    resources.getString(R.string.whoops),                                    error
                                        )
                                    }
                                }
                                3 -> dialogOK(activity!!,
                                    resources.getString(R.string.whoops),
                                    resources.getString(R.string.network_error))
                                else -> {
                                }
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Skips the background plan request so it does not replace the dialog opened for the videos
     * request.
     */
    override fun checkPreGetData(requestType: String) {
        if (requestType != "get-current-plan") {
            if (dialogProgress != null && dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
        }
    }

    /**
     * Dismisses any showing dialog for every request type, including the plan request, which never
     * opened one.
     */
    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
    }

    /**
     * Each click is matched against views looked up again from the current view.
     */
    override fun onClick(v: View?) {
        if (v == view?.findViewById<ImageView>(R.id.ivBack)) {
            // Hides the keyboard before navigating back.
            mgr!!.hideSoftInputFromWindow(view?.findViewById<ImageView>(R.id.ivBack)!!.windowToken, 0)
            this.activity!!.onBackPressed()
        } else if (v == view?.findViewById<ImageView>(R.id.ivShare)) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            // Spaces in the title are re-encoded as %20, e.g. title "Core Abs" with id "12" gives
            // ".../browse/12?title=Core%20Abs".
            share.putExtra(Intent.EXTRA_TEXT, "I am watching $title on SampleApp http://www.sampleapp.example/browse/"+ categoryId + "?title=" + title.replace(" ", "%20"))
            startActivity(Intent.createChooser(share, "Share Via"))
        }
    }

    /**
     * `i` is only logged, while `position` indexes `list`, so positions must match the adapter's
     * current data.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, i: Int, position: Int) {
            when (view.id) {
                R.id.ivFavorite -> {
                    // Only "1" counts as a favorite; any other value, null included, adds the
                    // video.
                    if (list[position].isFavorite.equals("1")) {
                        removeFromFavorite(list[position].id.toString(), "video")
                    } else {
                        addToFavorite(list[position].id.toString(), "video")
                    }
                }
                R.id.ivImage -> try {
                    log(
                        this@VideosByCategory.javaClass.name, "menu is clicked on position " + i +
                                " and child position " + position +
                                " viewId : " + view.id + "  :: viewAll 2131362621 "
                    )
                    // Replaces the fragment's bundle field with one built at click time, so the
                    // plan flags are whatever the latest plan response set.
                    bundle = Bundle()
                    bundle!!.putString("url", list[position].url)
                    bundle!!.putString("category_id", categoryId)
                    bundle!!.putString("type", "Video")
                    bundle!!.putString("video_length", list[position].videoLength)
                    bundle!!.putString("calorie_eaten", list[position].calorieBurn)
                    bundle!!.putString("content", list[position].content)
                    bundle!!.putString("title", list[position].name)
                    bundle!!.putString("image", list[position].workoutImage)
                    bundle!!.putString("is_paid", list[position].isPaid)
                    bundle!!.putBoolean("is_subscribed", isPlanSubscribed)
                    bundle!!.putBoolean("can_play_video", canPlayVideo)
                    bundle!!.putString("can_play_video_message", canPlayVideoMessage)
                    bundle!!.putString("id", list[position].id!!.toString())
                    bundle!!.putString("stop_time", list[position].stop_time!!.toString())
                    // Passes the rest of the list to the player as a Serializable.
                    val nextActivityVideo=findNextActivity(position)
                    bundle!!.putSerializable("nextActivity",nextActivityVideo)

                    // An empty youtubeId opens VideoFoodActivity, and any other value opens
                    // VideoFoodActivityYoutube; both get the same extras.
                    if (list[position].youtubeId.isEmpty()) {
                        val videoIntent = Intent(this@VideosByCategory.activity,
                            VideoFoodActivity::class.java)
                        videoIntent.putExtras(bundle!!)
                        videoIntent.putExtra("video_id", list[position].youtubeId)
                        this@VideosByCategory.activity!!.startActivity(videoIntent)
                    } else {

                        val videoIntent = Intent(this@VideosByCategory.activity,
                                VideoFoodActivityYoutube::class.java)
                        videoIntent.putExtras(bundle!!)
                        videoIntent.putExtra("video_id", list[position].youtubeId)
                        this@VideosByCategory.activity!!.startActivity(videoIntent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Clears and refills in place rather than reassigning, so the adapter's reference stays valid.
     */
    private fun setData(it: List<VideoCategoryDTO.Video>) {
        try {
            list.clear()
            log(javaClass.name, "video categories are " + it.size)
            list.addAll(it)
            mAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the host chrome: drawer unlocked, header hidden, tabs shown. The catch ensures
     * super.onDestroy still runs if the host cast fails.
     */
    override fun onDestroy() {
        try {
            if(categoryId.isEmpty()) {
                (activity as MainActivity).setTabVisibility(View.VISIBLE)
            }
            (activity as MainActivity).lockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED)
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.VISIBLE)
            // Hides the keyboard only if the back button view can still be found.
            if (view?.findViewById<ImageView>(R.id.ivBack) != null) {
                mgr!!.hideSoftInputFromWindow(view?.findViewById<ImageView>(R.id.ivBack)!!.windowToken, 0)
            }
            // Reports RESULT_OK with an empty Intent to the target fragment when one was set with
            // a non-zero request code.
            if (targetFragment != null && targetRequestCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Rebuilds the header and view, which creates a new adapter and re-sends both reads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) {
                return
            }
            initHeader()
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends token, id and type, and shows the dialog before the request; the observer reloads the
     * list on success.
     */
    private fun addToFavorite(id: String, type: String) {
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["id"] = id
        upValues.put("type", type)
        checkPreUpdateData("favorite-video/add")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!,
                "favorite-video/add")
    }

    /**
     * Mirrors addToFavorite with the remove endpoint.
     */
    private fun removeFromFavorite(id: String, type: String) {
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["id"] = id
        upValues.put("type", type)
        checkPreUpdateData("favorite-video/remove")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!,
            "favorite-video/remove")
    }

    // Videos that follow the given position in the list
    private fun findNextActivity(position:Int): ArrayList<VideoCategoryDTO.Video> {
        // Collects the items after `position`. With 5 items and position 1 it returns items 2 to
        // 4, and with the last position it returns an empty list.
        val subList: MutableList<VideoCategoryDTO.Video> = mutableListOf()
        var add = false
        for (i in list.indices) {
            if (add)
                subList.add(list[i])
            if (i == position) {
                add = true
            }
        }
        // mutableListOf returns a java.util.ArrayList on the JVM, so this cast holds.
        return subList as ArrayList<VideoCategoryDTO.Video>

    }

}
