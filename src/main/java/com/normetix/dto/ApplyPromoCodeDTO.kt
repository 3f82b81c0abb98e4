/*
 * Gson response envelope whose result is a single ApplyPromoCodeResult object rather than a list,
 * plus a success flag and a message.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApplyPromoCodeDTO {

    @Expose
    @SerializedName("result")
    var result: ApplyPromoCodeResult? = null
        private set

    @Expose
    @SerializedName("success")
    val success: Boolean? = false

    @Expose
    @SerializedName("message")
    val message: String = ""

}
