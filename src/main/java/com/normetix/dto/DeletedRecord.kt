/*
 * Gson data class wrapping the string ids listed under delete_ids.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

data class DeletedRecord(
    @SerializedName("delete_ids")
    val deleteIds: List<String>
)
