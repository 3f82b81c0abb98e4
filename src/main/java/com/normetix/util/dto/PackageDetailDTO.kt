package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The user's package as kept in AppSession. type is "paid" or "free-trial"; isIndividual arrives
 * as the text "true" or "false".
 */
class PackageDetailDTO {
    @Expose
    @SerializedName("type")
    var type: String = ""
    @Expose
    @SerializedName("is_individual")
    var isIndividual: String = ""
}
