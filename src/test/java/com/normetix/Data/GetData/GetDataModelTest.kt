/*
 * Sends the app's "get" requests through GetDataModel to the backend replacement and checks the
 * result that reaches the listener. fetch passes in a listener that stores the result, then runs
 * the main looper until that result arrives, because the callback does not come back within the
 * getData call.
 */
package com.normetix.Data.GetData

import com.it.retrorxroom.Rest.ApiClient
import com.normetix.AppDriver
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.Faq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's "get" requests through GetDataModel against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class GetDataModelTest {
    private fun fetch(case: String, token: String, values: HashMap<String, String> = HashMap()): LiveDataResult {
        // Reading server starts the lazily created backend before the request goes out.
        AppDriver.server
        var got: LiveDataResult? = null
        GetDataModel().getData(values, case, token, ApiClient.client.create(ApiInterface::class.java),
            object : GetDataModel.OnDataListener {
                override fun onFetchData(result: LiveDataResult) {
                    got = result
                }
            })
        assertTrue(AppDriver.waitFor { got != null })
        return got!!
    }

    @Test
    fun answersAreParsedIntoTheScreensDtos() {
        val faq = fetch("faq", "")
        assertTrue(faq.isSuccess)
        assertEquals("How are my daily calories worked out?", (faq.result.data as Faq).data!![0].question)

        // The videos request is sent with a signed-in user's token, whereas the faq request above
        // goes out with an empty one.
        val token = AppDriver.signIn("get@example.com").token
        val videos = fetch("videos", token, hashMapOf("category_id" to "2"))
        assertTrue(videos.isSuccess)
        assertTrue(videos.result.data is AllVideosDTO)
    }

    @Test
    fun refusedRequestIsAnErrorOfTypeMinusOne() {
        // The backend refuses a token it does not know. That refusal comes back as a failed result
        // with errorType -1.
        val plans = fetch("plans", "not-a-token")
        assertFalse(plans.isSuccess)
        assertEquals(-1, plans.errorType)
    }
}
