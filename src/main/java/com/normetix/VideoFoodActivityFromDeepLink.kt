/*
 * Plays a single workout video that is opened by its id, usually from a deep link, and lets the
 * user log its calories as a workout or share it. onCreate registers the GetDataViewModel observer
 * and then requests the current plan. The plan reply sets the playback flags and triggers a fetch
 * of the video by id. The video reply either hands off to VideoFoodActivityYoutube or fills the
 * screen and builds the ExoPlayer. Leaving the screen releases the player and stores the stop
 * position as a recent video. Tapping an "up next" item starts a fresh instance of this class with
 * the remaining list.
 */
package com.normetix

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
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
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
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
import com.normetix.dto.CurrentPlanDTO
import com.normetix.dto.Result
import com.normetix.dto.VideoCategoryDTO
import com.normetix.dto.VideoDTONEW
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

import kotlin.math.roundToLong

import kotlinx.android.synthetic.main.activity_video2.*

class VideoFoodActivityFromDeepLink : AppCompatActivity(), Player.EventListener, GetDataView,
        UpdateDataView, View.OnClickListener {







    // Routes the click listeners set in onCreate and setData to their actions. Some listeners are
    // attached only after the video reply arrives, so those buttons do nothing before it.
    override fun onClick(v: View) {
        when (v.id) {

            // Opens the plan screen with the deep-link flag and closes this screen.
            R.id.btnSubscribed -> {
                val intent = Intent(this, Plans::class.java)
                intent.putExtra("isFromDeepLink", isFromDeepLink)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            // Calories are computed as MET × STATIS_MULTIPLY × the whole hours before the first
            // colon × the profile weight, rounded to two decimals. For "1:30" and a weight of "70"
            // that is 8 × 0.0175 × 1 × 70 = 9.8. For "0:45" it gives 0.0, which takes the
            // greater-than-zero toast.
            R.id.tvAddActivity -> {

                if (videoLength != null) {
                    // A length with no colon, such as an empty string before setData has run,
                    // takes the error toast instead of failing in the split below.
                    if (videoLength.split(":").size > 1) {

                        if (currentWeight != null) {

                            val videoTime = videoLength.split(":")
                            // toInt throws on a non-numeric hour part; nothing in this branch
                            // catches it.
                            val videoTimeHour: Int = videoTime[0].toInt()
                            var value = MET * STATIS_MULTIPLY * videoTimeHour
                            value *= currentWeight!!.toDouble()
                            value = String.format(Locale.US, "%.2f", value.toFloat()).toDouble()
                            // The workout is written only after the user confirms the dialog;
                            // choosing No leaves everything unchanged.
                            if (value != 0.0) {
                                DialogConfirm(
                                        this,
                                        "As per your profile, We are going to add $value cals into your workout", object : DialogConfirm.OnDialogConfirmListener {

                                    override fun onYes() {
                                        addWorkout(value.toString())
                                    }

                                    override fun onNo() {

                                    }

                                }, resources.getString(R.string.ok)).show()
                            } else {
                                Toast.makeText(activity!!, "Calorie value should be greater than zero", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity!!, "Oops! An error occured. Please try again.", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity!!, "Oops! An error occured. Please try again.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(activity!!, "Oops! An error occured. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }

            // Sends a plain-text share through the system chooser. The text carries the title,
            // categoryId and videoId, which stay empty until setData and the deep-link extras fill
            // them.
            R.id.tvShare -> {
                val shareIntent = Intent()

                shareIntent.action = Intent.ACTION_SEND

                shareIntent.type = "text/plain"

                shareIntent.putExtra(Intent.EXTRA_TEXT, "I am watching $title on SampleGym http://www.samplegym.example/browse/$categoryId?v_id=$videoId")

                startActivity(Intent.createChooser(shareIntent, "Share Via"))
            }

            // The icon's tag holds the current mode. Any tag other than "full", including an unset
            // one, switches to landscape, and onConfigurationChanged then sets the tag and layout
            // to match.
            R.id.ivFullScreen -> {

                if (ivFullScreen.getTag() == "full") {
                    ivFullScreen.setTag("mini")
                    ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ivFullScreen.setTag("full")
                    ivFullScreen.setImageResource(R.drawable.ic_fullscreen_exit)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

            }

            // Only a deep-link launch reacts here: it brings MainActivity to the front with the
            // stack above it cleared. Otherwise the back icon does nothing.
            R.id.ivBack -> {
                if (isFromDeepLink) {
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    activity!!.finish()
                }
            }

        }

    }

    // Saves the video as a user workout for selectedDate with the given calories. On success it
    // pushes pending workouts to the server and closes the screen. The calorie string must parse
    // as a double, which the caller's formatted value does.
    private fun addWorkout(calorie: String) {

        val dbWorkout = DBUserWorkout()

        dbWorkout.userId = appSession!!.user!!.id.toString()
        dbWorkout.uuid = UUID.randomUUID().toString()
        dbWorkout.workoutId = id_2
        dbWorkout.name = title
        dbWorkout.unit = "Km/h"
        dbWorkout.select = "0"
        dbWorkout.calories = calorie.toDouble()
        dbWorkout.measurement = ""
        dbWorkout.timeInMin = 0
        dbWorkout.date = selectedDate
        dbWorkout.time = Utilities.getTimeByFormat()
        dbWorkout.type = "workout_video"

        // The instance is looked up once here and again inside the emitter only if it was null.
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)

        // The insert runs on the IO scheduler and its returned row id is delivered on the main
        // thread. Errors are only printed, so a failed insert leaves the screen open with no
        // toast.
        Observable.create<Long> {
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            it.onNext(dbHelper!!.userWorkoutDAO().addWorkout(dbWorkout))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            Log.d(javaClass.name, "workout added: " + it)
                            Toast.makeText(activity!!, "Workout added successfully", Toast.LENGTH_SHORT).show()
                            AddFoodToServer(this@VideoFoodActivityFromDeepLink).addDataToServer("workout_log")
                            finish()
                        }
                )
    }

    // Records where playback stopped for videoId, marked "edited", and then asks AddFoodToServer
    // to sync the "add-recent-video" data. It is called from releasePlayer, so every pause or stop
    // with a live player writes one row.
    private fun addVideoToRecent(videoId: String, stopTime: String) {

        val dbRecentVideoValues = DBRecentVideoValues()

        dbRecentVideoValues.videoId = videoId
        dbRecentVideoValues.stopTime = stopTime
        dbRecentVideoValues.status = "edited"

        // Same lookup-then-retry pattern as addWorkout, with the DAO call on the IO scheduler.
        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)

        Observable.create<Long> {
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            it.onNext(dbHelper!!.recentVideoDAO().addDBRecentVideos(dbRecentVideoValues))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            Log.d(javaClass.name, "Video added to recent : " + it)
                            AddFoodToServer(this@VideoFoodActivityFromDeepLink).addDataToServer("add-recent-video")
                        }
                )
    }

    // upValues and values are the request parameter maps required by the view interfaces. values
    // is cleared and refilled before each fetch, so requests must not overlap on it.
    override val upValues = HashMap<String, String>()
    override val values = HashMap<String, String>()
    override var updateDataViewModel: UpdateDataViewModel? = null
    override var getDataViewModel: GetDataViewModel? = null
    private var mAdapter: VideoNextAdapter? = null
    // Up-next videos received in the intent. Positions reported by the adapter index into this
    // list.
    private var nextActivity = ArrayList<VideoCategoryDTO.Video>()
    private var player: SimpleExoPlayer? = null
    // Compared against in onActivityResult.
    private val RECOVERY_DIALOG_REQUEST = 1
    var dialogOK: Dialog? = null
    private var status: String? = null
    private var utilities: Utilities? = null
    private var appSession: AppSession? = null
    private var dialogProgress: DialogProgress? = null
    private var activity: Activity? = null
    // These three hold the player state saved by releasePlayer. currentWindow and playWhenReady
    // are reused when initializePlayer builds a new player.
    private var playWhenReady = false
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    private var youTubeId: String = ""
    private var videoId: String = ""
    private var categoryId: String = ""
    private var url: String = ""
    private var title: String = ""
    private var seekPosition: String = ""
    // Set from the plan reply. Together with isPaid and isPlanSubscribed it decides in
    // initializePlayer whether playback starts or the subscribe overlay is shown.
    private var canPlayVideo: Boolean = false
    private var content: String = ""
    private var image: String = ""
    // Length text from the video reply, in the "H:..." form that the add-activity calculation
    // splits on colons.
    private var videoLength: String = ""
    private var calorie: String = ""
    private var type: String = ""
    private var selectedDate: String = ""
    private var id_2: String = ""
    private var isPaid: String = ""
    // Profile weight as text; the calorie formula multiplies it in as a double.
    private var currentWeight: String? = null
    private var dto: WorkoutDTO? = null
    private var isPlanSubscribed: Boolean = false
    private var canPlayVideoMessage = ""
    private var thread = Thread()
    // Constant factor in the calorie formula used by the add-activity click.
    private val MET = 8
    // Second multiplier in the same formula, applied per whole hour of video.
    private val STATIS_MULTIPLY = 0.0175
    private var isSubscribed: Boolean = false
    private var seekTime: Int = 0
    // Read from the launch extras. It chooses where back navigation goes and is passed on to every
    // screen started from here.
    private var isFromDeepLink: Boolean = false

    // The observer is registered before any request is sent, so the plan reply cannot arrive
    // unobserved. Any exception during setup, including missing extras, closes the screen.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This progress dialog is replaced by a new one in checkPreGetData before the first
        // request.
        dialogProgress = DialogProgress.getInstance(this)
        getDataViewModel = (ViewModelProviders.of(this).get(GetDataViewModel::class.java))
        initGetData()

        try {
            activity = this@VideoFoodActivityFromDeepLink

            val intent = getIntent()
            setContentView(R.layout.activity_video2)
            // 3.55 is the ratio used for the portrait layout, and onConfigurationChanged uses it
            // again.
            setVideoParams(3.55f)

            appSession = AppSession.getInstance(this)
            utilities = Utilities.getInstance(this)

            // Requires a logged-in user; a null user throws here and the catch below finishes the
            // activity.
            currentWeight = appSession!!.user!!.weight

            if (intent != null) {
                if (intent!!.extras != null) {
                    // With an up-next list, a horizontal RecyclerView shows it and routes taps to
                    // onClickBF. Without one, the section is hidden.
                    if (intent!!.extras!!.containsKey("nextActivity")) {
                        tvUpNextTitle.visibility = View.VISIBLE
                        rvList.visibility = View.VISIBLE
                        // The list must have been put into the intent as a Serializable ArrayList,
                        // as onClickBF does; any other type fails the cast and the catch closes
                        // the screen.
                        nextActivity = intent!!.getExtras()!!.getSerializable("nextActivity") as ArrayList<VideoCategoryDTO.Video>
                        rvList.setLayoutManager(LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false))
                        mAdapter = VideoNextAdapter(activity!!, nextActivity, 0, true)
                        mAdapter!!.setOnClickCallback(onClickBF)
                        rvList.setAdapter(mAdapter)
                        rvList.setNestedScrollingEnabled(false)

                    } else {
                        tvUpNextTitle.visibility = View.GONE
                        rvList.visibility = View.GONE
                    }
                }
            }

            // Only the presence of this extra starts loading. An intent without it shows an empty
            // screen, and one with an empty videoId is closed at once.
            if (intent.extras!!.containsKey("isFromDeepLink")) {
                isFromDeepLink = intent.extras!!.getBoolean("isFromDeepLink")
                videoId = intent.extras!!.getString("videoId", "")
                if (videoId.length != 0) {
                    getCurrentPlan()
                } else {
                    finish()
                }
            }

            ivBack.setOnClickListener(this@VideoFoodActivityFromDeepLink)
            tvAddActivity.setOnClickListener(this@VideoFoodActivityFromDeepLink)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

    }

    // Requests one video by id under the "video" request type. The reply comes back through the
    // observer built in initGetData, not as a return value.
    private fun getSingleVideoData(videoId: String) {
        try {
            values.clear()
            values.put("token", appSession!!.user!!.token)
            values.put("id", videoId)
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "video")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Handles every GetDataViewModel reply. A "get-current-plan" reply always leads to a video
    // fetch, successful or not. Any other successful reply is treated as the video and passed to
    // insertFoodData. Failures show a toast and, for error types -1 and 3, a dialog.
    override fun initGetData() {
        try {
            val dataDTOObserver = Observer<LiveDataResult> { result ->
                if (result == null) {
                    return@Observer
                }
                // The progress dialog is dismissed for every reply before it is examined.
                onPosGetData(result.requestType)
                if (result.isSuccess) {

                    if (result.requestType == "get-current-plan") {
                        // Any non-null plan result counts as subscribed.
                        isPlanSubscribed = result.isSuccess && (result.result.data as CurrentPlanDTO).result != null
                        // Playback is allowed only when the canPlayVideo success field is exactly
                        // the string "true".
                        canPlayVideo = result.isSuccess && ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).success == "true"
                        canPlayVideoMessage = if (result.isSuccess)
                            ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).message ?: ""
                        else
                            ""
                        // Chains the second request. videoId was set in onCreate before
                        // getCurrentPlan ran.
                        getSingleVideoData(videoId)
                    } else {

                        Log.i("ToastCalled", "ToastCalled Success")
                        insertFoodData(result.result.data as VideoDTONEW)
                    }
                } else {
                    // When the plan request fails, the video is still fetched. The flags keep
                    // their false defaults, so initializePlayer shows the subscribe overlay.
                    if (result.requestType == "get-current-plan") {
                        getSingleVideoData(videoId)
                        val s_msg = if (result.result.message != null && result.result.message.isNotEmpty()) {
                            result.result.message
                        } else {
                            resources.getString(R.string.network_error)
                        }
                        dialogOK(activity!!, resources.getString(R.string.whoops), s_msg)
                        return@Observer
                    }
                    // Other error types get only this toast, with no dialog.
                    Toast.makeText(applicationContext, "Oops!! Please try again", Toast.LENGTH_SHORT).show()
                    val s_msg = if (result.result.message != null && result.result.message.isNotEmpty()) {
                        result.result.message
                    } else {
                        resources.getString(R.string.network_error)
                    }
                    when (result.errorType) {
                        -1 -> dialogOK(activity!!, resources.getString(R.string.whoops), s_msg)
                        3 -> dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                    }
                }
            }
            // Observing with this activity as the lifecycle owner delivers replies only while the
            // screen is started.
            getDataViewModel!!.successData.observe(this@VideoFoodActivityFromDeepLink, dataDTOObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // YouTube videos are forwarded to VideoFoodActivityYoutube with the same bundle keys that
    // onClickBF uses, and this screen closes. Every other type is played here, starting at the
    // stored stop time.
    private fun insertFoodData(result: VideoDTONEW) {
        if (result.result.videoType == "youtube") {
            try {
                var bundle = Bundle()
                bundle.putString("video_id", result.result.youtubeId.toString())
                bundle.putString("url", result.result.url)
                bundle.putString("type", "Video")
                bundle.putString("video_length", result.result.videoLength)
                bundle.putString("calorie_eaten", result.result.calorieBurn)
                bundle.putString("content", result.result.content)
                bundle.putString("title", result.result.name)
                bundle.putString("image", result.result.thumbnail)
                bundle.putString("is_paid", result.result.isPaid)
                bundle.putBoolean("is_subscribed", isPlanSubscribed)
                bundle.putBoolean("can_play_video", canPlayVideo)
                bundle.putString("can_play_video_message", canPlayVideoMessage)
                bundle.putString("id", result.result.id.toString())
                bundle.putString("category_id", result.result.subcategoryId)
                bundle.putBoolean("isFromDeepLink", isFromDeepLink)

                val intent = Intent(activity, VideoFoodActivityYoutube::class.java)
                intent.putExtras(bundle)

                // The request code goes with the handed-off screen, but finish() right after means
                // this instance does not stay to receive the result.
                activity!!.startActivityForResult(intent, 10001)
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Server stop time becomes the seek position; an empty value is replaced with "0"
            // below so initializePlayer can parse it.
            this.seekPosition = result.result.stopTime
            // Clears the session's deep-link flag once a video is about to play here.
            appSession!!.isFromDeepLink =false
            Log.i("ToastCalled", "ToastCalled Success $seekPosition")
            if (seekPosition == null || seekPosition!!.isEmpty()) {
                seekPosition = "0"
            }
            setData(result)
        }
    }

    // First request of the load sequence. It shows the progress dialog and sends the token and
    // device id under "get-current-plan".
    private fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            values.clear()
            values.put("token", appSession!!.user!!.token)
            values.put("device_id", appSession!!.user!!.deviceId)

            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "get-current-plan")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows the update reply's message, or an error dialog, and always dismisses the progress
    // dialog. updateDataViewModel must be assigned before this runs, since it is dereferenced with
    // !!.
    override fun initUpdateData() {
        val dataDTOObserver = Observer<LiveDataResult> { result ->
            if (result == null) {
                return@Observer
            }
            if (result.isSuccess) {
                Toast.makeText(activity!!, result.result.message, Toast.LENGTH_LONG).show()
                etSearch.setText("")
            } else {

                val s_msg = if (result.result.message != null && result.result.message.isNotEmpty()) {
                    result.result.message
                } else {
                    resources.getString(R.string.network_error)
                }
                // Error types other than -1 and 3 show nothing here.
                when (result.errorType) {
                    -1 -> dialogOK(activity!!, resources.getString(R.string.whoops), s_msg)
                    3 -> dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                }
            }
            onPostUpdateData(result.requestType)
        }
        updateDataViewModel!!.successData.observe(this@VideoFoodActivityFromDeepLink, dataDTOObserver)
    }

    // Shows a new progress dialog for update requests, first dismissing any that is showing so
    // only one is visible.
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    // Dismisses the progress dialog if it is showing; a null or hidden one is left alone.
    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    // Keeps at most one OK dialog on screen by dismissing the previous one before showing the new
    // one.
    fun dialogOK(context: Context, title: String, message: String) {
        if (dialogOK != null) {
            if ((dialogOK!!.isShowing)) {
                dialogOK!!.dismiss()
            }
        }
        dialogOK = DialogOK(
                context,
                title,
                message
        )
        dialogOK!!.show()
    }

    // Same single-dialog handling as checkPreUpdateData, for fetch requests.
    override fun checkPreGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    // Called first for every fetch reply in initGetData.
    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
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

    // On an up-next thumbnail tap, any2 is the tapped position in nextActivity. It relaunches this
    // activity for that video with the videos after it as the new up-next list.
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(v: View, any: Int, any2: Int) {
            when (v.id) {
                R.id.ivImage -> {
                    try {
                        val bundle = Bundle()
                        // id and stop_time are dereferenced with !!, so an item missing either
                        // throws, and the catch below skips the launch.
                        bundle.putString("video_id", nextActivity[any2].youtubeId)
                        bundle.putString("url", nextActivity[any2].url)
                        bundle.putString("type", "Video")
                        bundle.putString("video_length", nextActivity[any2].videoLength)
                        bundle.putString("calorie_eaten", nextActivity[any2].calorieBurn)
                        bundle.putString("content", nextActivity[any2].content)
                        bundle.putString("title", nextActivity[any2].name)
                        bundle.putString("image", nextActivity[any2].workoutImage)
                        bundle.putString("is_paid", nextActivity[any2].isPaid)
                        bundle.putBoolean("is_subscribed", isSubscribed)
                        bundle.putBoolean("can_play_video", canPlayVideo)
                        bundle.putString("can_play_video_message", canPlayVideoMessage)
                        bundle.putString("id", nextActivity[any2].id!!.toString())
                        // The new screen requests the plan and this video by "videoId".
                        bundle.putString("videoId", nextActivity[any2].id!!.toString())
                        // Putting this boolean in even when it is false makes the new instance's
                        // onCreate find the key and start loading, because that branch checks only
                        // that the key is present.
                        bundle.putBoolean("isFromDeepLink", isFromDeepLink)
                        bundle.putString("stop_time", nextActivity[any2].stop_time!!.toString())
                        // Passing only the later items shrinks the queue with each tap. From the
                        // last item an empty list is sent, and the row still shows, empty.
                        bundle.putSerializable("nextActivity", findNextActivity(any2))

                        Log.i("nextActivityCalled", "nextActivityCalled")

                        val intent = Intent(activity, VideoFoodActivityFromDeepLink::class.java)
                        intent.putExtras(bundle)
                        // CLEAR_TOP removes activities above an existing instance of this class in
                        // the task, if there is one.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity!!.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // Videos that come after the given position
    private fun findNextActivity(position: Int): ArrayList<VideoCategoryDTO.Video> {

        // Copies the items strictly after position. For a list of 5 and position 1 it returns
        // items 2, 3 and 4. A position at or past the end gives an empty list.
        val list = ArrayList<VideoCategoryDTO.Video>()
        var stopAdding = false
        // stopAdding is checked before it is set, so the item at position itself is left out.
        for (i in 0 until nextActivity.size) {
            if (stopAdding) {
                list.add(nextActivity[i])
            }
            if (i == position)
                stopAdding = true
        }
        return list
    }

    // Fills the texts from the video reply and either builds the player or, with no video id,
    // hides the player controls. It sets categoryId, title and videoLength, which the share and
    // add-activity clicks read later.
    private fun setData(result: VideoDTONEW) {

        tvShare.setOnClickListener(this@VideoFoodActivityFromDeepLink)
        categoryId = result.result.subcategoryId

        try {
            if (result.result.name.isNotEmpty()) {
                tvName!!.text = result.result.name
                title = result.result.name
            } else {
                tvName!!.text = "N/A"
                title = ""
            }

            // Empty values show as "0 Kcal" and "0 Mins" rather than an empty label.
            tvKcal!!.text = if (result.result.calorieBurn.isNotEmpty()) result.result.calorieBurn + " Kcal" else "0 Kcal"
            tvTime!!.text = if (result.result.videoLength.isNotEmpty()) result.result.videoLength + " Mins" else "0 Mins"
            // Stored as received, even when empty; the add-activity click then takes its error
            // branch.
            videoLength = result.result.videoLength
            tvDescription!!.text = result.result.content

        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Only a non-empty video id shows the player and wires fullscreen and subscribe. Otherwise
        // those listeners are removed so the controls do nothing.
        if (result.result.videoId.isNotEmpty()) {
            playerView.visibility = View.VISIBLE
            ivFullScreen.visibility = View.VISIBLE
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
            ivFullScreen.setOnClickListener(this@VideoFoodActivityFromDeepLink)

            btnSubscribed.setOnClickListener(this@VideoFoodActivityFromDeepLink)
            ivImage.visibility = View.GONE
            llTop.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            initializePlayer(result)
        } else {
            playerView.visibility = View.GONE
            ivFullScreen.visibility = View.GONE
            ivFullScreen.setOnClickListener(null)
            btnSubscribed.setOnClickListener(null)
        }
    }

    // A player released in onPause is built again from the video fetched anew.
    override fun onResume() {
        super.onResume()
        // url is filled only by initializePlayer, so the first resume after onCreate sends no
        // request. Later resumes refetch the video, and the observer then rebuilds the player
        // through setData. The plan flags from the first load are reused.
        if (url!!.isNotEmpty()) {
            getSingleVideoData(videoId)
        }

    }

    // Forces portrait before pausing, then saves and releases the player.
    override fun onPause() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onPause()
        releasePlayer()
    }

    // releasePlayer sets player to null, so after onPause has run this call does nothing.
    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (videoId!!.isNotEmpty()) {
        }
    }

    // In landscape, Back only returns to portrait and resets the icon. A deep-link launch then
    // goes to MainActivity instead of the previous screen.
    override fun onBackPressed() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ivFullScreen.setTag("mini")
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (isFromDeepLink) {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
            } else {
                super.onBackPressed()
            }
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

    // A ratio of 0 fills the whole screen, otherwise height = width * 2 / ratio
    private fun setVideoParams(aspectRatio: Float) {
        // A ratio of 0 is the landscape case and makes the container fill its parent. For
        // portrait, a width of 1080 with 3.55 gives 2160 / 3.55 = 608.45, truncated to 608 px.
        if (aspectRatio == 0f) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            ll.setLayoutParams(params)
            return
        }
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        Log.e("Width", "" + width)
        Log.e("height", "" + height)
        // width * 2 is integer math, and dividing by the Float makes it floating point before
        // toInt truncates it.
        val calculatedHeight = (width * 2 / aspectRatio).toInt()
        Log.e("calculatedHeight", "" + calculatedHeight.toString())
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calculatedHeight)
        ll.setLayoutParams(params)
    }

    // Builds the player once and reuses it until release. Each call prepares the media for the
    // reply's URL, seeks to the stored position and decides whether playback may start.
    private fun initializePlayer(result: VideoDTONEW) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this, DefaultRenderersFactory(this), DefaultTrackSelector(), DefaultLoadControl())
            playerView.setPlayer(player)
            player!!.setPlayWhenReady(playWhenReady)
            // seekPosition must parse as a number. "12345.6" rounds to 12346 ms, and the "0"
            // default from insertFoodData starts at the beginning.
            player!!.seekTo(currentWindow, seekPosition!!.toDouble().roundToLong())
        }
        // Setting url here is what lets onResume refetch the video later.
        url = result.result.url
        val uri = Uri.parse(result.result.url)
        val mediaSource = buildMediaSource(uri)
        // prepare is called with resetPosition true, which moves playback to the default start.
        // That is why the seek is repeated right after.
        player!!.prepare(mediaSource, true, false)
        player!!.seekTo(currentWindow, seekPosition!!.toDouble().roundToLong())

        player!!.addListener(this@VideoFoodActivityFromDeepLink)
        // This replaces the playWhenReady value restored above. Playback starts only when the plan
        // check allowed it and a paid video has a plan; otherwise the subscribe overlay is shown
        // and the button is wired.
        val canPlay = canPlayVideo && (result.result.isPaid != "1" || isPlanSubscribed)
        player!!.setPlayWhenReady(canPlay)
        if (canPlay) {
            btnSubscribed.setOnClickListener(null)
            rlSubscribed.visibility = View.GONE
        } else {
            btnSubscribed.setOnClickListener(this@VideoFoodActivityFromDeepLink)
            rlSubscribed.visibility = View.VISIBLE
        }

    }

    // Chooses the source by a substring of the last path segment. "clip.mp4" and "a.mp3" go to the
    // progressive extractor, "index.m3u8" to HLS, and anything else, such as "manifest.mpd", is
    // loaded as DASH. The segment must be non-null because of the !! dereferences.
    private fun buildMediaSource(uri: Uri): MediaSource {
        // The mp3/mp4/m4u test comes first, so a segment containing one of those and "m3u8" is
        // treated as progressive.
        return if (uri.lastPathSegment!!.contains("mp3") || uri.lastPathSegment!!.contains("mp4") || uri.lastPathSegment!!.contains("m4u")) {
            ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri)
        } else if (uri.lastPathSegment!!.contains("m3u8")) {
            HlsMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri)
        } else {
            // DASH media chunks use a separate HTTP factory with its own user agent; the manifest
            // uses the same one as the other branches.
            val dashChunkSourceFactory = DefaultDashChunkSource.Factory(DefaultHttpDataSourceFactory("ua", null))
            val manifestDataSourceFactory = DefaultHttpDataSourceFactory("exoplayer-codelab")
            DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri)
        }
    }

    // Saves position, window and play-when-ready, writes the position as a recent video, then
    // frees the player. A null player is skipped, so calling it twice is harmless.
    private fun releasePlayer() {
        if (player != null) {
            playbackPosition = player!!.currentPosition
            // The position is in milliseconds from the player, and it is stored as text through
            // addVideoToRecent.
            addVideoToRecent(videoId, playbackPosition.toString())
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            // Setting player to null after release makes initializePlayer build a new one and
            // stops later calls from touching the released instance.
            player!!.release()
            player = null
        }
    }

    // When an orientation change is delivered here instead of recreating the activity, the layout
    // is switched. Landscape hides the rest of the screen, goes immersive and fills the display;
    // portrait restores the 3.55 layout.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads the orientation from the current resources, which matches newConfig after super
        // has run.
        val newOrientation = resources.configuration.orientation
        Log.e(javaClass.name, "Orientation : $newOrientation")
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintLayout.visibility = View.GONE
            ivFullScreen.setTag("full")
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen_exit)
            hideSystemUiFullScreen()
            setVideoParams(0f)
        } else {
            constraintLayout.visibility = View.VISIBLE
            ivFullScreen.setTag("mini")
            ivFullScreen.setImageResource(R.drawable.ic_fullscreen)
            hideSystemUi()
            setVideoParams(3.55f)
        }
    }

    // Landscape flags: hides the status and navigation bars and keeps them hidden until the user
    // swipes, through the sticky immersive mode.
    @SuppressLint("InlinedApi")
    private fun hideSystemUiFullScreen() {
        playerView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }


    // Portrait flags: dims the system bars while keeping the status bar visible, as there is no
    // FULLSCREEN flag.
    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        playerView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    }


    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        Log.e(javaClass.name, "onPlaybackParametersChanged")
    }

    override fun onSeekProcessed() {
        Log.e(javaClass.name, "onSeekProcessed")
        Log.i("onSeekProcessed", "onSeekProcessed")
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        Log.e(javaClass.name, "onTracksChanged")
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Log.e(javaClass.name, "onPlayerError")
    }

    // Shows the loading view while the player is fetching media and hides it once loading stops.
    override fun onLoadingChanged(isLoading: Boolean) {
        Log.e(javaClass.name, "onLoadingChanged " + isLoading)

        if (isLoading) {
            loading!!.visibility = View.VISIBLE
        } else {
            loading!!.visibility = View.GONE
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

    // Maps the player state to a status string; READY counts as "PLAYING" or "PAUSED" depending on
    // playWhenReady. Here playWhenReady is the callback parameter, not the field.
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        status = when (playbackState) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_READY -> if (playWhenReady) "PLAYING" else "PAUSED"
            Player.STATE_BUFFERING -> "LOADING"
            Player.STATE_ENDED -> "STOPPED"
            else -> "IDLE"
        }
        // The position is saved on each pause, so playbackPosition holds the latest pause point
        // between releases.
        if (status == "PAUSED") {
            playbackPosition = player!!.currentPosition
        }
    }

}
