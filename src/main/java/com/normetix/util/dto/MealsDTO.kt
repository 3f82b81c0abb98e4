/*
 * Describes one food item as Gson reads it. Top-level fields carry the name, calorie count and
 * diet, cuisine and food-type tags, and "units" lists nutrient rows as the nested Unit class. The
 * fields with neither Expose nor SerializedName (uuid, content, isChecked, icon, img, unit, fId)
 * are read only under their own field names, and only by a Gson not limited to exposed fields;
 * otherwise they keep their empty, false or 0 defaults.
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MealsDTO {
    @Expose
    @SerializedName("id")
    var id: Int = 0

    var uuid: String = ""

    var content: String = ""

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("detail")
    var detail: String = ""

    @Expose
    @SerializedName("image")
    var image: String = ""

    /**
     * Typed Any?, so an object description arrives as a map and plain text arrives as a String.
     */
    @Expose
    @SerializedName("description")
    var description: Any? = null

    @Expose
    @SerializedName("keywords")
    var keywords: String = ""

    /**
     * A whole number in the JSON, such as 250, is stored as 250.0.
     */
    @Expose
    @SerializedName("calorie")
    var calorie: Double = 0.0

    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("diet_preference")
    val dietPreference: String? = null
    @Expose
    @SerializedName("diet_preference_name")
    val dietPreferenceName: String? = null
    @Expose
    @SerializedName("preferred_cuisine")
    val preferredCuisine: String? = null
    @Expose
    @SerializedName("preferred_cuisine_name")
    val preferredCuisineName: String? = null
    @Expose
    @SerializedName("food_type")
    val foodType: String? = null
    @Expose
    @SerializedName("food_type_name")
    val foodTypeName: String? = null

    /**
     * Null means the "meal_type" key was absent, which is not the same as an empty list.
     */
    @Expose
    @SerializedName("meal_type")
    val mealType: List<String>? = null

    @Expose
    @SerializedName("quantity")
    var quantity: String = ""
    /**
     * Inside MealsDTO the name Unit means the nested class below, not kotlin.Unit. The list starts
     * empty and Gson replaces it when "units" is present.
     */
    @Expose
    @SerializedName("units")
    var units: ArrayList<Unit> = ArrayList()
    var isChecked: Boolean = false
    var icon: Int = 0
    var img: String = ""
    @Expose
    @SerializedName("updated_at")
    val updatedAt: String? = null
    @Expose
    @SerializedName("updated")
    val updated: String? = null
    var unit: String = ""
    var fId: String = ""

    /**
     * One measuring unit of the food, with grams and every nutrient kept as a string, so callers
     * must parse the values before doing arithmetic.
     */
    class Unit {
        @Expose
        @SerializedName("id")
        val id: Int? = null
        @Expose
        @SerializedName("foods_id")
        val foodsId: String = ""
        @Expose
        @SerializedName("unit")
        val unit: String = ""
        @Expose
        @SerializedName("in_grams")
        val inGrams: String = ""
        @Expose
        @SerializedName("unit_value")
        val unitValue: String = ""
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
        val calories: String = ""

        @Expose
        @SerializedName("energy")
        val energy: String = "0"
        @Expose
        @SerializedName("moisture")
        val moisture: String = "0"
        @Expose
        @SerializedName("minerals")
        val minerals: String = "0"

        @Expose
        @SerializedName("calcium")
        val calcium: String = "0"
        @Expose
        @SerializedName("phosphorous")
        val phosphorous: String = "0"
        @Expose
        @SerializedName("iron")
        val iron: String = "0"
    }

}
