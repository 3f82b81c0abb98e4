/*
 * Shows the videos of one category in a vertical list and lets the user favorite, play or share
 * them. Launch extras set the category, date, title and deep-link flag. During onCreate the two
 * view models are created and their observers registered, and only then does initView start the
 * video and current-plan requests. Replies arrive on the observers, which hide the progress
 * dialog, fill the shared list or store the plan flags. Later taps on a video pass those flags to
 * the player screen. A favorite toggle goes through the update view model and, on success, reloads
 * the list.
 */
package com.normetix

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogProgress
import com.normetix.Reminder.AlarmManager.SetReminder
import com.normetix.adapter.VideoSubCategoryAdapter
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.CurrentPlanDTO
import com.normetix.dto.Result
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

/**
 * Serves as both the get-data and the update-data view for its own view models, so every request
 * and every reply passes through the overrides below.
 */
class VideosByCategoryActivity : AppCompatActivity(), View.OnClickListener, GetDataView, UpdateDataView {

    override var getDataViewModel: GetDataViewModel? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    var activity: Activity? = null
    var mgr: InputMethodManager? = null
    var utilities: Utilities? = null
    private var dialogProgress: DialogProgress? = null
    var dialogOK: Dialog? = null
    private var mAdapter: VideoSubCategoryAdapter? = null
    var bundle1: Bundle? = null
    private var isFromDeepLink: Boolean = false
    /**
     * Query map for get requests; getData and getCurrentPlan clear and refill it one after the
     * other.
     */
    override val values: HashMap<String, String> = HashMap()
    /**
     * Kept apart from values so a favorite update never overwrites the parameters of a pending get
     * request.
     */
    override val upValues: HashMap<String, String> = HashMap()
    /**
     * Owned by this activity and shared by reference with the adapter; setData changes it in place
     * so the adapter sees the new rows.
     */
    private val list = ArrayList<VideoCategoryDTO.Video>()
    /**
     * Empty means no category_id parameter is sent and the share link carries an empty path
     * segment.
     */
    private var categoryId = ""
    private var selectedDate = ""
    /**
     * These three plan values stay at their defaults until the get-current-plan reply arrives, and
     * are copied into the player bundle on each tap.
     */
    private var isPlanSubscribed = false
    private var canPlayVideo = false
    private var canPlayVideoMessage: String? = ""
    private var title = "Workout Videos"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.videos_by_category)

        activity = this
        SetReminder.appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        // Extras are optional; with no bundle at all, selectedDate stays empty rather than taking
        // today's date.
        val intent = intent
        bundle1 = intent.extras
        if (bundle1 != null) {
            if (bundle1!!.containsKey("sub_category_id")) {
                // A key that is present must hold a non-null string, or the !! throws here.
                categoryId = bundle1!!.getString("sub_category_id")!!
            }
            if (bundle1!!.containsKey("selected_date")) {
                selectedDate = bundle1!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
            if (bundle1!!.containsKey("title")) {
                title = bundle1!!.getString("title")!!
            }
            // Decodes spaces, e.g. an extra of "Core%20Blast" becomes "Core Blast"; the share
            // action encodes them back.
            if (title.length > 0)
                title = title.replace("%20", " ")
            if (bundle1!!.containsKey("isFromDeepLink")) {
                isFromDeepLink = bundle1!!.getBoolean("isFromDeepLink", false)
            }
            Log.d(javaClass.name, "category id : " + categoryId)
        }
        // The view models and observers must exist before initView, because initView calls
        // fetchData on both and relies on the observers for the replies.
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        initGetData()
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()
        initView()
    }

    /**
     * Runs again from onActivityResult, so each call makes a new adapter over the same list and
     * repeats both requests.
     */
    private fun initView() {
        try {
            findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
            dialogProgress = DialogProgress.getInstance(this)
            // Each findViewById here looks up the same RecyclerView again.
            findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            mAdapter = VideoSubCategoryAdapter(this, list, false)
            mAdapter!!.setOnClickCallback(onClickBF)
            findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
            findViewById<RecyclerView>(R.id.rvList).isNestedScrollingEnabled = false
            getData()
            getCurrentPlan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The vararg data is ignored; the category comes only from categoryId.
     */
    override fun getData(vararg data: String) {
        try {
            checkPreGetData("videos")
            values.clear()
            // Throws if the session has no user or token, and the catch below then skips the
            // request entirely.
            values["token"] = SetReminder.appSession!!.user!!.token!!

            if (categoryId.length > 0)
                values["category_id"] = categoryId
            getDataViewModel!!.fetchData(values, SetReminder.appSession!!, utilities!!, "videos")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called right after getData, so its checkPreGetData replaces the progress dialog that getData
     * showed.
     */
    fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            values.clear()
            values["token"] = SetReminder.appSession!!.user!!.token!!
            values["device_id"] = SetReminder.appSession!!.user!!.deviceId!!
            getDataViewModel!!.fetchData(values, SetReminder.appSession!!, utilities!!, "get-current-plan")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A single observer handles both request types; requestType tells them apart, and the progress
     * dialog is hidden before any branch.
     */
    override fun initGetData() {
        try {
            val observer = Observer<LiveDataResult> {
                if (it == null) return@Observer
                onPosGetData(it.requestType!!)
                if (it.isSuccess) {
                    if (it.requestType == "videos") {
                        val result = (it.result.data as AllVideosDTO).result
                        // Only the first result entry is shown, e.g. result [A, B] lists A's
                        // videos and ignores B; an empty result leaves the list unchanged.
                        if (!result!!.isEmpty()) {
                            Log.i("ResultOnVideo", "ResultOnVideo" + result[0].videos!!.toString())
                            setData(result[0].videos!!)
                        }
                    } else if (it.requestType == "get-current-plan") {
                        // Subscribed means the plan reply has a non-null result; play permission
                        // is true only when the nested success string equals "true".
                        isPlanSubscribed = it.isSuccess && (it.result.data as CurrentPlanDTO).result != null
                        canPlayVideo = if (it.isSuccess) ((it.result.data as CurrentPlanDTO).canPlayVideo as Result).success == "true" else true
                        canPlayVideoMessage = if (it.isSuccess) ((it.result.data as CurrentPlanDTO).canPlayVideo as Result).message else ""
                    }
                } else {
                    // Falls back to the network error text when the server message is null or
                    // empty.
                    val msg = if (it.result.message != null && it.result.message!!.length > 0) it.result.message!! else resources.getString(R.string.network_error)
                    when (it.errorType) {
                        -1 -> {
                            if (it.requestType == "get-current-plan")
                                dialogOK(activity!! as Context, resources.getString(R.string.whoops), msg)
                        }
                        3 -> dialogOK(activity!! as Context, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                    }
                }
            }
            getDataViewModel!!.successData.observe(this, observer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * requestType is not used; every request dismisses any visible progress dialog and shows a new
     * one.
     */
    override fun checkPreGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(activity!! as Context)
        dialogProgress!!.show()
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
    }

    override fun onClick(v: View?) {
        // Views are compared by identity with fresh lookups of the two toolbar icons.
        if (v == findViewById<ImageView>(R.id.ivBack)) {
            // A deep-link launch may have no screen under it, so Back starts MainActivity,
            // bringing an existing instance forward, before finishing.
            if (isFromDeepLink) {
                var intent = Intent(activity!! as Context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                activity!!.finish()
            } else {
                mgr!!.hideSoftInputFromWindow(findViewById<View>(R.id.ivBack).windowToken, 0)
                finish()
            }
        } else if (v == findViewById<ImageView>(R.id.ivShare)) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            // Spaces in the title are encoded again for the link query, e.g. "Core Blast" becomes
            // "Core%20Blast".
            sendIntent.putExtra(Intent.EXTRA_TEXT, "I am watching " + title + " on Gymly http://www.gymly.example/browse/" + categoryId + "?title=" + title.replace(" ", "%20"))
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        }
    }

    /**
     * Replaces the contents in place and does not reassign the list, since the adapter holds this
     * instance.
     */
    private fun setData(it: List<VideoCategoryDTO.Video>) {
        try {
            list.clear()
            Log.d(javaClass.name, "video categories are " + it!!.size)
            list.addAll(it)
            mAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (categoryId.length == 0)
                (activity as MainActivity?)!!.setTabVisibility(0)
            (activity as MainActivity?)!!.lockDrawer(0)
            (activity as MainActivity?)!!.setHeaderVisibility(View.GONE)
            (activity as MainActivity?)!!.setTabVisibility(View.VISIBLE)
            if (findViewById<ImageView>(R.id.ivBack) != null)
                mgr!!.hideSoftInputFromWindow(findViewById<View>(R.id.ivBack)!!.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any return to this screen reloads the list and the plan state through initView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            activity ?: return
            initView()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showMessage(title: String, message: String, image: Int) {

    }

    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun showProgress() {

    }

    /**
     * Keeps at most one OK dialog open by dismissing the previous one first.
     */
    fun dialogOK(context: Context, title: String, message: String) {
        if (dialogOK != null && dialogOK!!.isShowing)
            dialogOK!!.dismiss()
        dialogOK = DialogOK(context, title, message)
        dialogOK!!.show()
    }

    /**
     * The request type string is both the endpoint name and the tag the update observer matches
     * on.
     */
    private fun addToFavorite(id: String, type: String) {
        upValues.clear()
        upValues["token"] = SetReminder.appSession!!.user!!.token!!
        upValues["id"] = id
        upValues["type"] = type
        checkPreUpdateData("favorite-video/add")
        updateDataViewModel!!.fetchData(upValues, SetReminder.appSession!!, utilities!!, "favorite-video/add")
    }

    /**
     * Works like checkPreGetData, so a get request and an update share one progress dialog slot.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
        dialogProgress = DialogProgress(this)
        dialogProgress!!.show()
    }

    /**
     * Unlike the get observer, this one hides the progress dialog only after handling the reply.
     */
    override fun initUpdateData() {
        val observer = Observer<LiveDataResult> {
            if (it == null) return@Observer
            if (it.isSuccess) {
                if (it.requestType == "favorite-video/add") {
                    // A successful add or remove both reload the video list with a new get
                    // request.
                    getData()
                } else if (it.requestType == "favorite-video/remove") {
                    getData()
                }
            } else {
                val msg = if (it.result.message != null && it.result.message!!.length > 0) it.result.message!! else resources.getString(R.string.network_error)
                when (it.errorType) {
                    -1 -> {
                        // Here -1 shows the server message for any update type, and 3 always shows
                        // the network error text.
                        dialogOK(activity!! as Context, resources.getString(R.string.whoops), msg)
                    }
                    3 -> dialogOK(activity!! as Context, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }
            onPostUpdateData(it.requestType!!)
        }
        updateDataViewModel!!.successData.observe(this, observer)
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing)
            dialogProgress!!.dismiss()
    }

    private fun removeFromFavorite(id: String, type: String) {
        upValues.clear()
        upValues["token"] = SetReminder.appSession!!.user!!.token!!
        upValues["id"] = id
        upValues["type"] = type
        checkPreUpdateData("favorite-video/remove")
        updateDataViewModel!!.fetchData(upValues, SetReminder.appSession!!, utilities!!, "favorite-video/remove")
    }

    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        // Rows are looked up by childPosition; position is only logged.
        override fun onClicked(view: View, position: Int, childPosition: Int) {
            when (view.id) {
                R.id.ivFavorite -> {
                    // Toggles the favorite state: a stored "1" sends a remove, and any other
                    // value, null included, sends an add.
                    if (list[childPosition].isFavorite == "1")
                        removeFromFavorite(list[childPosition].id.toString(), "video")
                    else
                        addToFavorite(list[childPosition].id.toString(), "video")
                }

                // opens the video player screen
                R.id.ivImage -> try {
                    Log.d(this@VideosByCategoryActivity.javaClass.name, "menu is clicked on position $position and child position $childPosition viewId : ${view.id}  :: viewAll 2131362621 ")

                    // Gathers the row fields, the current date and the plan state for the player
                    // screen.
                    val bundle = Bundle()
                    bundle.putString("video_id", list[childPosition].youtubeId)
                    bundle.putString("category_id", categoryId)
                    bundle.putString("units_id", list[childPosition].id.toString())
                    bundle.putString("id", list[childPosition].id.toString())
                    bundle.putString("url", list[childPosition].url)
                    bundle.putString("type", "Video")
                    bundle.putString("video_length", list[childPosition].videoLength)
                    bundle.putString("calorie_eaten", list[childPosition].calorieBurn)
                    bundle.putString("content", list[childPosition].content)
                    bundle.putString("title", list[childPosition].name)
                    bundle.putString("image", list[childPosition].workoutImage)
                    bundle.putString("is_paid", list[childPosition].isPaid)
                    bundle.putString("selected_date", selectedDate)
                    bundle.putBoolean("is_subscribed", isPlanSubscribed)
                    bundle.putBoolean("can_play_video", canPlayVideo)
                    bundle.putString("can_play_video_message", canPlayVideoMessage)
                    // Passes on the caller's "from" extra only when the launching bundle had one.
                    if (bundle1?.get("from") != null) bundle.putString("from", bundle1!!.getString("from"))
                    Log.i("VideoInformation", "VideoInformation ${list[childPosition].id}")

                    // An empty youtubeId opens VideoFoodActivity and any other value opens
                    // VideoFoodActivityYoutube; a null youtubeId throws, and the catch below stops
                    // the launch.
                    if (list[childPosition].youtubeId!!.isEmpty()) {
                        val intent = Intent(activity!! as Context, VideoFoodActivity::class.java)
                        intent.putExtras(bundle)
                        // Repeats the video_id already in the bundle with the same value.
                        intent.putExtra("video_id", list[childPosition].youtubeId)
                        activity!!.startActivity(intent)
                    } else {
                        val intent = Intent(activity!! as Context, VideoFoodActivityYoutube::class.java)
                        intent.putExtras(bundle)
                        intent.putExtra("video_id", list[childPosition].youtubeId)
                        activity!!.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
