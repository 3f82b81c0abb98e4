/*
 * Holds a plan's pricing breakdown from JSON, with every amount an Int except planAmount, which
 * stays a String.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations, not the property names, pick the JSON keys, so renaming a
 * property leaves parsing unchanged.
 */
data class PlanData(
    @SerializedName("days_will_add")
    val daysWillAdd: Int,
    @SerializedName("discount_amount")
    val discountAmount: Int,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("new_plan_amount")
    val newPlanAmount: Int,
    @SerializedName("payble_amount")
    val paybleAmount: Int,
    @SerializedName("plan_amount")
    val planAmount: String,
    @SerializedName("plan_status")
    val planStatus: String,
    @SerializedName("duration_text")
    val duration_text: String,
    @SerializedName("remaining_amount")
    val remainingAmount: Int,
    @SerializedName("plan_id")
    val plan_id: String
)
