/*
 * Models a video category response that Gson parses from JSON. Scalar fields describe the
 * category. Several lists hold nested Video entries, grouped as subvideos, all videos, favorites,
 * recent, recently uploaded and most watched, and one more list holds slider items. Fields marked
 * @Expose carry JSON keys, while the rest hold values the app sets itself. Video is the only
 * Serializable type here, so single entries can be passed on with Java serialization but the
 * category itself cannot.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoCategoryDTO {
    var isChecked: Boolean = false
    var icon: Int = 0

    @SerializedName("name")
    @Expose
    var name: String = ""
    @SerializedName("id")
    @Expose
    var workoutId: Int = 0
    var img: String = ""
    @SerializedName("meal_type")
    @Expose
    var mealType : List<String>? = null
        /**
         * Gson writes fields by reflection, so the private setter only blocks Kotlin callers. The
         * value stays null when the meal_type key is missing.
         */
        private set

    @SerializedName("type")
    @Expose
    var type: String = ""

    @SerializedName("video_length")
    @Expose
    var videoLength: String = ""

    @SerializedName("calorie_eaten")
    @Expose
    var calorieEaten: String = ""

    @SerializedName("content")
    @Expose
    var content: String = ""

    @SerializedName("videos_count")
    @Expose
    var videosCount: String = ""

    @SerializedName("thumbnail")
    @Expose
    var thumbnail: String = ""

    @SerializedName("youtube_id")
    @Expose
    var youtubeId: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("status")
    @Expose
    var status: String = ""

    @SerializedName("is_paid")
    @Expose
    var isPaid: String = ""
    @SerializedName("stop_time")
    @Expose
    var stop_time: String = ""

    @SerializedName("unit")
    @Expose
    var unit: String = ""

    /**
     * Each list starts empty through the no-arg constructor, so a missing key leaves an empty
     * list. A present key makes Gson write over the list, even though the property is a val.
     */
    @SerializedName("subvideos")
    @Expose
    val subVideos: ArrayList<Video> = ArrayList()

    @SerializedName("videos")
    @Expose
    val videos: ArrayList<Video> = ArrayList()


    @SerializedName("favorite_videos")
    @Expose
    val favoriteVideos: ArrayList<Video> = ArrayList()

    @SerializedName("recent_videos")
    @Expose
    val recentVideos: ArrayList<Video> = ArrayList()


    @SerializedName("recent_uploaded")
    @Expose
    val recentUploaded: ArrayList<Video> = ArrayList()

    @SerializedName("most_watched")
    @Expose
    val mostWatched: ArrayList<Video> = ArrayList()

    @SerializedName("slider")
    @Expose
    val sliders: ArrayList<SliderDTO> = ArrayList()


    class Video : Serializable {
        @SerializedName("id")
        @Expose
        var id: Int? = null
            private set

        @SerializedName("video_count")
        @Expose
        var videoCount: Int = 0

        @SerializedName("category_id")
        @Expose
        val categoryId: String = ""

        @SerializedName("subcategory_id")
        @Expose
        val subcategoryId: String = ""

        @SerializedName("name")
        @Expose
        val name: String = ""
        @SerializedName("stop_time")
        @Expose
        val stop_time: String = ""


        @SerializedName("url")
        @Expose
        val url: String = ""

        @SerializedName("youtube_id")
        @Expose
        val youtubeId: String = ""

        @SerializedName("status")
        @Expose
        val status: String = ""

        @SerializedName("is_paid")
        @Expose
        val isPaid: String = ""

        @SerializedName("is_favorite")
        @Expose
        val isFavorite: String = ""

        // Here the key image fills thumbnail and the key thumbnail fills workoutImage, the reverse
        // of the outer class's naming.
        @SerializedName("image")
        @Expose
        val thumbnail: String = ""

        @SerializedName("thumbnail")
        @Expose
        val workoutImage: String = ""

        @SerializedName("video_length")
        @Expose
        val videoLength: String = ""

        @SerializedName("calorie_burn")
        @Expose
        val calorieBurn: String = ""

        @SerializedName("content")
        @Expose
        val content: String = ""
    }

}
