/*
 * Plays one YouTube video full screen, using the id passed in the "video_id" extra. onCreate sets
 * up the window and starts player initialization with this activity as the listener. The library
 * then calls either onInitializationSuccess, which loads the video and keeps the player, or
 * onInitializationFailure, which shows a recovery dialog or a toast. onPause logs the playback
 * position once a player has been kept.
 */
package com.normetix

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

class VideoActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Assigned only after loadVideo returns, so onPause logs a position only for a loaded player.
     */
    private var youTubePlayer: YouTubePlayer? = null
    private val RECOVERY_DIALOG_REQUEST = 1
    /**
     * Stays empty when the extra is missing, and the empty string is then passed to loadVideo.
     */
    private var videoId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val i = intent

            // requestWindowFeature has to run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setContentView(R.layout.activity_video)


            if (i != null && i.extras != null && i.extras!!.containsKey("video_id")) {

                val bundle: Bundle = i.extras as Bundle
                // If the key holds a null value, the !! throws and the catch below only prints the
                // trace.
                videoId = bundle.getString("video_id")!!
            }

            val youTubeView = findViewById<View>(R.id.youTubeView) as YouTubePlayerView
            youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, b: Boolean) {
        // The video is loaded only when b is false; when b is true nothing is loaded or stored
        // here.
        if (!b) {
            try {

                // The split is used only for the log line, and loadVideo receives videoId
                // unchanged; for example, "watch?v=abc" splits into "watch?" and "abc", and "abc"
                // is logged.
                val lwl = videoId.split("v=", "&")
                Log.e(javaClass.name, "Video id : " + lwl[lwl.lastIndex])
                player!!.loadVideo(videoId)
                youTubePlayer = player
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    override fun onPause() {
        super.onPause()
        if(youTubePlayer != null)
            Log.e(javaClass.name,"On video pause with video id : "+videoId+" at position  "+youTubePlayer!!.currentTimeMillis)
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        try {
            // A recoverable error shows the library's dialog under request code 1, and any other
            // result is formatted into the error_player string and shown as a long toast.
            if (result!!.isUserRecoverableError) {
                result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
            } else {
                val errorMessage = String.format(getString(R.string.error_player), result.toString())
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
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
}
