/*
 * Describes one plan record parsed from JSON by Gson, with each property bound to a snake_case key
 * through its SerializedName annotation, and prices, counts and timestamps kept as raw strings.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so Gson creates instances without this constructor, and a key missing
 * from the JSON leaves its non-null property holding null; deletedAt is Any? so it takes null or
 * any JSON value.
 */
data class NewPlan(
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
  @SerializedName("half_yearly_amount")
    val halfYearlyAmount: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("monthly_amount")
    val monthlyAmount: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("no_of_users")
    val noOfUsers: String,
    @SerializedName("period")
    val period: String,
    @SerializedName("plan_type")
    val planType: String,
    @SerializedName("plan_users")
    val planUsers: String,
    @SerializedName("quarterly_amount")
    val quarterlyAmount: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("yearly_amount")
    val yearlyAmount: String
)
