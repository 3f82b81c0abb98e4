package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the constructor, so absent objects become null despite the
 * non-null types.
 */
data class GetPlan(
    @SerializedName("new_plan")
    val newPlan: NewPlan,
    @SerializedName("plan_data")
    val planData: PlanData,
    @SerializedName("success")
    val success: Boolean
)
