// Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player,
// not served).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    int getCurrentTimeMillis();

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
