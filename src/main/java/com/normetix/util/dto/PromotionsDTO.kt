/*
 * One promotion entry whose id, title, description, image, type and status come from JSON keys of
 * the same names. Every field is exposed and defaults to 0 or "".
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PromotionsDTO {
    @Expose
    @SerializedName("id")
    var id: Int = 0
    @Expose
    @SerializedName("message")
    var message: String = ""
    @Expose
    @SerializedName("description")
    var description: String = ""
    @Expose
    @SerializedName("title")
    var title: String = ""
    @Expose
    @SerializedName("image")
    var image: String = ""
    @Expose
    @SerializedName("type")
    var type: String = ""
    /**
     * Status is plain text, so comparisons must match the server's string exactly.
     */
    @Expose
    @SerializedName("status")
    var status: String =""
}
