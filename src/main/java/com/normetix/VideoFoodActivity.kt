/*
 * Shows one workout as a video or an image, with its title, calories, length and description,
 * plays video with ExoPlayer, and records how far the user watched. onCreate reads the intent
 * extras into fields and setData lays out the screen from them. getSingleVideoData then asks
 * GetDataViewModel for the saved stop time, and the observer from initGetData passes the reply to
 * insertFoodData, which sets seekPosition and builds the player. Whenever the player is released
 * or paused, the back key is pressed, or the screen is destroyed, the position in milliseconds is
 * written to the local recent-video table and sent to the server. The paid and playability flags
 * decide both the overlay and autoplay, and an optional up-next row opens this same screen for
 * another video.
 */
package com.normetix

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBRecentVideoValues
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogOK
import com.normetix.Dialog.DialogProgress
import com.normetix.adapter.VideoNextAdapter
import com.normetix.dto.VideoCategoryDTO
import com.normetix.dto.VideoDTONEW
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.ui.Plans
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.WorkoutDTO

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.UUID

/**
 * Acts as its own click listener, ExoPlayer event listener, YouTube initialization listener and
 * view for both data view models, so every callback shares the fields below.
 */
class VideoFoodActivity() : AppCompatActivity(), YouTubePlayer.OnInitializedListener, com.google.android.exoplayer2.Player.EventListener, GetDataView, UpdateDataView, View.OnClickListener {

    /**
     * Set to this in onCreate; each activity!! use throws if it runs before that.
     */
    private var activity: Activity? = null

    private lateinit var appSession: AppSession
    private lateinit var utilities: Utilities
    private var dialogProgress: DialogProgress? = null

    override var upValues = HashMap<String, String>()
    /**
     * Request parameters for GetDataViewModel; getSingleVideoData clears and refills this map
     * before each fetch.
     */
    override var values = HashMap<String, String>()

    override var updateDataViewModel: UpdateDataViewModel? = null
    override var getDataViewModel: GetDataViewModel? = null

    /**
     * Request code that onInitializationFailure passes to the YouTube recovery dialog and
     * onActivityResult compares against.
     */
    private val RECOVERY_DIALOG_REQUEST = 1
    private var seekTime: Int = 0
    private var isSubscribed : Boolean = false
    /**
     * Defaults to false, so an intent without can_play_video leads to the cannot-play overlay and
     * no autoplay for a free video.
     */
    private var canPlayVideo: Boolean = false
    private var youTubeId: String = ""
    private var categoryId: String = ""
    private var videoId: String = ""
    private var url: String = ""
    private var title: String = ""
    private var calorie: String = ""
    private var videoLength: String = ""
    private var type: String = ""
    private var selectedDate: String = ""
    private var content: String = ""
    private var image: String = ""
    /**
     * Resume point in milliseconds, held as text; it is the server stop time or "0".
     * initializePlayer parses it as a float, so it must hold a number.
     */
    private var seekPosition: String = ""
    /**
     * Taken from the units_id extra, with a default of "0", and stored as workoutId in the record
     * that addWorkout saves.
     */
    private var id_2: String = ""
    private var isPaid: String = ""
    private var canPlayVideoMessage: String? = ""
    private var dialogOK: Dialog? = null
    private var mAdapter: VideoNextAdapter? = null
    private var youTubePlayer: YouTubePlayer? = null
    private var dto: WorkoutDTO? = null
    private var currentWeight: String? = null

