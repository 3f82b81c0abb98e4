/*
 * Runs Profile and Setting flows in MainActivity against the backend replacement. The flows cover
 * photo changes through camera or gallery and the cropper, food preferences, the food-table
 * refresh, the privacy page, the WorkWithUs contact actions, and a rotation on Setting. start()
 * signs in and loads base URLs before MainActivity opens. Screens are reached through the bottom
 * navigation or side-menu actions and found by fragment tag. Results are read back from the server
 * with a fresh login in stored(), from the MediaStore file behind an image URL, or from the
 * fixture file the server replacement serves.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.SplashActivity
import com.normetix.util.AppSession
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** Profile photo and food preferences, and the Setting screen's refresh, pages and WorkWithUs. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * A getter, so each use creates a service from the current ApiClient.client.
     */
    private val api get() = ApiClient.client.create(ApiInterface::class.java)

    /** Signs in, fetches the app's settings as Splash does, and opens MainActivity. */
    private fun start(email: String): MainActivity {
        AppDriver.signIn(email)
        assertTrue(AppDriver.fetchBaseUrls())
        return AppDriver.launch(MainActivity::class.java).get()
    }

    /**
     * Returns null while no fragment with that tag exists or its view is not created yet.
     */
    private fun MainActivity.shown(tag: String): View? = supportFragmentManager.findFragmentByTag(tag)?.view

    private fun openProfile(main: MainActivity): View {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        assertTrue(AppDriver.waitFor { main.shown("Profile") != null })
        return main.shown("Profile")!!
    }

    private fun openSide(main: MainActivity, item: Int, tag: String): View {
        // performIdentifierAction runs the menu item as if it were tapped, without opening the
        // drawer.
        main.findViewById<NavigationView>(R.id.navigationSide).menu.performIdentifierAction(item, 0)
        assertTrue(AppDriver.waitFor { main.shown(tag) != null })
        return main.shown(tag)!!
    }

    private fun stored(email: String): JsonObject {
        // stored logs in with the account's credentials and returns the user data the server
        // holds, as a JsonObject for field lookups.
        val fields = mapOf("email" to email, "password" to "secret1", "social_type" to "email", "imei" to "device-1")
        return Gson().toJsonTree(api.userLogin(fields).execute().body()!!.data).asJsonObject
    }

    /** Writes [bytes] into the file of the MediaStore image row [uri]. */
    private fun writeMedia(uri: Uri, bytes: ByteArray) {
        val cr = AppDriver.context.contentResolver
        // Looks up the file path in the row's DATA column. use closes the cursor after the first
        // row is read.
        val path = cr.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Parent directories are created first, since the row's file may not exist yet.
        File(path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
    }

    /**
     * Taps the avatar and [item] in its menu; [answer] plays the camera or gallery on the intent Profile
     * starts, then the cropper runs on what came back. Returns the photo's URL once the upload is done.
     */
    private fun changePhoto(main: MainActivity, item: Int, answer: (Intent) -> Intent): String {
        // Granted up front so Profile goes straight to the camera or gallery without a permission
        // prompt.
        shadowOf(AppDriver.context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openProfile(main).findViewById<View>(R.id.ivProfileImg).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener with the chosen item, as a tap on that menu entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        val pick = shadowOf(main).nextStartedActivityForResult
        // The pick is answered with whatever answer builds from the started intent, and Profile
        // then starts the cropper.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, answer(pick.intent))
        val crop = shadowOf(main).nextStartedActivityForResult
        // The real CropImageActivity is created on Profile's crop intent. Its result code and
        // intent are passed back to Profile as the cropper's answer.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        val session = AppSession.getInstance(AppDriver.context)
        // The upload is asynchronous. It is done when the session user has a non-empty
        // profileImage.
        assertTrue(AppDriver.waitFor { session.user!!.profileImage.isNotEmpty() })
        return session.user!!.profileImage
    }

    @Test
    fun photoPickedFromTheGalleryIsCroppedAndUploaded() {
        val main = start("photo@example.com")
        // A picture in the gallery: a MediaStore row and its file.
        val image = ByteArray(300) { (it * 7).toByte() }
        val picked = main.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") })!!
        writeMedia(picked, image)
        val url = changePhoto(main, R.id.menu_open_gallery) {
            assertEquals(Intent.ACTION_PICK, it.action)
            Intent().setData(picked)
        }
        // The returned URL must equal what the server stored, and the bytes it serves must equal
        // the ones written to the picked file.
        assertEquals(url, stored("photo@example.com")["profile_image"].asString)
        assertArrayEquals(image, URL(url).readBytes())
    }

    @Test
    fun photoTakenWithTheCameraIsUploaded() {
        val main = start("camera@example.com")
        // A 4×4 bitmap encoded as PNG, used as the camera's picture.
        val shot = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The camera writes its picture into the MediaStore row Profile gave it.
        val url = changePhoto(main, R.id.menu_open_camera) {
            // Profile passed a MediaStore Uri in EXTRA_OUTPUT. The picture is written there, and
            // the result Intent carries no data.
            writeMedia(it.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, shot)
            Intent()
        }
        assertArrayEquals(shot, URL(url).readBytes())
    }

    @Test
    fun chosenFoodPreferencesReachTheServer() {
        val main = start("prefs@example.com")
        openProfile(main).findViewById<View>(R.id.llFoodPreferences).performClick()
        assertTrue(AppDriver.waitFor { main.shown("FoodPreferences") != null })
        val prefs = main.shown("FoodPreferences")!!
        val rv = prefs.findViewById<RecyclerView>(R.id.rvCuisine)
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Row 2 is created and bound by hand, so it exists without laying out the list. The click
        // on its checkbox still reaches the adapter's listener.
        val row = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 2) }
        val box = row.itemView.findViewById<CheckBox>(R.id.checkbox)
        box.performClick()
        // Position 2 in the diet spinner is expected on the server as diet_preference id 3.
        prefs.findViewById<Spinner>(R.id.spDietPreference).setSelection(2)
        AppDriver.waitFor(500) { false }
        prefs.findViewById<View>(R.id.tvDone).performClick()
        assertTrue(AppDriver.waitFor { main.supportFragmentManager.findFragmentByTag("FoodPreferences") == null })

        val saved = stored("prefs@example.com")["food_preferences"].asJsonObject
        // The only cuisine saved is the one whose checkbox was clicked, matched by its label.
        assertEquals(box.text.toString(), saved["preferred_cuisine"].asJsonArray.single().asJsonObject["title"].asString)
        assertEquals(3, saved["diet_preference"].asJsonArray.single().asJsonObject["id"].asInt)
    }

    @Test
    fun refreshReplacesRoomFoodsWithTheServers() {
        val db = BaseDB.getInstance(AppDriver.context)!!
        AppSession.getInstance(AppDriver.context).isShowWelcomeScreen = false
        AppDriver.follow(AppDriver.launch(SplashActivity::class.java).get())
        assertTrue(AppDriver.waitFor { AppDriver.io { db.foodDAO().getAllFood().isNotEmpty() } })
        // Adds a food the server does not have, with id 9999 and name "Stale food", so a refresh
        // must remove it.
        AppDriver.io { db.foodDAO().addAllFood(listOf(db.foodDAO().getAllFood()[0].copy(id = 9999, foodId = "9999", name = "Stale food"))) }
        val main = start("refresh@example.com")

        openSide(main, R.id.action_settings, "Setting").findViewById<View>(R.id.tvRefreshDb).performClick()
        // The expected names are every food in the server fixture without deleted_at, sorted, so a
        // refresh must also drop deleted foods.
        val live = Gson().fromJson(File("stubs/server-data.json").readText(), JsonObject::class.java)["foods"].asJsonArray
            .map { it.asJsonObject }.filter { !it.has("deleted_at") }.map { it["name"].asString }.sorted()
        // Both lists are compared sorted, so only the set of names matters, not the row order.
        assertTrue(AppDriver.waitFor { AppDriver.io { db.foodDAO().getAllFood().map { it.name }.sorted() } == live })
    }

    @Test
    fun privacyPolicyOpensItsPageInTheWebview() {
        val main = start("privacy@example.com")
        openSide(main, R.id.action_settings, "Setting").findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        assertTrue(AppDriver.waitFor { main.shown("Webview") != null })
        val web = main.shown("Webview")!!.findViewById<WebView>(R.id.webView)
        // The page address comes from the fetched settings, which start() loaded.
        assertEquals("http://app-content.example/content/policy", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun workWithUsSendsTheInquiryAndDialsTheNumber() {
        val main = start("inquiry@example.com")
        val work = openSide(main, R.id.action_work, "WorkWithUs")
        work.findViewById<View>(R.id.tvContact).performClick()
        // The toast names the signed-in user's email, showing the inquiry went out for this
        // account.
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast()?.contains("inquiry@example.com") == true })

        work.findViewById<View>(R.id.tvPhone).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Tapping the phone starts a dial intent for the contact string. It places no call.
        assertEquals("tel:" + main.getString(R.string.contact), dial.data.toString())
    }

    @Test
    fun settingsSurviveARotation() {
        AppDriver.signIn("rotate@example.com")
        val controller = AppDriver.launch(MainActivity::class.java)
        openSide(controller.get(), R.id.action_settings, "Setting")
        // Recreating the activity while Setting is shown simulates a rotation. The check is that
        // the new activity builds its layout, navigation included.
        controller.recreate()
        assertTrue(AppDriver.waitFor { controller.get().findViewById<View>(R.id.navigation) != null })
    }
}
