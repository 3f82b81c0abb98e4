/*
 * Wraps a response envelope holding a success flag, a message and a list of ResultXX entries.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

data class PlanDtoNew(
    @SerializedName("message")
    val message: String,
    @SerializedName("result")
    val result: List<ResultXX>,
    @SerializedName("success")
    val success: Boolean
)
