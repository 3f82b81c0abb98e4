/*
 * Serializable Gson model of one question-and-answer entry; when keys are absent, id defaults to
 * -1 and the text fields to empty.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FaqDatum : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int = -1
    @Expose
    @SerializedName("question")
    var question: String = ""
    @Expose
    @SerializedName("answer")
    var answer: String = ""
    @Expose
    @SerializedName("status")
    var status: String = ""
    @Expose
    @SerializedName("created_at")
    var createdAt: String = ""
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String = ""

    var isView:Boolean = false
}
