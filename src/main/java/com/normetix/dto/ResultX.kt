/*
 * Record of one item mapped by Gson, where each SerializedName ties a snake_case JSON key to a
 * camelCase property. As a data class, it compares, hashes and copies by all twenty fields. The
 * image and youtubeId fields are Any? because their JSON type can vary or be null.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id is an Int; flags such as isFavorite and isPaid and values such as weight, watchCount and
 * videoOrder are Strings, so callers must parse or compare them as text.
 */
data class ResultX(
    @SerializedName("calorie_burn")
    val calorieBurn: String,
    @SerializedName("category_id")
    val categoryId: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image")
    val image: Any?,
    @SerializedName("is_favorite")
    val isFavorite: String,
    @SerializedName("is_paid")
    val isPaid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("stop_time")
    val stopTime: String,
    @SerializedName("subcategory_id")
    val subcategoryId: String,
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("video_id")
    val videoId: String,
    @SerializedName("video_length")
    val videoLength: String,
    @SerializedName("video_order")
    val videoOrder: String,
    @SerializedName("video_type")
    val videoType: String,
    @SerializedName("watch_count")
    val watchCount: String,
    @SerializedName("weight")
    val weight: String,
    @SerializedName("youtube_id")
    val youtubeId: Any?
)
