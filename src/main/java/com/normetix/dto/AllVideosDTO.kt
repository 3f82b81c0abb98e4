/*
 * Gson response envelope carrying a VideoCategoryDTO list, a success flag and a message; result
 * stays null when the key is absent.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllVideosDTO {

    @Expose
    @SerializedName("result")
    var result: List<VideoCategoryDTO>? = null
        private set

    @Expose
    @SerializedName("success")
    val success: Boolean? = false

    @Expose
    @SerializedName("message")
    val message: String = ""
}
