/*
 * Holds one JSON record read through Gson, with prices for monthly, quarterly, half-yearly and
 * yearly periods next to user, device, date and status fields; each SerializedName gives the
 * snake_case key for its property.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * Amounts, counts and the current-plan flag arrive as strings, so callers must parse them. The
 * Any? fields take whatever JSON type appears: Gson makes a number there a Double and an object a
 * map. Gson may build this class without its constructor, so a missing key can leave a non-null
 * property null.
 */
data class ResultXX(
    @SerializedName("amount")
    val amount: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any?,
    @SerializedName("description")
    val description: String,
    @SerializedName("device_count")
    val deviceCount: String,
    @SerializedName("duration")
    val duration: List<String>,
    @SerializedName("end_date")
    val endDate: Any?,
    @SerializedName("half_yearly_amount")
    val halfYearlyAmount: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_current_plan")
    val isCurrentPlan: String,
    @SerializedName("is_owner")
    val isOwner: Any?,
    @SerializedName("monthly_amount")
    val monthlyAmount: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("no_of_users")
    val noOfUsers: String,
    @SerializedName("period")
    val period: String,
    @SerializedName("plan_id")
    val planId: Any?,
    @SerializedName("plan_type")
    val planType: String,
    @SerializedName("plan_users")
    val planUsers: String,
    @SerializedName("quarterly_amount")
    val quarterlyAmount: String,
    @SerializedName("start_date")
    val startDate: Any?,
    @SerializedName("status")
    val status: String,
    @SerializedName("subscription_id")
    val subscriptionId: Any?,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("user_id")
    val userId: Any?,
    @SerializedName("yearly_amount")
    val yearlyAmount: String
)
