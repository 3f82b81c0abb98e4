package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * One entry of DeletedDataDto's result: the id of a record that the server has deleted.
 */
data class ResultXXX(
    @SerializedName("id")
    val id: Int
)
