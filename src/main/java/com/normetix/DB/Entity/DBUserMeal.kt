/*
 * Mutable record of one food entry a user logged, with nutrient values as doubles and quantity,
 * grams and dates as strings.
 */
package com.normetix.DB.Entity

data class DBUserMeal(
    var id: Long,
    var uuid: String,
    var userId: String,
    var fId: String,
    var name: String,
    var subId: String,
    var unit: String,
    var inGrams: String,
    var calories: Double,
    var totalCal: Double?,
    var protein: Double,
    var carbs: Double,
    var fats: Double,
    var fiber: Double,
    var quantity: String,
    var mealType: String,
    var date: String,
    var status: String,
    var uploadStatus: String,
    var time: String,
    var updated_at: String)
{
    constructor() : this(0,"","", "", "","", "", "",0.0,0.0,0.0,0.0,0.0,0.0,"","","", "", "", "","")
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var statusCode: Int = 0
}
