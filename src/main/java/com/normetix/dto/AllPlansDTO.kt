/*
 * Gson response envelope holding a PlansDTO list, a success flag and a message.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllPlansDTO {

    @Expose
    @SerializedName("result")
    var result: List<PlansDTO>? = null
        /**
         * The setter is private, so Gson fills this field by reflection rather than through a
         * setter.
         */
        private set

    @Expose
    @SerializedName("success")
    val success: Boolean? = false

    @Expose
    @SerializedName("message")
    val message: String = ""
}
