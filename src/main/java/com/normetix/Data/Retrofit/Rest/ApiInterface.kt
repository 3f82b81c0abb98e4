/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation;
 * GetDataViewModel obtains one through ApiClient.client.create. Each method returns a Call that
 * runs only when executed or enqueued, and relative paths resolve against the client's base URL.
 * Most calls take the raw Authorization header value from the caller. Data is sent in three ways:
 * FormUrlEncoded with FieldMap puts it in the body, QueryMap puts it in the URL even on POST, and
 * Multipart sends file parts.
 */
package com.normetix.Data.Retrofit.Rest

import com.normetix.dto.GetPlan
import com.normetix.util.Data.Retrofit.Model.Result
import com.normetix.util.dto.UrlDTO

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ApiInterface {

    @get:GET("baseurl")
    val baseUrl: Call<UrlDTO>

    /**
     * Same baseurl path as baseUrl, differing only by the Authorization header.
     */
    @GET("baseurl")
    fun getBaseUrlAds(@Header("Authorization") authToken: String): Call<UrlDTO>

    @Multipart
    @POST("multi-part-upload-file")
    fun addImage(
        @Header("type") type: String,
        @Part image: MultipartBody.Part
    ): Call<Result>

    /**
     * Posts to the same login path as userLogin, but with the fields in a form-encoded body and
     * JSON asked for in Accept.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("login")
    fun login(@FieldMap data: Map<String, String>): Call<Result>

    /**
     * The static headers go out exactly as written; with QueryMap the data is appended to the URL,
     * so the POST declares no form fields.
     */
    @Headers("Accept: multipart/form-data", "boundary: ----WebKitFormBoundary7MA4YWxkTrZu0gW")
    @POST("login")
    fun userLogin(@QueryMap data: Map<String, String>): Call<Result>

    /**
     * Built like userLogin: QueryMap data on a POST to register.
     */
    @Headers("Accept: multipart/form-data", "boundary: ----WebKitFormBoundary7MA4YWxkTrZu0gW")
    @POST("register")
    fun userRegistration(@QueryMap data: Map<String, String>): Call<Result>

    @Headers("Accept: multipart/form-data", "boundary: ----WebKitFormBoundary7MA4YWxkTrZu0gW")
    @POST("check-mobile")
    fun userMobileLogin(@QueryMap data: Map<String, String>): Call<Result>

    /**
     * QueryMap without FormUrlEncoded, so the health log values ride in the URL while the token
     * goes in Authorization.
     */
    @POST("add-health-log")
    @Headers("Accept: multipart/form-data")
    fun updateHealthLog(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    /**
     * Goes to send-otp with form-encoded fields and no Authorization header.
     */
    @POST("send-otp")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun checkUserExist(@FieldMap data: Map<String, String>): Call<Result>

    /**
     * logout and logoutFromOther share one shape and differ only by path.
     */
    @POST("logout")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun logout(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("logout-other")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun logoutFromOther(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * check-subscribed-mobile takes the token as well as form fields.
     */
    @POST("check-subscribed-mobile")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun checkSubscribedMobile(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * Multipart upload with no type header, unlike addImage; profile_image must carry its own part
     * name.
     */
    @Multipart
    @POST("user/profile_image")
    fun updateProfileImage(@Header("Authorization") authToken: String, @Part profile_image: MultipartBody.Part): Call<Result>

    /**
     * A GET, so the data map becomes query parameters; the reply uses the same Result wrapper as
     * most calls.
     */
    @GET("plans")
    fun getPlans(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    /**
     * Parsed into GetPlan rather than Result, the type held by LiveDataResultPlan's lateinit
     * result.
     */
    @POST("get-plan")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun getPlan(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<GetPlan>

    @POST("get-payment-url")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun getPaymentURL(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * Posts to user/update-single; updateUser below has the same shape but uses the user/update
     * path.
     */
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    @POST("user/update-single")
    fun updateSingleField(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    @POST("user/update")
    fun updateUser(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * Sent without an Authorization header, unlike most calls here.
     */
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    @POST("forgot-password")
    fun forgotPassword(@FieldMap data: Map<String, String>): Call<Result>

    @GET("get-current-plan")
    fun getCurrentPlan(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @POST("apply-promocode")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun applyPromocode(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @GET("slider")
    fun getSliderData(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    /**
     * getFoodVideos and getFoodVideosByCategory take no Authorization header.
     */
    @GET("video-category")
    fun getFoodVideos(@QueryMap data: Map<String, String>): Call<Result>

    @GET("video-suggestions")
    fun getFoodVideosByCategory(@QueryMap data: Map<String, String>): Call<Result>

    @GET("category")
    fun getVideos(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    /**
     * getVideosByCategory and getVideosBySearchKeyword both GET videos; only the query map built
     * by the caller tells them apart.
     */
    @GET("videos")
    fun getVideosByCategory(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @GET("videos")
    fun getVideosBySearchKeyword(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    /**
     * A POST whose data goes in the query string, since there is no FormUrlEncoded or body
     * parameter.
     */
    @POST("video")
    fun getSingleVideoData(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @POST("favorite-video/add")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addToFavorite(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("favorite-video/remove")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun removeFromFavorite(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @GET("recent-foods")
    fun getRecentAddedFood(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    /**
     * getFoodData and getFoodDataNew build the same GET foods request.
     */
    @GET("foods")
    fun getFoodData(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @GET("foods")
    fun getFoodDataNew(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @GET("health/question")
    fun getHealthLogQuestions(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @POST("foods/add")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addFoodToServer(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * Form-encoded like addFoodToServer, posting to add-recent-video.
     */
    @POST("add-recent-video")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addRecentWatchVideoToLog(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * foodId replaces {uid} in the path; Retrofit URL-encodes it because encoded is not set.
     */
    @DELETE("foods/{uid}")
    @Headers("Accept: application/x-www-form-urlencoded")
    fun removeSingleFoodFromServer(@Header("Authorization") authToken: String, @Path("uid") foodId: String): Call<Result>

    @POST("foods/add/multiple")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addMultipleFoodToServer(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("workout_log")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addMultipleWorkout(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * Same method, path and parameters as addMultipleWorkout.
     */
    @POST("workout_log")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun updateWorkoutFromServer(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * workoutId fills {uid}, as in removeSingleFoodFromServer.
     */
    @DELETE("workout_log/{uid}")
    @Headers("Accept: application/x-www-form-urlencoded")
    fun removeWorkoutFromServer(@Header("Authorization") authToken: String, @Path("uid") workoutId: String): Call<Result>

    /**
     * A GET to the same workout_log path that the two POSTs above write to.
     */
    @GET("workout_log")
    @Headers("Accept: application/x-www-form-urlencoded")
    fun getUserWorkout(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>

    @POST("goal/commit")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun commitGoal(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * glass/add is also used by getUserGlassCount, but as a GET.
     */
    @POST("glass/add")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addMultipleGlassToServer(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @GET("glass/add")
    @Headers("Accept: application/x-www-form-urlencoded")
    fun getUserGlassCount(@Header("Authorization") authToken: String, @QueryMap data: Map<String, String>): Call<Result>


    /**
     * getFaq sends no Authorization header.
     */
    @GET("faq")
    fun getFaq(@QueryMap data: Map<String, String>): Call<Result>

    @POST("inquiry")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun contactMe(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("help")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun help(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("cancelSubscription")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun cancelSubscription(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("weightlog")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun addWeightLog(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("steps")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun updateStepsGoal(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("preference/update")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun updateFoodPreference(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("food/suggestion")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun suggestFood(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    @POST("workout/suggestion")
    @FormUrlEncoded
    @Headers("Accept: application/x-www-form-urlencoded")
    fun suggestWorkout(@Header("Authorization") authToken: String, @FieldMap data: Map<String, String>): Call<Result>

    /**
     * Header-only GETs: getExerciseData and getUserFoodData send no query data.
     */
    @GET("exercise")
    fun getExerciseData(@Header("Authorization") authToken: String): Call<Result>

    @GET("diet-plan")
    fun getUserFoodData(@Header("Authorization") authToken: String): Call<Result>


}
