package com.normetix

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.DB.BaseDB
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dto.UserDTO
import com.normetix.stubs.server.ApiServer
import com.normetix.ui.SignIn
import com.normetix.util.AppSession
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Drives the app the way Android would under Robolectric: starts the backend replacement, launches an
 * activity, lets the main looper and the app's background threads run, and follows each activity the
 * app starts. Used by the tests and by AppRun.
 */
object AppDriver {
    val server: ApiServer by lazy { ApiServer.shared() }

    val context get() = RuntimeEnvironment.getApplication()

    /** Forgets the app's process-wide singletons, as a new process would. */
    fun reset() {
        for (name in listOf("appSession", "editor", "sharedPref")) {
            AppSession::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val db = BaseDB.getInstance(context)
        // A background thread may still be opening the database: Room's close() takes its close lock
        // and then waits for the open helper, while the open waits for that lock, so the two would
        // block each other for good. Asking for the open database first waits for the open to end.
        if (db != null && db.isOpen) {
            db.openHelper.writableDatabase
            db.close()
        }
        BaseDB.destroyInstance()
    }

    /** Registers [email] on the backend and saves the account the way sign-in does. */
    fun signIn(email: String, gender: String = "male"): UserDTO {
        server
        val fields = mapOf("email" to email, "password" to "secret1", "social_type" to "email", "social_id" to "", "imei" to "device-1")
        val api = ApiClient.client.create(ApiInterface::class.java)
        var result = api.userRegistration(fields).execute().body()!!
        // The backend lives for the whole test run: an address another test registered signs in instead.
        if (!result.statusCode) result = api.userLogin(fields).execute().body()!!
        val user = Gson().fromJson(Gson().toJson(result.data), UserDTO::class.java)
        user.gender = gender
        AppSession.getInstance(context).user = user
        return user
    }

    /** Runs [work] off the main thread, as Room requires, and returns its result. */
    fun <T> io(work: () -> T): T {
        var out: Result<T>? = null
        val t = Thread { out = runCatching(work) }
        t.start(); t.join()
        return out!!.getOrThrow()
    }

    /** Runs the main looper (posted and delayed work) until [cond] holds or [timeoutMs] passes. */
    fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (cond()) return true
            Thread.sleep(20)
        }
        return cond()
    }

    /**
     * Waits for the base URLs StartActivity (Splash in the app) fetches: a request sent before
     * they are in is dropped with errorType 5.
     */
    fun awaitBaseUrls() = waitFor { AppSession.getInstance(context).urls != null }

    /** Fetches the base URLs with the app's BaseUrlTask, as StartActivity does when it starts. */
    fun fetchBaseUrls(): Boolean {
        BaseUrlTask(AppSession.getInstance(context), false).getData()
        return awaitBaseUrls()
    }

    /** StartActivity past the welcome pages: SignIn shown and the base URLs in. */
    fun startAtSignIn(): StartActivity {
        AppSession.getInstance(context).isShowWelcomeScreen = false
        val start = launch(StartActivity::class.java).get()
        assertTrue(waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignIn })
        assertTrue(awaitBaseUrls())
        return start
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        server
        // An installed app is signed; Robolectric's package has no signature until given one.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature(ByteArray(16) { it.toByte() }))
        // Android starts the manifest's content providers with the app; Robolectric here does not.
        // Picasso's gives Picasso.get() its context; Firebase's sets up FirebaseApp.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider::class.java)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The next activity the app starts, created and resumed, or null when none starts in time. */
    fun next(timeoutMs: Long = 15000): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor(timeoutMs) { intent = app.nextStartedActivity; intent != null }
        val started = intent ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** Follows started activities from [first] until none starts for [quietMs]; returns the last. */
    fun follow(first: Activity, quietMs: Long = 4000, each: (Activity) -> Unit = {}): Activity {
        var current = first
        each(current)
        while (true) {
            current = next(quietMs) ?: return current
            each(current)
        }
    }

    /** What a person sees: the activity, its fragments on screen, and the texts shown. */
    fun describe(activity: Activity): String {
        val sb = StringBuilder(activity.javaClass.simpleName)
        if (activity is FragmentActivity) {
            val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }
            if (shown.isNotEmpty()) sb.append(" ").append(shown)
        }
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString().replace('\n', ' '))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        if (texts.isNotEmpty()) sb.append(": ").append(texts.joinToString(" | "))
        return sb.toString()
    }
}
