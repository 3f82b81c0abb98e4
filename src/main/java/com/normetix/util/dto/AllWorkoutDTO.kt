/*
 * Response for a workout list with the same success, message and result keys as the meal response,
 * where "result" is read as WorkoutDTO items and there is no deleted-records field.
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllWorkoutDTO {
    @Expose
    @SerializedName("success")
    val success: Boolean? = null
    @Expose
    @SerializedName("message")
    val message: String? = null
    @Expose
    @SerializedName("result")
    val result: List<WorkoutDTO>? = null
}
