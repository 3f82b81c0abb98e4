/*
 * Generic response envelope that Gson fills from a JSON object, where each field reads the key
 * named in its SerializedName and a key missing from the JSON leaves the Kotlin default in place.
 */
package com.normetix.util.Data.Retrofit.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    /**
     * Holds the boolean "success" key, not a numeric code, and stays false when the key is absent.
     */
    @Expose
    @SerializedName("success")
    var statusCode: Boolean = false
    @Expose
    @SerializedName("message")
    var message: String = ""
    /**
     * Because the type is Any?, Gson builds maps, lists, strings, booleans or Doubles here, so a
     * JSON 5 arrives as 5.0.
     */
    @Expose
    @SerializedName("result")
    var data: Any? = null
    @Expose
    @SerializedName("errors")
    var error: Any? = null
    /**
     * A JSON array under "deleted_records" becomes a List of maps or primitives, since no element
     * type is given.
     */
    @Expose
    @SerializedName("deleted_records")
    var deletedRecords: Any? = null
    @Expose
    @SerializedName("image")
    var image: String = ""
    @Expose
    @SerializedName("url")
    var url: String = ""
    /**
     * Declared val, yet Gson still sets it by reflection when "can_play_video" is present.
     */
    @Expose
    @SerializedName("can_play_video")
    val canPlayVideo: com.normetix.dto.Result? = null
}
