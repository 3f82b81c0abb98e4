/*
 * Serializable Gson envelope that maps the result key to a HealthDatum list in data, with success
 * and message defaults.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class HealthLogs : Serializable {
    @Expose
    @SerializedName("result")
    var data: List<HealthDatum>? = null

    @Expose
    @SerializedName("success")
    var success: Boolean = false

    @Expose
    @SerializedName("message")
    var message: String = ""
}
