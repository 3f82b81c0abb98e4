/*
 * Drives the Videos tab, its search, sub-category lists, slides and favourites, the three player
 * screens and the deep links, all against the backend at AppDriver.server. Helpers sign in, open a
 * screen, wait for a RecyclerView to bind a position and tap it. A started screen is not launched;
 * it is read back with shadowOf(...).nextStartedActivity and, where the test goes on, built with
 * Robolectric.buildActivity from that intent. Results are checked in the views, the app's
 * database, and the raw backend JSON that serverText fetches. Paid videos without a plan must show
 * the rlSubscribed overlay and must not play.
 */
package com.normetix.ui

import android.app.Activity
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
import com.normetix.DeepLinking
import com.normetix.VideoFoodActivity
import com.normetix.VideoFoodActivityFromDeepLink
import com.normetix.VideoFoodActivityYoutube
import com.normetix.VideosByCategoryActivity
import com.normetix.adapter.VideoCategoryAdapter
import com.normetix.adapter.VideoSubCategoryAdapter
import com.normetix.dto.VideoCategoryDTO
import com.google.android.youtube.player.YouTubePlayerView
import android.content.Intent
import android.net.Uri
import android.widget.TextView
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

/** The Videos tab (its rows, slides and search) and the player screen, against the backend replacement, with no plan. */
@RunWith(RobolectricTestRunner::class)
class VideosTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /** MainActivity on its Videos tab. */
    private fun openVideos(email: String): Pair<MainActivity, Videos> {
        AppDriver.signIn(email)
        assertTrue(AppDriver.fetchBaseUrls())
        val main = AppDriver.launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.navigation_video).performClick()
        var videos: Videos? = null
        // The assignment inside the predicate keeps the fragment found on the last poll, so it is
        // returned without a second lookup.
        assertTrue(AppDriver.waitFor { videos = main.supportFragmentManager.findFragmentByTag("Videos") as? Videos; videos?.view != null })
        return main to videos!!
    }

    /** The Videos tab's search icon: the SearchVideos screen. */
    private fun openSearch(email: String): Pair<MainActivity, SearchVideos> {
        val (main, videos) = openVideos(email)
        videos.requireView().findViewById<ImageView>(R.id.ivSearch).performClick()
        var search: SearchVideos? = null
        assertTrue(AppDriver.waitFor { search = main.supportFragmentManager.findFragmentByTag("SearchVideos") as? SearchVideos; search?.view != null })
        return main to search!!
    }

    private fun searchFor(search: SearchVideos, words: String): RecyclerView {
        // Passing true submits the query as well as setting it. The returned list fills later, so
        // callers wait on it.
        search.requireView().findViewById<SearchView>(R.id.simpleSearchView).setQuery(words, true)
        return search.requireView().findViewById(R.id.rvList)
    }

    /** Taps the first video found and returns the player screen it starts, a [screen]. */
    private fun <T : Activity> openFirst(main: MainActivity, rv: RecyclerView, screen: Class<T>): T {
        assertTrue(AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivImage).performClick()
        // Robolectric records the started activity instead of running it. If there is none, the
        // message describes main and the latest dialog's owner to show where the tap led instead.
        val intent = shadowOf(main).nextStartedActivity
        assertNotNull(AppDriver.describe(main) + " / " + org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { AppDriver.describe(it.ownerActivity ?: main) }, intent)
        assertEquals(screen.name, intent.component!!.className)
        // setup takes the activity through create, start and resume, so its views and player exist
        // before the test looks.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun serverText(path: String, token: String): String {
        val c = URL(AppDriver.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "bearer $token")
        // The body is read whole as text so tests can search the raw JSON. An error status makes
        // inputStream throw, failing the test.
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun freeVideoPlaysAndIsLoggedAsRecent() {
        val (main, search) = openSearch("free@example.com")
        val rv = searchFor(search, "sun salutation")
        val player = openFirst(main, rv, VideoFoodActivity::class.java)
        val view = player.findViewById<SimpleExoPlayerView>(R.id.playerView)
        assertTrue(AppDriver.waitFor { view.player != null })
        assertTrue(view.player!!.playWhenReady)
        assertEquals(View.GONE, player.findViewById<RelativeLayout>(R.id.rlSubscribed).visibility)

        // Leaving the player is what records the video as recent, first in the local table and
        // then on the backend.
        player.onBackPressed()
        val db = BaseDB.getInstance(AppDriver.context)!!
        assertTrue(AppDriver.waitFor {
            AppDriver.io { db.openHelper.readableDatabase.query("select video_id from dbRecentVideoValues where video_id = '1'").count > 0 }
        })
        val token = com.normetix.util.AppSession.getInstance(AppDriver.context).user!!.token
        // The pattern allows the id quoted or not and needs a comma or closing brace after it. So
        // video 1 must be the first recent entry, and an id such as 12 does not match.
        assertTrue(AppDriver.waitFor { Regex("\"recent_videos\":\\[\\{\"id\":\"?1\"?[,}]").containsMatchIn(serverText("category", token)) })
    }

    @Test
    fun paidVideoWithoutPlanStaysLocked() {
        val (main, search) = openSearch("locked@example.com")
        val rv = searchFor(search, "power yoga flow")
        val player = openFirst(main, rv, VideoFoodActivity::class.java)
        val overlay = player.findViewById<RelativeLayout>(R.id.rlSubscribed)
        assertTrue(AppDriver.waitFor { overlay.visibility == View.VISIBLE })
        val view = player.findViewById<SimpleExoPlayerView>(R.id.playerView)
        // The predicate never holds, so this waits out the 2000 timeout, giving a player time to
        // start before checking that it did not.
        AppDriver.waitFor(2000) { false }
        // A player that was never built counts as not playing.
        assertFalse(view.player?.playWhenReady ?: false)

        player.findViewById<View>(R.id.btnSubscribed).performClick()
        assertEquals(Plans::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        player.findViewById<View>(R.id.btn_proceed).performClick()
        assertEquals(Plans::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchWithNoMatchShowsNoVideos() {
        val (_, search) = openSearch("nomatch@example.com")
        // An earlier search's results go too.
        val found = searchFor(search, "sun salutation")
        // The first search must show results, so the next check shows they were cleared rather
        // than never loaded.
        assertTrue(AppDriver.waitFor { (found.adapter?.itemCount ?: 0) > 0 })
        val rv = searchFor(search, "underwater basket weaving")
        AppDriver.waitFor(3000) { false }
        assertNotNull(rv.adapter)
        // The adapter is still set but has no items, so no rows from the earlier search remain.
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun youTubeVideoOpensTheYouTubeScreenAndLoadsItsId() {
        val (main, search) = openSearch("youtube@example.com")
        val rv = searchFor(search, "jump rope")
        val screen = openFirst(main, rv, VideoFoodActivityYoutube::class.java)
        assertEquals("Jump Rope Basics", screen.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(View.GONE, screen.findViewById<RelativeLayout>(R.id.rlSubscribed).visibility)
        assertEquals("jr-basics-01", screen.findViewById<YouTubePlayerView>(R.id.youTubeView).videoId)
        assertEquals(View.GONE, screen.findViewById<TextView>(R.id.tvUpNextTitle).visibility)
    }

    @Test
    fun paidYouTubeVideoWithoutPlanOffersThePlans() {
        val (main, search) = openSearch("youtube-paid@example.com")
        val rv = searchFor(search, "dumbbell full body")
        val screen = openFirst(main, rv, VideoFoodActivityYoutube::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<RelativeLayout>(R.id.rlSubscribed).visibility)
        // For a paid video without a plan no id reaches the YouTube view, so nothing is loaded
        // behind the overlay.
        assertEquals(null, screen.findViewById<YouTubePlayerView>(R.id.youTubeView).videoId)

        screen.findViewById<View>(R.id.btnSubscribed).performClick()
        assertEquals(Plans::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** Signs in as the sign-in screens do, which also keep this device's id. */
    private fun signIn(email: String) = AppDriver.signIn(email).also {
        // macAddr of a new Utilities instance supplies the device id, and the updated user is
        // stored in the session.
        it.deviceId = com.normetix.util.Utilities().macAddr
        com.normetix.util.AppSession.getInstance(AppDriver.context).user = it
    }

    private fun deepLink(email: String, link: String): android.app.Activity {
        signIn(email)
        val linking = AppDriver.launch(DeepLinking::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()
        // DeepLinking only routes: it has finished by the time launch returns, and AppDriver.next
        // gives the screen it started.
        assertTrue(linking.isFinishing)
        return AppDriver.next()!!
    }

    @Test
    fun videoLinkOpensThatVideoAndAPaidOneSendsToPlans() {
        // The v_id parameter selects video 3, Power Yoga Flow, which needs a plan, so the linked
        // player shows the overlay.
        val screen = deepLink("linkvideo@example.com", "http://www.fitstream.example/browse/5?v_id=3")
        assertTrue(screen is VideoFoodActivityFromDeepLink)
        val name = screen.findViewById<TextView>(R.id.tvName)
        assertTrue(AppDriver.waitFor { name.text.toString() == "Power Yoga Flow" })
        assertEquals(View.VISIBLE, screen.findViewById<RelativeLayout>(R.id.rlSubscribed).visibility)
        assertFalse(screen.findViewById<SimpleExoPlayerView>(R.id.playerView).player?.playWhenReady ?: false)

        screen.findViewById<View>(R.id.btnSubscribed).performClick()
        val plans = shadowOf(screen).nextStartedActivity
        assertEquals(Plans::class.java.name, plans.component!!.className)
        // Plans learns it came from a deep link through the isFromDeepLink extra.
        assertTrue(plans.getBooleanExtra("isFromDeepLink", false))
    }

    private fun categoryList(screen: android.app.Activity): RecyclerView {
        val rv = screen.findViewById<RecyclerView>(R.id.rvList)
        // The failure message adds the item count, telling an empty list apart from one that never
        // bound.
        assertTrue(AppDriver.describe(screen) + " items=" + rv.adapter?.itemCount, AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        return rv
    }

    /**
     * Every item is cast to VideoCategoryDTO.Video, so this suits lists that hold only videos.
     */
    private fun names(rv: RecyclerView) = (rv.adapter as VideoSubCategoryAdapter).list.map { (it as VideoCategoryDTO.Video).name }

    @Test
    fun categoryLinkOpensThatCategorysVideos() {
        val screen = deepLink("linkcategory@example.com", "http://www.gymly.example/browse/4?title=Beginner%20Yoga")
        assertTrue(screen is VideosByCategoryActivity)
        // The number in the link's path arrives as the sub_category_id extra.
        assertEquals("4", screen.intent.getStringExtra("sub_category_id"))
        assertEquals(listOf("Sun Salutation", "Morning Stretch"), names(categoryList(screen)))
    }

    /** The names VideosByCategory lists once it shows over Videos. */
    private fun listedByCategory(main: MainActivity): List<String> {
        var rv: RecyclerView? = null
        assertTrue(AppDriver.waitFor {
            rv = main.supportFragmentManager.findFragmentByTag("VideosByCategory")?.view?.findViewById(R.id.rvList)
            // Elvis binds tighter than >, so this reads (itemCount ?: 0) > 0. A missing fragment,
            // view or adapter counts as empty.
            rv?.adapter?.itemCount ?: 0 > 0
        })
        return names(rv!!)
    }

    /** The first sub-category tile of the Videos tab's first category row (Yoga: Beginner Yoga). */
    private fun firstTile(videos: Videos): View {
        val rv = videos.requireView().findViewById<RecyclerView>(R.id.rvList)
        assertTrue(AppDriver.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        // Each row holds its own tile list under the same rvList id, found inside the row's item
        // view. The inner list binds after the row, hence the second wait.
        val tiles = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvList)
        assertTrue(AppDriver.waitFor { tiles.findViewHolderForAdapterPosition(0) != null })
        return tiles.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun viewAllOnACategoryRowListsItsVideosAndATapPlaysOne() {
        val (main, videos) = openVideos("viewall@example.com")
        // Called only to wait until the first row is bound before its View all is tapped.
        firstTile(videos)
        videos.requireView().findViewById<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.tvViewAll).performClick()
        var all: Videos? = null
        // View all adds a second Videos fragment; the identity check skips the tab's own one.
        assertTrue(AppDriver.waitFor { all = main.supportFragmentManager.fragments.filterIsInstance<Videos>().lastOrNull { it !== videos }; all?.view != null })
        firstTile(all!!).findViewById<ImageView>(R.id.ivImage).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoFoodActivity::class.java.name, intent.component!!.className)
        assertEquals("Sun Salutation", intent.getStringExtra("title"))
    }

    @Test
    fun theFifthRecentlyUploadedTileOpensItsVideo() {
        val (main, videos) = openVideos("uploaded5@example.com")
        val rv = videos.requireView().findViewById<RecyclerView>(R.id.rvList)
        // The index of the recent_uploaded row in the outer adapter, or -1 while the adapter or
        // that row is missing. It is recomputed on each call as the list loads.
        fun row() = (rv.adapter as? VideoCategoryAdapter)?.list?.indexOfFirst { (it as VideoCategoryDTO).type == "recent_uploaded" } ?: -1
        assertTrue(AppDriver.waitFor { row() >= 0 })
        // Laying the list out 20000 tall lets it bind rows far below the first screen, which
        // findViewHolderForAdapterPosition needs.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 20000)
        assertTrue(AppDriver.waitFor { rv.findViewHolderForAdapterPosition(row()) != null })
        val tiles = rv.findViewHolderForAdapterPosition(row())!!.itemView.findViewById<RecyclerView>(R.id.rvList)
        // Likewise the tile list is laid out 20000 wide, so position 4, the fifth tile, gets
        // bound.
        tiles.measure(0, 0); tiles.layout(0, 0, 20000, 1000)
        assertTrue(AppDriver.waitFor { tiles.findViewHolderForAdapterPosition(4) != null })
        tiles.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<ImageView>(R.id.ivImage).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoFoodActivity::class.java.name, intent?.component?.className)
        assertEquals("Bodyweight Basics", intent.getStringExtra("title"))
    }

    @Test
    fun categoryRowsShowTheirSubCategoriesAndATapListsJustThatOnesVideos() {
        val (main, videos) = openVideos("subcategories@example.com")
        val token = com.normetix.util.AppSession.getInstance(AppDriver.context).user!!.token
        val beginner = firstTile(videos)
        val rv = videos.requireView().findViewById<RecyclerView>(R.id.rvList)
        // Only rows of type category are compared; other rows, such as recent_uploaded, are left
        // out.
        val rows = (rv.adapter as VideoCategoryAdapter).list.map { it as VideoCategoryDTO }.filter { it.type == "category" }
        // Each row is written as its name, then each sub-category's name and video count, joined
        // with commas.
        assertEquals(listOf("Yoga: Beginner Yoga 2, Power Yoga 1", "Cardio: HIIT 2, Low Impact Cardio 1", "Strength: Bodyweight 1, Dumbbells 1"),
            rows.map { row -> row.name + ": " + row.videos.joinToString { it.name + " " + it.videoCount } })
        assertEquals("Beginner Yoga 2 Videos", beginner.findViewById<TextView>(R.id.tvHeading).text.toString() + " " + beginner.findViewById<TextView>(R.id.tvCount).text)

        // Its heart keeps the sub-category among the favourites, not video 4.
        beginner.findViewById<ImageView>(R.id.ivFavorite).performClick()
        assertTrue(AppDriver.waitFor { serverText("category", token).contains("\"favorite_videos\":[{\"id\":4,\"name\":\"Beginner Yoga\"") })
        // The tile is looked up again in case the row was rebound after the change. Its heart must
        // now be drawn from ic_favorite.
        assertTrue(AppDriver.waitFor { shadowOf(firstTile(videos).findViewById<ImageView>(R.id.ivFavorite).drawable).createdFromResId == R.drawable.ic_favorite })

        beginner.findViewById<ImageView>(R.id.ivImage).performClick()
        // Tapping the tile's image opens VideosByCategory over the tab, listing only that
        // sub-category's videos.
        assertEquals(listOf("Sun Salutation", "Morning Stretch"), listedByCategory(main))
    }

    /** Taps the first "Up next" item of [player] and returns the intent it starts. */
    private fun tapUpNext(player: Activity): Intent {
        assertEquals(View.VISIBLE, player.findViewById<TextView>(R.id.tvUpNextTitle).visibility)
        val next = player.findViewById<RecyclerView>(R.id.rvList)
        assertTrue(AppDriver.waitFor { next.findViewHolderForAdapterPosition(0) != null })
        next.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivImage).performClick()
        return shadowOf(player).nextStartedActivity
    }

    @Test
    fun upNextOpensThatVideoInBothPlayers() {
        val (main, videos) = openVideos("upnext@example.com")
        firstTile(videos).findViewById<ImageView>(R.id.ivImage).performClick()
        assertEquals(listOf("Sun Salutation", "Morning Stretch"), listedByCategory(main))
        val list = main.supportFragmentManager.findFragmentByTag("VideosByCategory")!!.requireView().findViewById<RecyclerView>(R.id.rvList)
        val player = openFirst(main, list, VideoFoodActivity::class.java)
        // The second listed video, the one up next should offer after the first.
        val stretch = (list.adapter as VideoSubCategoryAdapter).list[1] as VideoCategoryDTO.Video

        val next = tapUpNext(player)
        assertEquals(VideoFoodActivity::class.java.name, next.component!!.className)
        assertEquals("Morning Stretch" to stretch.url, next.getStringExtra("title") to next.getStringExtra("url"))

        // The deep-link player, given the same up-next list, opens its own player for the item.
        val linked = Robolectric.buildActivity(VideoFoodActivityFromDeepLink::class.java,
            Intent(player.intent).setClass(AppDriver.context, VideoFoodActivityFromDeepLink::class.java)).setup().get()
        val fromLink = tapUpNext(linked)
        assertEquals(VideoFoodActivityFromDeepLink::class.java.name, fromLink.component!!.className)
        assertEquals("Morning Stretch" to stretch.url, fromLink.getStringExtra("title") to fromLink.getStringExtra("url"))

        // That screen loads the video, knows its length for the calorie offer, and builds its
        // player again after a pause.
        val session = com.normetix.util.AppSession.getInstance(AppDriver.context)
        // Set before the screen is built, so the session user has a weight when the calorie offer
        // is made.
        session.user = session.user!!.apply { weight = "70" }
        // The controller is kept, not only the activity, so the test can pause and resume it
        // below.
        val opened = Robolectric.buildActivity(VideoFoodActivityFromDeepLink::class.java, fromLink).setup()
        val view = opened.get().findViewById<SimpleExoPlayerView>(R.id.playerView)
        assertTrue(AppDriver.waitFor { opened.get().findViewById<TextView>(R.id.tvName).text.toString() == "Morning Stretch" && view.player != null })
        opened.get().findViewById<View>(R.id.tvAddActivity).performClick()
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() is com.normetix.Dialog.DialogConfirm)
        val first = view.player
        opened.pause().resume()
        // The identity check shows a new player was built after the resume rather than the old one
        // kept.
        assertTrue(AppDriver.waitFor { view.player != null && view.player !== first })
    }

    @Test
    fun watchNowOnEachSlideOpensWhatItNames() {
        val (main, videos) = openVideos("slides@example.com")
        fun watchNow(title: String) {
            var slide: View? = null
            assertTrue(AppDriver.waitFor {
                // Only slides whose view exists are searched, matched by title; the wait covers
                // slides still loading.
                slide = videos.childFragmentManager.fragments.mapNotNull { (it as? VideoPagerFragment)?.view }
                    .firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }
                slide != null
            })
            slide!!.findViewById<View>(R.id.tvWatchNow).performClick()
        }
        watchNow("Start your day with yoga")
        val player = shadowOf(main).nextStartedActivity
        assertEquals(VideoFoodActivity::class.java.name, player.component!!.className)
        // The first slide opens video 1 in the player. The second opens a category list instead,
        // checked for its three videos.
        assertEquals("1", player.getStringExtra("id"))
        watchNow("Burn it off")
        assertEquals(listOf("20 Minute HIIT", "Brisk Walk Indoors", "Jump Rope Basics"), listedByCategory(main))
    }

    private fun openCategory(category: String): VideosByCategoryActivity =
        AppDriver.launch(VideosByCategoryActivity::class.java,
            Intent(AppDriver.context, VideosByCategoryActivity::class.java).putExtra("sub_category_id", category)).get()

    @Test
    fun favouriteIsAddedAndRemovedOnTheServer() {
        signIn("favourite@example.com")
        // The base URLs the app fetches when it starts (StartActivity); updates need them.
        assertTrue(AppDriver.fetchBaseUrls())
        val token = com.normetix.util.AppSession.getInstance(AppDriver.context).user!!.token
        val rv = categoryList(openCategory("4"))
        // A lambda, so each call reads the adapter's current list rather than an item taken before
        // the taps.
        val first = { (rv.adapter as VideoSubCategoryAdapter).list[0] as VideoCategoryDTO.Video }
        // isFavorite is a string flag, "0" or "1".
        assertEquals("0", first().isFavorite)

        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivFavorite).performClick()
        assertTrue(AppDriver.waitFor { first().isFavorite == "1" })
        // The backend's favourites start with video 1 after the first tap and are empty after the
        // second.
        assertTrue(serverText("category", token).contains("\"favorite_videos\":[{\"id\":1,"))

        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivFavorite).performClick()
        assertTrue(AppDriver.waitFor { first().isFavorite == "0" })
        assertTrue(serverText("category", token).contains("\"favorite_videos\":[]"))
    }

    @Test
    fun videoRefusedByTheServerShowsItsMessage() {
        signIn("twodevices@example.com")
        // The same account signs in on a second device; without a plan one device may play.
        val api = com.it.retrorxroom.Rest.ApiClient.client.create(com.normetix.Data.Retrofit.Rest.ApiInterface::class.java)
        // Sent straight to the API with a second imei, so the app's own session stays on the first
        // device.
        assertTrue(api.userLogin(mapOf("email" to "twodevices@example.com", "password" to "secret1", "social_type" to "email",
            "social_id" to "", "imei" to "device-2")).execute().body()!!.statusCode)
        val category = openCategory("4")
        val rv = categoryList(category)
        // canPlayVideoMessage is not public, so reflection reads it. The wait lasts until the
        // activity holds the refusal text from the server.
        val message = VideosByCategoryActivity::class.java.getDeclaredField("canPlayVideoMessage").apply { isAccessible = true }
        assertTrue(AppDriver.waitFor { (message.get(category) as String?).orEmpty().isNotEmpty() })

        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivImage).performClick()
        val intent = shadowOf(category).nextStartedActivity
        assertEquals(VideoFoodActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(VideoFoodActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, player.findViewById<RelativeLayout>(R.id.rlSubscribed).visibility)
        assertTrue(player.findViewById<TextView>(R.id.tvSubscribedMessage).text.toString().startsWith("Your account is signed in on 2 devices"))
        // With this refusal the subscribe button is hidden: only the message is shown, with no
        // offer of plans.
        assertEquals(View.GONE, player.findViewById<View>(R.id.btnSubscribed).visibility)
        AppDriver.waitFor(2000) { false }
        assertFalse(player.findViewById<SimpleExoPlayerView>(R.id.playerView).player?.playWhenReady ?: false)
    }
}
