/*
 * Response for a meal list, where "result" is read as MealsDTO items and "deleted_records" as
 * DeletedRecord items, and each field is null when its key is absent.
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.normetix.dto.DeletedRecord

class AllMealDTO {
    @Expose
    @SerializedName("success")
    val success: Boolean? = null
    @Expose
    @SerializedName("message")
    val message: String? = null
    @Expose
    @SerializedName("result")
    val result: List<MealsDTO>? = null
    /**
     * This field has no Expose, so a Gson limited to exposed fields skips it and it stays null.
     */
    @SerializedName("deleted_records")
    val deletedRecords: List<DeletedRecord>? = null
}
