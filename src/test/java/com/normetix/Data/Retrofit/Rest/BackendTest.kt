package com.normetix.Data.Retrofit.Rest

import com.google.gson.Gson
import com.it.retrorxroom.Rest.ApiClient
import com.normetix.dto.AllUserMealDTO
import com.normetix.dto.UserDTO
import com.normetix.stubs.server.ApiServer
import com.normetix.util.Data.Retrofit.Model.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's own Retrofit interface against the local backend (stubs/server), reached through
 * the base URL setting that ApiServer.shared() points at it.
 */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private lateinit var api: ApiInterface

    @Before
    fun setUp() {
        ApiServer.shared()
        api = ApiClient.client.create(ApiInterface::class.java)
    }

    private fun user(result: Result): UserDTO = Gson().fromJson(Gson().toJson(result.data), UserDTO::class.java)

    private fun credentials(email: String, password: String) =
        mapOf("email" to email, "password" to password, "social_type" to "email", "social_id" to "", "imei" to "device-1")

    private fun register(email: String): String =
        user(api.userRegistration(credentials(email, "secret1")).execute().body()!!).token

    @Test
    fun registeredUserLogsInWithItsPasswordOnly() {
        val registered = api.userRegistration(credentials("asha@example.com", "secret1")).execute().body()!!
        assertTrue(registered.statusCode)
        assertFalse(api.userRegistration(credentials("asha@example.com", "other12")).execute().body()!!.statusCode)

        val login = api.userLogin(credentials("asha@example.com", "secret1")).execute().body()!!
        assertTrue(login.statusCode)
        assertEquals(user(registered).id, user(login).id)
        assertNotEquals(user(registered).token, user(login).token)
        assertFalse(api.userLogin(credentials("asha@example.com", "secret2")).execute().body()!!.statusCode)
    }

    @Test
    fun mealIsStoredReadBackAndDeleted() {
        val auth = "bearer " + register("meal@example.com")
        val options = """[{"uid":"m-1","foods_id":"17","units_id":"172","quantity":"2","meal_type":"lunch",
            "protein":"8.64","carbs":"90.24","fats":"0.96","fiber":"1.28","calories":"416","date":"2024-05-01"}]"""
        assertTrue(api.addMultipleFoodToServer(auth, mapOf("options" to options)).execute().body()!!.statusCode)

        val meals = Gson().fromJson(Gson().toJson(api.getUserFoodData(auth).execute().body()), AllUserMealDTO::class.java).result!!
        assertEquals(1, meals.size)
        assertEquals("Steamed Rice", meals[0].name)
        assertEquals("Bowl", meals[0].unit)
        assertEquals("416", meals[0].calories)

        assertTrue(api.removeSingleFoodFromServer(auth, "m-1").execute().body()!!.statusCode)
        assertEquals(emptyList<Any>(), api.getUserFoodData(auth).execute().body()!!.data)
    }

    @Test
    fun callWithoutValidTokenIsRefused() {
        val token = register("token@example.com")
        assertEquals(401, api.getUserFoodData("").execute().code())
        assertEquals(401, api.getUserFoodData("bearer nope").execute().code())

        assertTrue(api.logout("bearer $token", mapOf("device_id" to "device-1")).execute().body()!!.statusCode)
        assertEquals(401, api.getUserFoodData("bearer $token").execute().code())
    }
}
