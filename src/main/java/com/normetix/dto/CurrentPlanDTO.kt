/*
 * Gson model of a plan-status response. Both can_play_video and result deserialize into the same
 * Result type, alongside success, message and status.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CurrentPlanDTO {
    /**
     * Shares the Result type with result below, so both keys are read with the same fields.
     */
    @Expose
    @SerializedName("can_play_video")
    var canPlayVideo:Result? = null
        private set

    @Expose
    @SerializedName("result")
    var result:Result? = null
        private set

    @Expose
    @SerializedName("success")
    val success:Boolean? = false
    @Expose
    @SerializedName("message")
    val message:String = ""
    @Expose
    @SerializedName("status")
    val status:String = ""
}
