/*
 * One news item read by Gson, and no field carries Expose, so each field is mapped only through
 * its SerializedName key.
 */
package com.normetix.util.dto

import com.google.gson.annotations.SerializedName

class NewsDTO {
    /**
     * Defaults to -1 so a missing "status" key can be told apart from a real 0.
     */
    @SerializedName("status")
    var statusCode: Int = -1
    @SerializedName("message")
    var message: String = ""
    @SerializedName("id")
    var newsId: String = ""
    @SerializedName("heading")
    var heading: String = ""
    @SerializedName("full_news")
    var fullNews: String = ""
    /**
     * Read as a number from the "dateTime" key, and left at 0 when that key is missing.
     */
    @SerializedName("dateTime")
    var date: Long = 0
    @SerializedName("category")
    var category: String = ""
    @SerializedName("type")
    var type: String = ""
    @SerializedName("image")
    var image: String = ""
    @SerializedName("reporter")
    var reporter: String = ""
    @SerializedName("views")
    var views: Int = 0
}
