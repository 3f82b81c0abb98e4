// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served): the plain
// activity that the library's YouTubePlayerView must be created in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
