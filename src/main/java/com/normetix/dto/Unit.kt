/*
 * Holds one serving unit of a food as Gson reads it from JSON, with each @SerializedName mapping a
 * snake_case key such as foods_id or in_grams onto a camelCase property.
 */
package com.normetix.dto

import com.google.gson.annotations.SerializedName

/**
 * Every nutrient amount and the gram weight arrive as strings, so callers must parse them before
 * any arithmetic. Only id is numeric.
 */
data class Unit(
    @SerializedName("calcium")
    val calcium: String,
    @SerializedName("calories")
    val calories: String,
    @SerializedName("carbs")
    val carbs: String,
    @SerializedName("energy")
    val energy: String,
    @SerializedName("fats")
    val fats: String,
    @SerializedName("fiber")
    val fiber: String,
    @SerializedName("foods_id")
    val foodsId: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("in_grams")
    val inGrams: String,
    @SerializedName("iron")
    val iron: String,
    @SerializedName("minerals")
    val minerals: String,
    @SerializedName("moisture")
    val moisture: String,
    @SerializedName("phosphorous")
    val phosphorous: String,
    @SerializedName("protein")
    val protein: String,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("unit_value")
    val unitValue: String
)
