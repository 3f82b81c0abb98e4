/*
 * Wraps a response envelope: a message, a success flag and a payload parsed into ResultX.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

data class VideoDTONEW(
    @SerializedName("message")
    val message: String,
    @SerializedName("result")
    val result: ResultX,
    @SerializedName("success")
    val success: Boolean
)
