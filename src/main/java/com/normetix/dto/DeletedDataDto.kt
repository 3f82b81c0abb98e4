/*
 * Gson data class pairing deleted_records id lists with a ResultXXX list, a message and a success
 * flag.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

data class DeletedDataDto(
    @SerializedName("deleted_records")
    val deletedRecords: List<DeletedRecord>,
    @SerializedName("message")
    val message: String,
    @SerializedName("result")
    val result: List<ResultXXX>,
    @SerializedName("success")
    val success: Boolean
)
