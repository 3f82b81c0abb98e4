// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served): a view that keeps
// the key and the video it is given and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String developerKey;
    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** An empty key fails with DEVELOPER_KEY_INVALID; any other key gives the player at once. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        this.developerKey = developerKey;
        listener.onInitializationSuccess(this, player, false);
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public String getVideoId() {
        return player.videoId;
    }

    /** Counts time from loadVideo as if the video played on. */
    private static final class Player implements YouTubePlayer {
        private String videoId;
        private long loadedAt;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            loadedAt = SystemClock.uptimeMillis();
        }

        @Override
        public int getCurrentTimeMillis() {
            return videoId == null ? 0 : (int) (SystemClock.uptimeMillis() - loadedAt);
        }
    }
}
