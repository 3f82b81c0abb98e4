/*
 * Holds one food record as a mutable data class whose sixteen constructor properties, an id plus
 * fifteen strings, can all be reassigned after construction.
 */
package com.normetix.DB.Entity

data class DBFood(
    var id: Long,
    var foodId: String,
    var name: String,
    var image: String,
    var keywords: String,
    var status: String,
    var mealType: String,
    var units: String,
    var dietPreferenceName: String,
    var foodTypeName: String,
    var preferredCuisineName: String,
    var dietPreference: String,
    var foodType: String,
    var preferredCuisine: String,
    var updated_at: String,
    var updated: String,
) {
    // Not part of equals/hashCode/toString/copy
    var statusCode: Int = 0

    /**
     * No-argument constructor that sets id to 0 and every string to empty, so an instance can
     * exist before its fields are filled.
     */
    constructor() : this(
        0, "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )
}
