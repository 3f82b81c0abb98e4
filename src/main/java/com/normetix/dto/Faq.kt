/*
 * Serializable Gson envelope whose data property maps the result key to FaqDatum entries, with
 * success and message defaults.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Faq : Serializable {
    @Expose
    @SerializedName("result")
    var data: List<FaqDatum>? = null
    @Expose
    @SerializedName("success")
    var success: Boolean = false
    @Expose
    @SerializedName("message")
    var message: String = ""
}
