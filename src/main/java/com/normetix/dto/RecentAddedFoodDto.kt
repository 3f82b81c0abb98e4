/*
 * Models a response that lists recently added foods: a result list of RecentFoodDto entries plus
 * message and success values, all filled by Gson from JSON. The private setters stop callers from
 * replacing these values, while Gson writes the fields directly.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecentAddedFoodDto {
    @SerializedName("result")
    @Expose
    var result: List<RecentFoodDto>? = null
        private set

    @SerializedName("message")
    @Expose
    val message: String? = ""

    @SerializedName("success")
    @Expose
    var success :Boolean?=null
    private set;


    /**
     * Each Any? property receives whatever Gson builds for its JSON value. For example, a string
     * stays a String and the number 2 becomes the Double 2.0, so readers must check the type
     * before casting.
     */
    class RecentFoodDto {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("image")
        @Expose
        var image: String? = null

        @SerializedName("keywords")
        @Expose
        var keywords: Any? = null

        @SerializedName("food_type")
        @Expose
        var foodType: Any? = null

        @SerializedName("food_type_name")
        @Expose
        var foodTypeName: Any? = null

        @SerializedName("diet_preference")
        @Expose
        var dietPreference: Any? = null

        @SerializedName("diet_preference_name")
        @Expose
        var dietPreferenceName: Any? = null

        @SerializedName("preferred_cuisine")
        @Expose
        var preferredCuisine: Any? = null

        @SerializedName("preferred_cuisine_name")
        @Expose
        var preferredCuisineName: Any? = null

        @SerializedName("units")
        @Expose
        var units: List<Any?>? = null

        @SerializedName("user_food_id")
        @Expose
        var userFoodId: String? = null

    }
}
