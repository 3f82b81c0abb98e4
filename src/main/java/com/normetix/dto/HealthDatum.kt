/*
 * Serializable Gson model of one health log item: the name, unit and value keys feed logTitle,
 * logUnit and logAns, and id defaults to -1.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class HealthDatum : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int = -1

    @Expose
    @SerializedName("name")
    var logTitle: String = ""

    @Expose
    @SerializedName("unit")
    var logUnit: String = ""

    @Expose
    @SerializedName("value")
    var logAns: String = ""
}