    /**
     * Handles clicks from views whose listener is this activity. setData attaches or removes the
     * fullscreen and subscribe handlers depending on the layout it picks, so those ids arrive only
     * in the ExoPlayer layout.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivFullScreen -> {
                val ivFullScreen = findViewById<ImageView>(R.id.ivFullScreen)
                // The tag records the current mode. onBackPressed and onConfigurationChanged write
                // the same "full" and "mini" values, which keeps the toggle in step with the real
                // orientation.
                if (ivFullScreen.tag == "full") {
                    ivFullScreen.tag = "mini"
                    ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ivFullScreen.tag = "full"
                    ivFullScreen.setImageResource(R.drawable.ic_fullscreen_exit)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
            R.id.ivBack -> finish()
            R.id.tvAddActivity ->
                if (this.videoLength != null && this.videoLength.split(":").size > 1 && this.currentWeight != null) {
                    val newMet = this.videoLength.split(":")
                    // Burned calories = 0.0175 * MET * minutes * body weight
                    val finalCalc = STATIS_MULTIPLY * MET * newMet[0].toInt()
                    var finalCalorie = finalCalc * this.currentWeight!!.toDouble()
                    finalCalorie = String.format(Locale.US, "%.2f", finalCalorie.toFloat()).toDouble()

                    // A length under one minute, such as "0:45", gives zero minutes and so zero
                    // calories, which takes the toast branch below.
                    if (finalCalorie != 0.0) {
                        val msg =
                            "As per your profile, We are going to add $finalCalorie cals into your workout"
                        val dialogConfirm =
                            DialogConfirm(this, msg, object : DialogConfirm.OnDialogConfirmListener {
                                // Only a confirmed dialog saves the workout; onNo leaves the
                                // screen as it is.
                                override fun onYes() {
                                    addWorkout(finalCalorie.toString())
                                }

                                override fun onNo() {

                                }
                            }, resources.getString(R.string.ok))
                        dialogConfirm.show()

                    }else {
                        Toast.makeText(activity!!, "Calorie value should be greater than zero", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(activity!!, "Oops! An error occured. Please try again.", Toast.LENGTH_SHORT).show()
                }


            R.id.tvShare -> {
                // Shares plain text naming the title, plus a web link built from categoryId and
                // videoId, through the system chooser.
                val sharingIntent = Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "I am watching " +
                     title + " on FitStream http://www.fitstream.example/browse/" +
                        categoryId + "?v_id=" + videoId
                    )
                }
                startActivity(Intent.createChooser(sharingIntent, "Share Via"))
            }
            // Both paywall buttons open the plans screen and finish this one, so going back from
            // plans does not return to the locked video.
            R.id.btnSubscribed, R.id.btn_proceed -> {
                startActivity(Intent(this, Plans::class.java))
                finish()
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }


    /**
     * Builds a workout_video record with the given calories for selectedDate and inserts it on an
     * io thread. On the main thread it then shows a confirmation, asks AddFoodToServer to send the
     * workout_log data and closes the screen. Errors are only printed, so a failed insert leaves
     * the screen open with no message.
     */
    private fun addWorkout(calorie: String) {
        val dbUserWorkout = DBUserWorkout()
        dbUserWorkout.userId = appSession.user!!.id.toString()
        dbUserWorkout.uuid = UUID.randomUUID().toString()
        dbUserWorkout.workoutId = this.id_2
        dbUserWorkout.name = this.title
        dbUserWorkout.unit = "Km/h"
        dbUserWorkout.select = "0"
        dbUserWorkout.calories = calorie.toDouble()
        dbUserWorkout.measurement = ""
        dbUserWorkout.timeInMin = 0
        dbUserWorkout.date = this.selectedDate
        dbUserWorkout.time = Utilities.getTimeByFormat()
        dbUserWorkout.type = "workout_video"

        // The database is looked up once here and again inside the io-thread block if this first
        // lookup returned null.
        var dbHelper = BaseDB.getInstance(activity!!)

        Observable
            .create<Long> { r ->
                if(dbHelper == null)
                    dbHelper = BaseDB.getInstance(activity!!)
                r.onNext(
                    dbHelper!!.userWorkoutDAO().addWorkout(dbUserWorkout)
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { id ->
                    Log.d(this.javaClass.name, "workout added: $id")
                    Toast.makeText(activity!!, "Workout added successfully", Toast.LENGTH_SHORT).show()
                    AddFoodToServer(this).addDataToServer("workout_log")
                    finish()
                }
            )
    }


    /**
     * Stores the stop time for a video id, with status "edited", in the recent-video table and
     * then asks AddFoodToServer to send the add-recent-video data. It is called from
     * releasePlayer, from each move into the paused state, from a back press and from onDestroy,
     * so one viewing triggers several saves. stop_time is the player position in milliseconds, as
     * text.
     */
    private fun addVideoToRecent(id: String, stop_time: String) {
        val dbRecentVideoValues = DBRecentVideoValues()
        dbRecentVideoValues.videoId = id
        dbRecentVideoValues.stopTime = stop_time
        dbRecentVideoValues.status = "edited"

        var dbHelper = BaseDB.getInstance(activity!!)

        Observable
            .create<Long> { r ->
                if(dbHelper == null)
                    dbHelper = BaseDB.getInstance(activity!!)

                r.onNext(
                    dbHelper!!.recentVideoDAO().addDBRecentVideos(dbRecentVideoValues)
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { id ->
                    Log.d(this.javaClass.name, "Video added to recent : $id")
                    AddFoodToServer(this).addDataToServer("add-recent-video")
                }
            )
    }


    fun getDialogOK(): Dialog? {
        return dialogOK
    }

    fun setDialogOK(dialogOK: Dialog?) {
        this.dialogOK = dialogOK
    }

    /**
     * Registers the data observer first so the reply to getSingleVideoData has somewhere to go,
     * then reads the extras. Any exception is printed and the screen closes. This includes a
     * missing required extra (title, content, image, video_length or type) hitting !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        initGetData()
        try {

            activity = this

            val intent = intent
            setContentView(R.layout.activity_video)

            // Sizes the video frame for portrait; setVideoParams shows the height this ratio
            // gives.
            setVideoParams(3.55f)

            appSession = AppSession.getInstance(this)!!
            utilities = Utilities.getInstance(this)!!

            // Reading user!! here means a session without a user ends the screen through the catch
            // below.
            currentWeight = appSession.user!!.weight

            if (intent != null && this.intent.extras != null) {

                // With an up-next list, the horizontal row is shown and its item taps go to
                // onClickBF; without one, the heading and the row are both hidden.
                if (this.intent.extras!!.containsKey("nextActivity")) {
                    val tvUpNextTitle = findViewById<TextView>(R.id.tvUpNextTitle)
                    tvUpNextTitle.visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE

                    // The cast is unchecked; onClickBF stores the list built by findNextActivity
                    // under this key.
                    this.nextActivity = intent.extras!!.getSerializable("nextActivity") as ArrayList<VideoCategoryDTO.Video>

                    val rvList = findViewById<RecyclerView>(R.id.rvList)
                    rvList.layoutManager = LinearLayoutManager(this.activity!!, LinearLayoutManager.HORIZONTAL, false)
                    mAdapter = VideoNextAdapter(this.activity!!, nextActivity, 0, true)
                    mAdapter!!.setOnClickCallback(onClickBF)
                    findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
                    findViewById<RecyclerView>(R.id.rvList).isNestedScrollingEnabled = false
                } else {
                    findViewById<TextView>(R.id.tvUpNextTitle).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                }

                // video_id holds a YouTube id; when it is present, setData hides the ExoPlayer
                // view and the fullscreen control.
                if (this.intent.extras!!.containsKey("video_id")) {
                    youTubeId = this.intent.extras!!.getString("video_id")!!
                }
                if (this.intent.extras!!.containsKey("category_id")) {
                    categoryId = this.intent.extras!!.getString("category_id")!!
                }

                // Checking get(key) != null covers both a missing key and an explicit null; the
                // empty defaults keep the later isEmpty checks valid.
                this.url =
                    if (this.intent.extras!!.get("url") != null) this.intent.extras!!.getString("url")!! else ""
                this.videoId =
                    if (this.intent.extras!!.get("id") != null) this.intent.extras!!.getString("id")!! else ""
                this.title = this.intent.extras!!.getString("title")!!
                this.content = this.intent.extras!!.getString("content")!!
                this.image = this.intent.extras!!.getString("image")!!
                this.videoLength = this.intent.extras!!.getString("video_length")!!


                this.calorie = if (this.intent.extras!!.get("calorie_eaten") != null) this.intent.extras!!.getString(
                    "calorie_eaten"
                )!! else ""
                this.id_2 = if (this.intent.extras!!.get("units_id") != null) this.intent.extras!!.getString("units_id")!! else "0"
                // Without a chosen date, the workout is filed under the value from
                // Utilities.getDateByFormat().
                this.selectedDate = if (this.intent.extras!!.get("selected_date") != null) this.intent.extras!!.getString(
                    "selected_date"
                )!! else Utilities.getDateByFormat()


                // The default "0" counts as free; only "1" triggers the paywall checks in setData
                // and initializePlayer.
                this.isPaid =
                    if (this.intent.extras!!.get("is_paid") != null) this.intent.extras!!.getString("is_paid")!! else "0"
                    // The subscription and playability flags both default to false when missing.
                    this.isSubscribed =
                        if (this.intent.extras!!.get("is_subscribed") != null) this.intent.extras!!.getBoolean(
                            "is_subscribed"
                        ) else false
                    this.canPlayVideo =
                        if (this.intent.extras!!.get("can_play_video") != null) this.intent.extras!!.getBoolean(
                            "can_play_video"
                        ) else false
                        this.canPlayVideoMessage =
                            if (this.intent.extras!!.get("can_play_video_message") != null) this.intent.extras!!.getString(
                                "can_play_video_message"
                            ) else ""


                // When json_data is present and non-null, Gson parses it into dto; a malformed
                // string throws and closes the screen through the outer catch.
                if (this.intent.extras != null) {
                    if (this.intent.extras!!.containsKey("json_data")) {
                        val json_data = this.intent.extras!!.getString("json_data")
                        if (json_data != null) {
                            val type = object : TypeToken<WorkoutDTO>() {

                            }.type
                            dto = Gson().fromJson(json_data, type)
                        }
                    }
                }

                // The add-activity button is shown only when from equals "fromWorkout"; in every
                // other case, including a missing key, it is hidden.
                if (this.intent.extras!!.get("from") != null) {
                    if (this.intent.extras!!.getString("from") == "fromWorkout") {
                        findViewById<RoundTextView>(R.id.tvAddActivity).visibility = View.VISIBLE
                    } else {
                        findViewById<RoundTextView>(R.id.tvAddActivity).visibility = View.GONE
                    }
                } else {
                    findViewById<RoundTextView>(R.id.tvAddActivity).visibility = View.GONE
                }

                // type must be read before setData runs below, because setData chooses between the
                // image layout and the video layout from it.
                this.type = this.intent.extras!!.getString("type")!!
            }

            findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            findViewById<RoundTextView>(R.id.tvAddActivity).setOnClickListener(this)

            setData()

            // onResume fetches the same video again right after this call; with no id, as onResume, nothing is fetched.
            if (videoId.isNotEmpty()) getSingleVideoData(videoId)

        } catch (ex: Exception) {
            ex.printStackTrace()
            finish()
        }
    }

    /**
     * Sends the token and id as the "video" request; the reply arrives in the observer registered
     * by initGetData. Failures before the request is sent, such as a missing user, are only
     * printed.
     */
    private fun getSingleVideoData(videoId: String) {
        try {
            values.clear()
            values["token"] = appSession.user!!.token
            values["id"] = videoId
            getDataViewModel!!.fetchData(values, appSession, utilities, "video")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Observes GetDataViewModel results for this activity's lifecycle. Each result first dismisses
     * the progress dialog. A success is cast to VideoDTONEW and handed to insertFoodData, which
     * builds the player. On failure, errorType -1 shows the server message (or the network-error
     * text when the message is empty), 3 always shows the network-error text, and any other type
     * is silent.
     */
    override fun initGetData() {
        try {
            val getDataObserver = Observer<LiveDataResult> { result ->
                if (result == null) return@Observer

                onPosGetData(result.requestType)

                if (result.isSuccess) {
                    insertFoodData(result.result.data as VideoDTONEW?)
                } else {

                    val message = if ((result.result.message != null && result.result.message.length > 0))
                        result.result.message
                    else
                        resources.getString(R.string.network_error)

                    when (result.errorType) {

                        -1 -> dialogOK(activity!!, resources.getString(R.string.whoops), message)

                        3 -> dialogOK(
                            activity!!,
                            resources.getString(R.string.whoops), resources.getString(R.string.network_error)
                        )

                        else -> {
                        }
                    }
                }
            }
            getDataViewModel!!.successData.observe(this, getDataObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getData(vararg data: String) {

    }
    override fun showMessage(title: String, message: String, image: Int) {

    }
    override fun showError(title: String, message: String, image: Int, action: String) {

    }
    override fun showProgress() {

    }

    /**
     * Uses the server's stop time as the resume point, treating null or empty as the start, then
     * builds or re-prepares the player. It requires a non-null DTO.
     */
    private fun insertFoodData(videoDTO: VideoDTONEW?) {
        val stopTime = videoDTO!!.result.stopTime
        this.seekPosition = if (stopTime.isNullOrEmpty()) "0" else stopTime
        initializePlayer()
    }

    /**
     * Expects updateDataViewModel to be set before it is called. A success shows the server
     * message and clears the search field; a failure uses the same errorType mapping as
     * initGetData. The progress dialog is dismissed after either outcome.
     */
    override fun initUpdateData() {
        val disposableObserver = Observer<LiveDataResult> { result ->
            if (result == null) return@Observer

            if (result.isSuccess) {
                Toast.makeText(activity!!, result.result.message, Toast.LENGTH_LONG).show()
                findViewById<EditText>(R.id.etSearch).setText("")
            } else {

                val message = if ((result.result.message != null && result.result.message.length > 0))
                    result.result.message
                else
                    resources.getString(R.string.network_error)

                when (result.errorType) {

                    -1 -> dialogOK(activity!!, resources.getString(R.string.whoops), message)

                    3 -> dialogOK(
                        activity!!,
                        resources.getString(R.string.whoops), resources.getString(R.string.network_error)
                    )

                    else -> {
                    }
                }
            }
            onPostUpdateData(result.requestType)
        }
        updateDataViewModel!!.successData.observe(this, disposableObserver)
    }

    /**
     * Replaces any visible progress dialog with a new one so that only one is on screen;
     * onPostUpdateData closes it.
     */
    override fun checkPreUpdateData(tag: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(tag: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Dismisses any OK dialog that is showing before creating the next one, so repeated errors do
     * not stack dialogs.
     */
    fun dialogOK(context: Context, title: String, message: String) {
        if (dialogOK != null) if (dialogOK!!.isShowing) dialogOK!!.dismiss()
        dialogOK = DialogOK(context, title, message)
        dialogOK!!.show()
    }

    /**
     * Works like checkPreUpdateData, except that the get-current-plan request runs without a
     * progress dialog.
     */
    override fun checkPreGetData(tag: String) {
        if ("get-current-plan" != tag) {
            if (dialogProgress != null) {
                if (dialogProgress!!.isShowing) {
                    dialogProgress!!.dismiss()
                }
            }
            dialogProgress = DialogProgress(activity!!)
            dialogProgress!!.show()
        }
    }

    override fun onPosGetData(tag: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * Up-next videos from the intent; the positions in adapter callbacks index into this list.
     */
    private var nextActivity = ArrayList<VideoCategoryDTO.Video>()

    // Returns the videos that come after the given position
    private fun findNextActivity(position: Int): ArrayList<VideoCategoryDTO.Video> {
        var isAdd = false
        val list = ArrayList<VideoCategoryDTO.Video>()
        // Adding starts at the index after position. For [A, B, C, D] and position 1 the result is
        // [C, D]; the last position, or one outside the list, gives an empty list.
        for (i in 0 until this.nextActivity.size) {

            if (isAdd) {
                list.add(this.nextActivity[i])
            }

            if (i == position) {
                isAdd = true
            }
        }
        return list
    }

    /**
     * Opens the tapped up-next video in a new launch of this activity. It passes the video's
     * fields plus this screen's subscription and playability flags, and hands on only the videos
     * after it so the row keeps moving forward. A null id or stop_time throws on !!, is printed,
     * and nothing opens.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View, taskType: Int, position: Int) {
            when (view.id) {
                R.id.ivImage -> try {

                    val bundle = Bundle()

                    bundle.putString("video_id", this@VideoFoodActivity.nextActivity[position].youtubeId)
                    bundle.putString("url", this@VideoFoodActivity.nextActivity[position].url)
                    bundle.putString("type", "Video")
                    bundle.putString("video_length", this@VideoFoodActivity.nextActivity[position].videoLength)
                    bundle.putString("calorie_eaten", this@VideoFoodActivity.nextActivity[position].calorieBurn)
                    bundle.putString("content", this@VideoFoodActivity.nextActivity[position].content)
                    bundle.putString("title", this@VideoFoodActivity.nextActivity[position].name)
                    bundle.putString("image", this@VideoFoodActivity.nextActivity[position].workoutImage)
                    bundle.putString("is_paid", this@VideoFoodActivity.nextActivity[position].isPaid)
                    bundle.putBoolean("is_subscribed", isSubscribed)
                    bundle.putBoolean("can_play_video", canPlayVideo)
                    bundle.putString(
                        "can_play_video_message", canPlayVideoMessage)
                    bundle.putString("id", this@VideoFoodActivity.nextActivity[position].id!!.toString())
                    bundle.putString(
                        "stop_time",
                        this@VideoFoodActivity.nextActivity[position].stop_time!!.toString()
                    )

                    bundle.putSerializable("nextActivity", findNextActivity(position))
                    Log.i("nextActivityCalled", "nextActivityCalled")
                    val intent = Intent(activity!!, VideoFoodActivity::class.java)
                    intent.putExtras(bundle)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity!!.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }

    /**
     * Fills the text views from the fields, then picks one of three layouts: an image only for
     * type "Image"; the ExoPlayer view with fullscreen and paywall controls when there is no
     * YouTube id; otherwise no ExoPlayer controls. Listeners are removed wherever controls are
     * hidden, so their ids never reach onClick.
     */
    private fun setData() {

        findViewById<TextView>(R.id.tvShare).setOnClickListener(this)

        findViewById<TextView>(R.id.tvName).text = title
        // An empty calorie or length field shows as 0 rather than as a bare unit.
        findViewById<TextView>(R.id.tvKcal).text =
            if (calorie.isNotEmpty()) "$calorie Kcal" else "0 Kcal"

        findViewById<TextView>(R.id.tvTime).text =
            if (videoLength.isNotEmpty()) "$videoLength Mins" else "0 Mins"
        findViewById<TextView>(R.id.tvDescription).text = content


        if (this.type == "Image") {
            Picasso.get().load(this.image).into(findViewById<ImageView>(R.id.ivImage))
            findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTop).visibility = View.GONE
            findViewById<View>(R.id.view).visibility = View.GONE
            findViewById<SimpleExoPlayerView>(R.id.playerView).visibility = View.GONE
            findViewById<ImageView>(R.id.ivFullScreen).visibility = View.GONE
            findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener(null)
            findViewById<RoundTextView>(R.id.btnSubscribed).setOnClickListener(null)
            findViewById<View>(R.id.btn_proceed).setOnClickListener(null)
        } else {
            if (youTubeId.isEmpty()) {
                findViewById<SimpleExoPlayerView>(R.id.playerView).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.ivFullScreen).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivFullScreen).setImageResource(R.drawable.ic_fullscreen)
                findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener(this)
                findViewById<RoundTextView>(R.id.btnSubscribed).setOnClickListener(this)
                findViewById<View>(R.id.btn_proceed).setOnClickListener(this)

                findViewById<ImageView>(R.id.ivImage).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llTop).visibility = View.VISIBLE
                findViewById<View>(R.id.view).visibility = View.VISIBLE
                // The paywall is checked first. A paid video without a subscription shows the
                // overlay with its subscribe button. An unpaid or subscribed video that cannot
                // play shows the overlay with the message and no button. Otherwise the overlay is
                // hidden. initializePlayer applies the same order to autoplay.
                if (isPaid.isNotEmpty() && isPaid == "1" && !isSubscribed) {
                    findViewById<RelativeLayout>(R.id.rlSubscribed).visibility = View.VISIBLE
                } else if (!canPlayVideo) {
                    findViewById<RelativeLayout>(R.id.rlSubscribed).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvSubscribedMessage).text = canPlayVideoMessage
                    findViewById<RoundTextView>(R.id.btnSubscribed).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rlSubscribed).visibility = View.GONE
                }


            } else {
                findViewById<SimpleExoPlayerView>(R.id.playerView).visibility = View.GONE
                findViewById<ImageView>(R.id.ivFullScreen).visibility = View.GONE
                findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener(null)
                findViewById<RoundTextView>(R.id.btnSubscribed).setOnClickListener(null)
                findViewById<View>(R.id.btn_proceed).setOnClickListener(null)
            }
        }
    }

    /**
     * State saved by releasePlayer. playbackPosition is in milliseconds and is also what onDestroy
     * and a back press record.
     */
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private var playWhenReady = false
    private var player: SimpleExoPlayer? = null
    /**
     * Label for the last player state, set in onPlayerStateChanged.
     */
    private var status: String? = null

    /**
     * Asks for the saved stop time on every resume, so the player rebuilt after onStop resumes
     * from the server's value; with no id, only releasePlayer runs.
     */
    override fun onResume() {
        super.onResume()
        if(this.videoId.length != 0){
            getSingleVideoData(this.videoId)
        } else {
            releasePlayer()
        }

    }

    /**
     * Forces portrait before pausing so the screen does not come back in fullscreen landscape,
     * then releases the player, which also records the position.
     */
    override fun onPause() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onPause()
        releasePlayer()
    }

    /**
     * Calls releasePlayer again; it does nothing when onPause has already cleared the player.
     */
    override fun onStop() {
        super.onStop()
        releasePlayer()
    }



    /**
     * By this point onStop has normally released the player, so this records the position that
     * release saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(videoId.isNotEmpty())
        addVideoToRecent(videoId, playbackPosition.toString())
    }

    /**
     * When landscape is requested, back only returns to portrait and resets the fullscreen icon.
     * Otherwise the current position is saved when a player exists, and the screen closes.
     */
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            val ivFullScreen = findViewById<ImageView>(R.id.ivFullScreen)
            ivFullScreen.tag = "mini"
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (null != player) {
                playbackPosition = player!!.currentPosition
                addVideoToRecent(videoId, playbackPosition.toString())
            }
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == RECOVERY_DIALOG_REQUEST) {

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A ratio of 0 makes the frame fill its parent for landscape fullscreen. Any other ratio sets
     * the height to width * 2 / ratio: with 3.55 on a screen 1080 pixels wide, 2160 / 3.55 =
     * 608.45, which truncates to 608 pixels.
     */
    private fun setVideoParams(ratio: Float) {
        var height: Int
        val llVideoParams: LinearLayout.LayoutParams
        if (ratio == 0f) {
            llVideoParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            findViewById<FrameLayout>(R.id.ll).layoutParams = llVideoParams
            return
        }
        // Uses the full display size, not the measured width of the frame.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        height = size.y
        Log.e("Width", "" + width)
        Log.e("height", "" + height)
        val calculatedHeight: Int = (width * 2 / ratio).toInt()
        height = calculatedHeight
        Log.e("calculatedHeight", height.toString())
        llVideoParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        findViewById<FrameLayout>(R.id.ll).layoutParams = llVideoParams
    }

    /**
     * The player is created only once, then attached to the view and seeked. Every call prepares a
     * new media source for url, seeks again to seekPosition and registers this activity as a
     * listener. It runs after each fetch, so every resume prepares the same url again.
     * Start-on-ready is set last from the paywall flags, which overrides the value releasePlayer
     * restored.
     */
    private fun initializePlayer() {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(
                this,
                DefaultRenderersFactory(this), DefaultTrackSelector(),
                DefaultLoadControl()
            )
            findViewById<SimpleExoPlayerView>(R.id.playerView).player = player
            player!!.playWhenReady = playWhenReady
            Log.i("seekPosition", "seekPosition>>" + seekPosition)
            // seekPosition is parsed as a float and rounded, so "12345.6" seeks to 12346
            // milliseconds.
            player!!.seekTo(currentWindow, Math.round(seekPosition.toFloat()).toLong())
        }
        val uri = Uri.parse(url)
        val mediaSource = buildMediaSource(uri)
        player!!.prepare(mediaSource, false, false)
        player!!.seekTo(currentWindow, Math.round(seekPosition.toFloat()).toLong())
        player!!.addListener(this)
        if (isPaid.isNotEmpty() && isPaid == "1" && !isSubscribed) {
            player!!.playWhenReady = false
        } else {
            player!!.playWhenReady = canPlayVideo
        }
    }

    /**
     * Picks the source type from substrings of the last path segment: mp3, mp4 or m4v give a
     * progressive extractor source, m3u8 gives HLS, and anything else is treated as DASH. For
     * "clip.m3u8" the first test fails and HLS is used. Because the checks are substring matches
     * in this order, any segment containing "mp4" takes the first branch.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val path = uri.lastPathSegment!!
        return when {
            path.contains("mp3") || path.contains("mp4") || path.contains("m4v") -> ExtractorMediaSource.Factory(
                DefaultHttpDataSourceFactory("exoplayer-codelab")
            )
                .createMediaSource(uri)

            path.contains("m3u8") -> HlsMediaSource.Factory(
                DefaultHttpDataSourceFactory("exoplayer-codelab")
            )
                .createMediaSource(uri)

            else -> {
                val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                    DefaultHttpDataSourceFactory("ua", null)
                )
                val manifestDataSourceFactory = DefaultHttpDataSourceFactory("exoplayer-codelab")
                return DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory)
                    .createMediaSource(uri)
            }
        }
    }

    /**
     * Saves the position, window and play state, records the position through addVideoToRecent,
     * then releases and clears the player so that initializePlayer builds a new one. Without a
     * player it does nothing.
     */
    private fun releasePlayer() {

        if (player != null) {
            playbackPosition = player!!.currentPosition
            addVideoToRecent(videoId, playbackPosition.toString())
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            player!!.release()
            player = null
        }
    }

    /**
     * In landscape, hides the details layout, marks the icon as full, hides the system bars and
     * lets the video fill the screen. In portrait, it restores the details, the mini icon and the
     * height from the 3.55 ratio.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newOrientation = resources.configuration.orientation
        Log.e(javaClass.name, "Orientation : $newOrientation")
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<RelativeLayout>(R.id.constraintLayout).visibility = View.GONE
            val ivFullScreen = findViewById<ImageView>(R.id.ivFullScreen)
            ivFullScreen.tag = "full"
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen_exit)
            hideSystemUiFullScreen()
            setVideoParams(0f)
        } else {
            findViewById<RelativeLayout>(R.id.constraintLayout).visibility = View.VISIBLE
            val ivFullScreen = findViewById<ImageView>(R.id.ivFullScreen)
            ivFullScreen.tag = "mini"
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
            hideSystemUi()
            setVideoParams(3.55f)
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them only
     * briefly.
     */
    @Suppress("DEPRECATION")
    private fun hideSystemUiFullScreen() {
        findViewById<SimpleExoPlayerView>(R.id.playerView).systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
    }

    /**
     * Keeps the system bars visible but dimmed; only the low-profile, stable-layout and sticky
     * flags are set.
     */
    @Suppress("DEPRECATION")
    private fun hideSystemUi() {

        findViewById<SimpleExoPlayerView>(R.id.playerView).systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
    }

    /**
     * These player events are only logged.
     */
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        Log.e(javaClass.name, "onPlaybackParametersChanged")
    }

    override fun onSeekProcessed() {
        Log.e(javaClass.name, "onSeekProcessed")
        Log.i("onSeekProcessed", "onSeekProcessed")
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        Log.e(javaClass.name, "onTracksChanged")
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Log.e(javaClass.name, "onPlayerError")
    }

    /**
     * Shows the spinner while the player is loading media and hides it once loading stops.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        Log.e(javaClass.name, "onLoadingChanged $isLoading")
        if (isLoading) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        Log.e(javaClass.name, "onPositionDiscontinuity")
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        Log.e(javaClass.name, "onRepeatModeChanged")
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        Log.e(javaClass.name, "onShuffleModeEnabledChanged")
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        Log.e(javaClass.name, "onTimelineChanged")
    }

    /**
     * Maps ExoPlayer states to a label, with READY and playWhenReady false counted as PAUSED.
     * Every move into that state reads the player's position and saves it through
     * addVideoToRecent, so each pause also sends it to the server.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        status = if (playbackState == com.google.android.exoplayer2.Player.STATE_IDLE) {
            "IDLE"
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING) {
            "LOADING"
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
            if (playWhenReady) "PLAYING" else "PAUSED"
        } else if (playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
            "STOPPED"
        } else {
            "IDLE"
        }
        if (status == "PAUSED") {
            playbackPosition = player!!.currentPosition
            addVideoToRecent(videoId, playbackPosition.toString())
        }
    }

    /**
     * Loads youTubeId only on a fresh start, not when the YouTube player restores its own state,
     * and keeps the player reference after loading.
     */
    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        if (!wasRestored) {
            try {

                player!!.loadVideo(youTubeId)
                youTubePlayer = player
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A recoverable failure shows the YouTube error dialog under RECOVERY_DIALOG_REQUEST; any
     * other failure shows a toast built from the error_player format and the reason. A null reason
     * throws on !! and is only printed.
     */
    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        errorReason: YouTubeInitializationResult?
    ) {
        try {
            if (errorReason!!.isUserRecoverableError) {
                errorReason.getErrorDialog(
                    this,
                    RECOVERY_DIALOG_REQUEST
                ).show()
            } else {
                val error =
                    String.format(getString(R.string.error_player), errorReason.toString())
                Toast.makeText(
                    this,
                    error,
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Constants of the burned-calorie formula in onClick; each one scales every value offered to
     * addWorkout linearly.
     */
    companion object {

        private val MET = 8
        private val STATIS_MULTIPLY = 0.0175
    }

}
