/*
 * Hosts a keyword search over workout videos and shows every matching video in one flat list. On
 * creation it gets a read view model and a write view model and observes each one's results.
 * Setting up the view loads the user's current plan, which sets the flags that decide whether a
 * tapped video may play. Submitting a query runs a search, and tapping a favorite icon sends an
 * add or remove request and then repeats the search with the current query. A tapped thumbnail
 * either shows the server's playback message or opens a player activity.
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

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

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
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

import kotlinx.android.synthetic.main.search_videos_workout.*

class SearchVideosByWorkOut : BaseFragment(), View.OnClickListener, GetDataView, UpdateDataView {
    // Created in onCreate; both getData and getCurrentPlan send their requests through it, so a
    // single observer handles the search results and the plan results.
    override var getDataViewModel: GetDataViewModel? = null
    private var dialogProgress: DialogProgress? = null
    private var mAdapter: VideoSubCategoryAdapter? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    // Parameters for favorite requests; cleared and refilled with token, id and type before each
    // send.
    override val upValues = HashMap<String, String>()
    // Parameters for read requests; the search and the plan lookup both clear and reuse this map.
    override val values = HashMap<String, String>()
    // Flat list of videos from all result categories, shared with the adapter; click callbacks
    // index it by parentPosition.
    private val list = ArrayList<VideoCategoryDTO.Video>()
    private var categoryId = ""
    private var isPlanSubscribed = false
    // Starts true, so videos may play until the plan response sets it.
    private var canPlayVideo: Boolean = true
    private var canPlayVideoMessage: String? = ""



    // Registers one observer for favorite add and remove results; a null result is ignored.
    override fun initUpdateData() {
        val observer =
            Observer<LiveDataResult?> { liveDataResult -> // update ui
                if (liveDataResult == null)
                    return@Observer
                if (liveDataResult.isSuccess) {
                    // After a favorite change succeeds, the search runs again with the text now in
                    // the search view, so the favorite icons come back from the server updated.
                    if (liveDataResult.requestType == "favorite-video/add") {
                        getData("" + simpleSearchView.query.toString())
                    } else if (liveDataResult.requestType == "favorite-video/remove") {
                        getData("" + simpleSearchView.query.toString())
                    }
                } else {
                    // Uses the server's message when it is non-empty and falls back to the network
                    // error string otherwise; only errorType -1 shows that message, 3 always shows
                    // the generic network error, and other codes show nothing.
                    var message = "" + resources.getString(R.string.network_error)
                    if (liveDataResult.result.message != null && liveDataResult.result.message!!.length > 0) {
                        message = liveDataResult.result.message!!
                    }


                    when (liveDataResult.errorType) {
                        -1 -> {
                            dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                message
                            )
                        }
                        // network error
                        3 -> {
                            dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )

                        }
                    }

                }

                // Runs after success or failure, so the progress dialog opened in
                // checkPreUpdateData is always dismissed.
                onPostUpdateData(liveDataResult.requestType)
            }

        // Tied to the fragment's lifecycle, so results are delivered only while the fragment is
        // started.
        updateDataViewModel!!.successData.observe(this, observer);
    }

    // Hides the keyboard and swaps in a fresh progress dialog, closing any dialog still showing so
    // that two never stack.
    override fun checkPreUpdateData(requestType: String) {
        mgr!!.hideSoftInputFromWindow(ivProfileImg.windowToken, 0)
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view models must exist before initGetData and initUpdateData observe them, and
        // before initView sends the first request.
        getDataViewModel = (
            ViewModelProviders.of(this).get(
                GetDataViewModel::class.java
            )
        )
        this.updateDataViewModel = (
            ViewModelProviders.of(this).get(
                UpdateDataViewModel::class.java
            )
        )
        initGetData()
        initUpdateData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater?.inflate(R.layout.search_videos_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            // Session, utilities and input manager must be set before initView, because
            // getCurrentPlan reads the session token at once; any exception here is printed and
            // the rest of the setup is skipped.
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            initHeader()
            initView()
            log(this::class.java.name, "Videos")
            bundle = arguments
            appSession!!.isShowWelcomeScreen = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initHeader() {
        try {
            // Returns early when detached; the casts assume a MainActivity host, and a failed cast
            // is caught and printed.
            if (activity == null) return
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.GONE)
            (activity as MainActivity).setTitleHeader("")
            (activity as MainActivity).lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        try {
            // Each call builds a new adapter over the same list, so calling it again from
            // onActivityResult rebinds the RecyclerView without losing the current results.
            dialogProgress = DialogProgress.getInstance(context!!)
            rvList.layoutManager =
                LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            mAdapter = VideoSubCategoryAdapter(activity!!, list)
            mAdapter!!.setOnClickCallback(onClickBF)
            rvList.adapter = mAdapter
            rvList.isNestedScrollingEnabled = false
            getCurrentPlan()


            // Back opens AddWorkoutByVideos on top of this fragment without removing it, with this
            // fragment as target under request code 9090.
            ivBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragment = AddWorkoutByVideos()
                    fragment!!.setTargetFragment(this@SearchVideosByWorkOut, 9090)
                    addFragmentWithoutRemove(R.id.fl_video, fragment!!, "AddWorkoutByVideos")
                }
            })

            simpleSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Empty queries are skipped; returning false lets SearchView carry out its default
                // submit handling as well.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    println("Query : $query")
                    if (query!!.length > 0) {
                        getData("" + query.toString())
                    }
                    return false
                }

                // Typing alone sends no request; only submit starts a search.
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

            simpleSearchView.setOnCloseListener(object : SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    println("OnClose Clicked")
                    return false
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds the request for the video id and type, opens the progress dialog, then sends the
    // request; the result arrives through the observer in initUpdateData.
    private fun removeFromFavorite(id: String, type: String) {
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["id"] = id
        upValues["type"] = type

        val serviceName = "favorite-video/remove"
        checkPreUpdateData(serviceName)
        updateDataViewModel!!.fetchData(
            upValues,
            appSession!!,
            utilities!!,
            case = serviceName
        )
    }

    // Same flow as removeFromFavorite but under the add service name, which the observer uses to
    // tell the two apart.
    private fun addToFavorite(id: String, type: String) {
        upValues.clear()
        upValues["token"] = appSession!!.user!!.token
        upValues["id"] = id
        upValues["type"] = type

        val serviceName = "favorite-video/add"
        checkPreUpdateData(serviceName)
        updateDataViewModel!!.fetchData(
            upValues,
            appSession!!,
            utilities!!,
            case = serviceName
        )
    }

    // Does nothing when the fragment has no view or no activity.
    fun hideKeyboard(fragment: Fragment) {
        val view = fragment.view
        if (view != null && fragment.activity != null) {
            hideKeyboard(fragment.activity!!, view)
        }
    }

    // Falls back to a new, unattached View when nothing has focus.
    fun hideKeyboard(activity: Activity) {
        hideKeyboard(activity, activity.currentFocus ?: View(activity))
    }

    fun hideKeyboard(context: Context, view: View) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }



    // Only data[0] is used as the search keywords; a call with no arguments throws, and the catch
    // prints the error.
    override fun getData(vararg data: String) {
        try {
            checkPreGetData("videos_search")
            values.clear()
            values["token"] = appSession!!.user!!.token
            values["keywords"] = data[0]
            getDataViewModel!!.fetchData(
                values,
                appSession!!,
                utilities!!,
                requestType = "videos_search"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Left empty; progress and errors are handled by the observers and dialog methods instead.
    override fun showProgress() {
    }

    override fun showError(title: String, message: String, image: Int, action: String) {
    }

    override fun showMessage(title: String, message: String, image: Int) {
    }


    // Sends the plan lookup with token and device id; checkPreGetData shows no progress dialog for
    // this request type.
    fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            values.clear()
            values["token"] = appSession!!.user!!.token
            values["device_id"] = appSession!!.user!!.deviceId
            getDataViewModel!!.fetchData(
                values,
                appSession!!,
                utilities!!,
                requestType = "get-current-plan"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initGetData() {
        try {
            val observer =
                Observer<LiveDataResult?> { liveDataResult -> // update ui
                    if (liveDataResult == null)
                        return@Observer

                    // The dialog is dismissed before the result is handled, including for the plan
                    // request, which opened none.
                    onPosGetData(liveDataResult.requestType)
                    if (liveDataResult.isSuccess) {
                        if (liveDataResult.requestType == "videos_search") {

                            val data: AllVideosDTO =
                                liveDataResult.result.data as AllVideosDTO

                            // An empty result empties the list, so no earlier results stay on
                            // screen.
                            setData(categories = data.result!!)
                        } else  if (liveDataResult.requestType == "get-current-plan") {

                            // Subscribed means the plan response carries a non-null result.
                            isPlanSubscribed = liveDataResult.isSuccess && (liveDataResult.result.data as CurrentPlanDTO).result != null

                            // Playback is allowed only when the server reports the string "true";
                            // the message is kept for the dialog shown when it is not.
                            canPlayVideo =
                                liveDataResult.isSuccess && (liveDataResult.result.data as CurrentPlanDTO).canPlayVideo!!.success == "true"
                            canPlayVideoMessage =
                                if (liveDataResult.isSuccess) (liveDataResult.result.data as CurrentPlanDTO).canPlayVideo!!.message else ""

                        }
                    } else {
                        var message = "" + resources.getString(R.string.network_error)
                        if (liveDataResult.result.message != null && liveDataResult.result.message!!.length > 0) {
                            message = liveDataResult.result.message!!
                        }
                        // errorType -1 shows a dialog only for the plan request, so a failed
                        // search with -1 shows nothing; 3 shows the network error for either
                        // request.
                        when (liveDataResult.errorType) {
                            -1 -> {
                                if (liveDataResult.requestType == "get-current-plan") {
                                    dialogOK(
                                        activity!!,
                                        resources.getString(R.string.whoops),
                                        message
                                    )
                                    return@Observer
                                }
                            }
                            // network error
                            3 -> {
                                dialogOK(
                                    activity!!,
                                    resources.getString(R.string.whoops),
                                    resources.getString(R.string.network_error)
                                )

                            }
                        }

                    }
                }

            getDataViewModel!!.successData.observe(this, observer);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun checkPreGetData(requestType: String) {

        // The plan lookup runs quietly while the view is set up; only searches show a progress
        // dialog.
        if (requestType != "get-current-plan") {


            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing)
                    dialogProgress!!.dismiss()
            }
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
        }
    }


    // Safe to call when no dialog is showing; it dismisses only a visible one.
    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing)
                dialogProgress!!.dismiss()
        }
    }

    // Handles the back icon by hiding the keyboard and passing the back press to the activity.
    override fun onClick(v: View?) {
        when (v) {

            ivBack -> {
                mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
                activity!!.onBackPressed()
            }

        }
    }

    // Receives clicks from list rows; parentPosition is the index into the flat list.
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, position: Int, parentPosition: Int) {
            when (view.id) {
                R.id.ivFavorite -> {
                    // Only the exact string "1" counts as a favorite; any other value sends an
                    // add.
                    if (list.get(parentPosition).isFavorite.equals("1"))
                        removeFromFavorite(id = "" + list.get(parentPosition).id, "video")
                    else
                        addToFavorite(id = "" + list.get(parentPosition).id, "video")
                }
                R.id.ivImage -> {
                        // When the plan forbids playback, the server's message is shown in a
                        // confirm dialog whose buttons do nothing, so nothing plays.
                        if (!canPlayVideo){

                            DialogConfirm(activity!!, "$canPlayVideoMessage", object : DialogConfirm.OnDialogConfirmListener{
                                override fun onYes() {

                                }

                                override fun onNo() {
                                }

                            }, "Logout From Other").show()
                        }else{
                    try {

                        log(
                            this@SearchVideosByWorkOut::class.java.name,
                            "menu is clicked on position $position and child position $parentPosition viewId : ${view.id}  :: viewAll ${R.id.viewAll} "
                        )
                        // The extras carry the video's details and the plan flags to the player
                        // activity.
                        bundle = Bundle()
                        bundle!!.putString("video_id", list.get(parentPosition).youtubeId)
                        bundle = Bundle()
                        bundle!!.putString("url", list.get(parentPosition).url)
                        bundle!!.putString("type", "Video")
                        bundle!!.putString("video_length", list.get(parentPosition).videoLength)
                        bundle!!.putString("calorie_eaten", list.get(parentPosition).calorieBurn)
                        bundle!!.putString("content", list.get(parentPosition).content)
                        bundle!!.putString("title", list.get(parentPosition).name)
                        bundle!!.putString("image", list.get(parentPosition).workoutImage)
                        bundle!!.putString("is_paid", list.get(parentPosition).isPaid)
                        bundle!!.putBoolean("is_subscribed", isPlanSubscribed)
                        bundle!!.putBoolean("can_play_video", canPlayVideo)
                        bundle!!.putString("can_play_video_message", canPlayVideoMessage)
                        bundle!!.putString("id", list.get(parentPosition).id!!.toString())
                        bundle!!.putString("from", "fromWorkout")


                        // An empty YouTube id opens VideoFoodActivity; any other id opens
                        // VideoFoodActivityYoutube; both also get the id as the video_id extra.
                        if(list.get(parentPosition).youtubeId.isEmpty()){
                            activity!!.startActivity(
                                Intent(activity!!, VideoFoodActivity::class.java)
                                    .putExtras(bundle!!)
                                    .putExtra("video_id", list.get(parentPosition).youtubeId)
                            )

                        }else{

                            activity!!.startActivity(
                                Intent(activity!!, VideoFoodActivityYoutube::class.java)
                                    .putExtras(bundle!!)
                                    .putExtra("video_id", list.get(parentPosition).youtubeId)
                            )

                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    }

                }
            }
        }

    }

    // Empties the list first, so an empty result also clears earlier results, then appends each
    // category's videos and refreshes the adapter.
    private fun setData(categories: List<VideoCategoryDTO>) {
        try {
            list.clear()
            log(this::class.java.name, "video categories are ${categories.size}")
            for (category in categories) {
                if (category.videos.size > 0) {
                    list.addAll(category.videos)

                }
            }
            mAdapter!!.notifyDataSetChanged()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // On return the header and view are set up again, which also reloads the current plan and so
    // refreshes the playback flags.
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
}
