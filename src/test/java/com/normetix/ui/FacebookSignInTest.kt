/*
 * Tests Facebook sign-in on the SignIn screen under Robolectric, with Facebook's Graph calls
 * answered locally instead of over the network. ShadowGraphRequest takes the place of
 * GraphRequest.executeBatchAndWait for every batch, so the SDK's profile lookup gets a fixed
 * account and its registered callbacks still run. The test taps the Facebook button twice. After
 * the first tap the started FacebookActivity is cancelled. After the second it is sent a token
 * result built through the SDK's own LoginClient.Result factory, as if an account were chosen. It
 * then checks the session user and asks the stub backend directly whether the Facebook id was
 * linked.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookRequestError
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.GraphResponse
import com.normetix.AppDriver
import com.normetix.R
import com.normetix.util.AppSession
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * Facebook on SignIn: the button starts the Facebook SDK's login screen; backing out stays on SignIn, and the
 * account it returns is looked up ("me", answered below in place of Facebook's Graph host) and registered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FacebookSignInTest.ShadowGraphRequest::class], instrumentedPackages = ["com.facebook"])
class FacebookSignInTest {
    /** Every Graph call ends here: "me" gets the chosen account, anything else fails as if offline. */
    @Implements(GraphRequest::class)
    class ShadowGraphRequest {
        companion object {
            @JvmStatic
            @Implementation
            fun executeBatchAndWait(batch: GraphRequestBatch): List<GraphResponse> {
                // The profile "me" returns; its email and picture url are asserted later against
                // the session and the server's login reply. The line break inside the raw string
                // falls between JSON members, where whitespace is allowed.
                val me = """{"id":"fb-88","email":"fb88@example.com","name":"F B","first_name":"F","last_name":"B",
                    "picture":{"data":{"url":"http://127.0.0.1/fb88.png"}}}"""
                // Each request in the batch gets one response, in batch order, which is what
                // callers indexing responses by request position need.
                val responses = batch.map {
                    // graphPath must equal "me" exactly; any other path, such as a permissions
                    // lookup, gets the error response below.
                    if (it.graphPath == "me") GraphResponse(it, null, me, JSONObject(me))
                    else GraphResponse(it, null, FacebookRequestError(-1, "offline", "no Graph host in tests"))
                }
                // Replacing executeBatchAndWait would otherwise skip each request's callback,
                // which the login flow waits on. GraphRequest's non-public runCallbacks is called
                // by name with its (GraphRequestBatch, List) parameter types, so a change to that
                // signature makes this call throw.
                ReflectionHelpers.callStaticMethod<Any>(GraphRequest::class.java, "runCallbacks",
                    ClassParameter.from(GraphRequestBatch::class.java, batch), ClassParameter.from(List::class.java, responses))
                return responses
            }
        }
    }

    @Before
    fun setUp() = AppDriver.reset()

    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun facebookAccountIsRegisteredAndAskedForBasicDetailsAfterABackOut() {
        // The same session instance is read back after each attempt to check that user is stored
        // only on success.
        val session = AppSession.getInstance(AppDriver.context)
        session.isAcceptTermsAndConditions = true
        val start = AppDriver.startAtSignIn()
        val signIn = start.supportFragmentManager.findFragmentById(R.id.container) as SignIn
        signIn.requireView().findViewById<View>(R.id.tvFacebook).performClick()

        // Pops the activity the button started for a result; this var is reused after the second
        // tap.
        var asked = shadowOf(start).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, asked.intent.component!!.className)
        assertTrue(signIn.dialogProgress!!.isShowing)
        // The person closes Facebook's screen without choosing an account.
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        // The predicate is never true, so this only lets queued main-thread work run for the given
        // span.
        AppDriver.waitFor(1000) { false }
        assertFalse(signIn.dialogProgress!!.isShowing)
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.container) is SignIn)
        assertNull(session.user)

        // Next time an account is chosen: FacebookActivity hands back the SDK's result for its request.
        signIn.requireView().findViewById<View>(R.id.tvFacebook).performClick()
        asked = shadowOf(start).nextStartedActivityForResult
        // The SDK's request object travels in the launch intent. The result must be built from
        // this same request for the SDK to accept it.
        val request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // userId "fb-88" matches the id in the shadowed "me" JSON, and the application id comes
        // from the SDK's configuration so the token fits the configured app.
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-88", listOf("public_profile", "email"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(4102444800000), Date(), null)
        // createTokenResult is a non-public static factory, reached reflectively and invoked with
        // a null receiver.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))

        // A successful Facebook sign-in leads to SignUpBasic.
        assertTrue(AppDriver.waitFor { start.supportFragmentManager.findFragmentById(R.id.container) is SignUpBasic })
        assertEquals("fb88@example.com", session.user!!.email)
        assertEquals("facebook", session.user!!.socialType)
        assertTrue(session.user!!.token!!.isNotEmpty())
        // The server linked the Facebook id: signing in with it finds the account and its picture.
        val c = URL(AppDriver.server.baseUrl() + "login?social_type=facebook&social_id=fb-88").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        val reply = c.inputStream.bufferedReader().readText()
        assertTrue(reply, reply.contains("fb88@example.com") && reply.contains("http://127.0.0.1/fb88.png"))
    }
}
