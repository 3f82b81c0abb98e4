/*
 * Gson response envelope for a list of meal entries. Each ServerUserMealDTO keeps every nutrient,
 * quantity and date as a string, so callers must parse numbers themselves. Here success and
 * message default to null rather than false or empty.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AllUserMealDTO {
    @Expose
    @SerializedName("result")
    var result: List<ServerUserMealDTO>? = null
        private set

    @Expose
    @SerializedName("success")
    var success:Boolean? = null
        private set

    @Expose
    @SerializedName("message")
    var message: String? = null
        private set


    /**
     * One meal row: every JSON key maps to a string, with an empty default when the key is
     * missing.
     */
    class ServerUserMealDTO {
        @Expose
        @SerializedName("uid")
        val uId: String = ""
        @Expose
        @SerializedName("foods_id")
        val fId: String = ""
        @Expose
        @SerializedName("quantity")
        val quantity: String = ""
        @Expose
        @SerializedName("name")
        val name: String = ""
        @Expose
        @SerializedName("unit")
        val unit: String = ""
        @Expose
        @SerializedName("protein")
        val protein: String = ""
        @Expose
        @SerializedName("carbs")
        val carbs: String = ""
        @Expose
        @SerializedName("fats")
        val fats: String = ""
        @Expose
        @SerializedName("fiber")
        val fiber: String = ""
        @Expose
        @SerializedName("calories")
        val calories: String = "0.0"
        @Expose
        @SerializedName("meal_type")
        val mealType: String = ""
        @Expose
        @SerializedName("date")
        val date: String = ""
    }
}
