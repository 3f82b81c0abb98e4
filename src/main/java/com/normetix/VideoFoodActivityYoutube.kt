/*
 * Shows a food video's title, calories, length and description from the intent extras. When the
 * access checks pass, it plays the video in a YouTube player view; otherwise it leaves the
 * subscribe panel up, with buttons that open Plans. onCreate reads the extras and decides; the
 * player callback then loads the video; onPause saves the playback position to the local
 * recent-videos table and, once the row is written, has AddFoodToServer send it. A deep-link
 * launch sends back to MainActivity.
 */
package com.normetix

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBRecentVideoValues
import com.normetix.roundview.RoundTextView
import com.normetix.tasks.AddFoodToServer
import com.normetix.ui.Plans

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Plays a video that has a YouTube id ("video_id"). Takes the same extras as VideoFoodActivity:
 * a paid video without a subscription, or a blocked account, shows the subscribe panel and is
 * never loaded.
 */
class VideoFoodActivityYoutube : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener, View.OnClickListener {

    /**
     * Request code for the recovery dialog shown on a recoverable player error.
     */
    private val RECOVERY_DIALOG_REQUEST = 1
    /**
     * youTubeId is what the player loads; videoId is stored as the recent entry's videoId.
     */
    private var youTubeId: String = ""
    private var videoId: String = ""
    /**
     * Kept as a string; only "1" counts as paid.
     */
    private var isPaid: String = "0"
    private var isSubscribed: Boolean = false
    private var canPlayVideo: Boolean = false
    private var canPlayVideoMessage: String? = ""
    private var isFromDeepLink: Boolean = false
    /**
     * Set only after a fresh, not restored, initialization; onPause saves progress only while it
     * is non-null.
     */
    private var youTubePlayer: YouTubePlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_video)
            // The layout's other player view, full-screen button and add-activity button are
            // hidden; only youTubeView plays here.
            findViewById<View>(R.id.playerView).visibility = View.GONE
            findViewById<View>(R.id.ivFullScreen).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tvAddActivity).visibility = View.GONE
            findViewById<View>(R.id.ivBack).setOnClickListener(this)
            findViewById<View>(R.id.btn_proceed).setOnClickListener(this)
            findViewById<View>(R.id.btnSubscribed).setOnClickListener(this)

            // A launch with no extras falls back to every default below rather than failing.
            val extras = intent.extras ?: Bundle()
            youTubeId = extras.getString("video_id") ?: ""
            videoId = extras.getString("id") ?: ""
            isPaid = extras.getString("is_paid") ?: "0"
            isSubscribed = extras.getBoolean("is_subscribed", false)
            // Absent (SuggestionsFoodByCategory sends no plan flags), nothing refused it: the callers'
            // own default. A paid video still needs is_subscribed.
            canPlayVideo = extras.getBoolean("can_play_video", true)
            canPlayVideoMessage = extras.getString("can_play_video_message") ?: ""
            isFromDeepLink = extras.getBoolean("isFromDeepLink", false)

            val calorie = extras.getString("calorie_eaten") ?: ""
            val videoLength = extras.getString("video_length") ?: ""
            findViewById<TextView>(R.id.tvName).text = extras.getString("title") ?: ""
            // An empty extra shows 0; a calorie extra of 250 shows "250 Kcal".
            findViewById<TextView>(R.id.tvKcal).text = if (calorie.isNotEmpty()) "$calorie Kcal" else "0 Kcal"
            findViewById<TextView>(R.id.tvTime).text = if (videoLength.isNotEmpty()) "$videoLength Mins" else "0 Mins"
            findViewById<TextView>(R.id.tvDescription).text = extras.getString("content") ?: ""

            // Same rule as VideoFoodActivity: paid and unsubscribed, or not allowed to play,
            // keeps the panel up and the video unloaded.
            if (isPaid == "1" && !isSubscribed) {
                // The panel keeps its default message and subscribe button, and either button
                // opens Plans.
                findViewById<RelativeLayout>(R.id.rlSubscribed).visibility = View.VISIBLE
            } else if (!canPlayVideo) {
                findViewById<RelativeLayout>(R.id.rlSubscribed).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSubscribedMessage).text = canPlayVideoMessage
                // The subscribe button is hidden and the caller's message is shown in its place.
                findViewById<RoundTextView>(R.id.btnSubscribed).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.rlSubscribed).visibility = View.GONE
                // This is the only branch that starts the player; its result comes back to the two
                // initialization callbacks below.
                findViewById<YouTubePlayerView>(R.id.youTubeView).initialize("YOUR_YOUTUBE_API_KEY", this)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure while setting up closes the screen.
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> onBackPressed()
            R.id.btnSubscribed, R.id.btn_proceed -> {
                // finish removes this screen, so backing out of Plans does not return to the
                // locked video.
                startActivity(Intent(this, Plans::class.java))
                finish()
            }
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        // A restored player carries its own state, so the video is not reloaded and youTubePlayer
        // stays null, which turns off the save in onPause.
        if (!wasRestored) {
            player!!.loadVideo(youTubeId)
            youTubePlayer = player
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorReason: YouTubeInitializationResult?) {
        if (errorReason!!.isUserRecoverableError) {
            // The player library's dialog lets the user try to resolve the problem.
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            Toast.makeText(this, String.format(getString(R.string.error_player), errorReason.toString()), Toast.LENGTH_LONG).show()
        }
    }

    /** Stores where the video stopped, as VideoFoodActivity does on pause. */
    override fun onPause() {
        super.onPause()
        if (youTubePlayer != null && videoId.isNotEmpty()) {
            // currentTimeMillis is the playback position in milliseconds, stored as text.
            addVideoToRecent(videoId, youTubePlayer!!.currentTimeMillis.toString())
        }
    }

    // A deep-link launch has nothing below it, so back opens MainActivity.
    override fun onBackPressed() {
        if (isFromDeepLink) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun addVideoToRecent(id: String, stopTime: String) {
        val dbRecentVideoValues = DBRecentVideoValues()
        dbRecentVideoValues.videoId = id
        dbRecentVideoValues.stopTime = stopTime
        dbRecentVideoValues.status = "edited"
        // The application context is captured so the background work does not hold the activity,
        // which may be finishing during onPause.
        val context = applicationContext
        // The insert runs on the IO scheduler, and the upload starts on the main thread only after
        // the row is saved. The subscription is not kept, so the work goes on after the activity
        // ends.
        Observable
            .create<Long> { r -> r.onNext(BaseDB.getInstance(context)!!.recentVideoDAO().addDBRecentVideos(dbRecentVideoValues)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { rowId ->
                    Log.d(javaClass.name, "Video added to recent : $rowId")
                    AddFoodToServer(context).addDataToServer("add-recent-video")
                }
            )
    }
}
