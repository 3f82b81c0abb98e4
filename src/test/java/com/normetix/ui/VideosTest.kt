package com.normetix.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.VideoFoodActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The Videos tab's search and the player screen, against the backend replacement, with no plan. */
@RunWith(RobolectricTestRunner::class)
class VideosTest {
    @Before
    fun setUp() {
        AppDriver.reset()
        // Picasso takes its context from its ContentProvider, which Robolectric does not start here.
        runCatching { com.squareup.picasso.Picasso.setSingletonInstance(com.squareup.picasso.Picasso.Builder(AppDriver.context).build()) }
    }

    @After
    fun tearDown() = AppDriver.reset()

    /** MainActivity, the Videos tab, its search icon: the SearchVideos screen. */
    private fun openSearch(email: String): Pair<MainActivity, SearchVideos> {
        AppDriver.signIn(email)
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.navigation_video).performClick()
        var videos: Videos? = null
        assertTrue(AppDriver.waitFor { videos = main.supportFragmentManager.findFragmentByTag("Videos") as? Videos; videos?.view != null })
        videos!!.requireView().findViewById<ImageView>(R.id.ivSearch).performClick()
        var search: SearchVideos? = null
        assertTrue(AppDriver.waitFor { search = main.supportFragmentManager.findFragmentByTag("SearchVideos") as? SearchVideos; search?.view != null })
        return main to search!!
    }

    private fun searchFor(search: SearchVideos, words: String): RecyclerView {
        search.requireView().findViewById<SearchView>(R.id.simpleSearchView).setQuery(words, true)
        return search.requireView().findViewById(R.id.rvList)
    }

    /** Taps the first video found and returns the player screen it starts. */
    private fun openFirst(main: MainActivity, rv: RecyclerView): VideoFoodActivity {
        assertTrue(AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivImage).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertNotNull(AppDriver.describe(main) + " / " + org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { AppDriver.describe(it.ownerActivity ?: main) }, intent)
        assertEquals(VideoFoodActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(VideoFoodActivity::class.java, intent).setup().get()
    }

    private fun serverText(path: String, token: String): String {
        val c = URL(AppDriver.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "bearer $token")
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun freeVideoPlaysAndIsLoggedAsRecent() {
        val (main, search) = openSearch("free@example.com")
        val rv = searchFor(search, "sun salutation")
        val player = openFirst(main, rv)
        val view = player.findViewById<SimpleExoPlayerView>(R.id.playerView)
        assertTrue(AppDriver.waitFor { view.player != null })
        assertTrue(view.player!!.playWhenReady)
        assertEquals(View.GONE, player.findViewById<RelativeLayout>(R.id.rlSubscribed).visibility)

        player.onBackPressed()
        val db = BaseDB.getInstance(AppDriver.context)!!
        assertTrue(AppDriver.waitFor {
            AppDriver.io { db.openHelper.readableDatabase.query("select video_id from dbRecentVideoValues where video_id = '1'").count > 0 }
        })
        val token = com.normetix.util.AppSession.getInstance(AppDriver.context).user!!.token
        assertTrue(AppDriver.waitFor { Regex("\"recent_videos\":\\[\\{\"id\":\"?1\"?[,}]").containsMatchIn(serverText("category", token)) })
    }

    @Test
    fun paidVideoWithoutPlanStaysLocked() {
        val (main, search) = openSearch("locked@example.com")
        val rv = searchFor(search, "power yoga flow")
        val player = openFirst(main, rv)
        val overlay = player.findViewById<RelativeLayout>(R.id.rlSubscribed)
        assertTrue(AppDriver.waitFor { overlay.visibility == View.VISIBLE })
        val view = player.findViewById<SimpleExoPlayerView>(R.id.playerView)
        AppDriver.waitFor(2000) { false }
        assertFalse(view.player?.playWhenReady ?: false)

        player.findViewById<View>(R.id.btnSubscribed).performClick()
        assertEquals(Plans::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchWithNoMatchShowsNoVideos() {
        val (_, search) = openSearch("nomatch@example.com")
        val rv = searchFor(search, "underwater basket weaving")
        AppDriver.waitFor(3000) { false }
        assertNotNull(rv.adapter)
        assertEquals(0, rv.adapter!!.itemCount)
    }
}
