/*
 * Gson response envelope carrying a SliderDTO list, a success flag and a message; a missing key
 * keeps the declared default.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllSliderDTO {
    @Expose
    @SerializedName("result")
    var result: List<SliderDTO>? = null
        private set

    @Expose
    @SerializedName("success")
    val success: Boolean? = false

    @Expose
    @SerializedName("message")
    val message: String = ""
}
