/*
 * Mutable data class holding one user's workout entry, keyed by string user and workout ids.
 */
package com.normetix.DB.Entity

data class DBUserWorkout(

    var id: Long,
    var uuid: String,
    var userId: String,
    var workoutId: String,
    var name : String,
    var select : String,
    var unit: String,
    var measurement : String,
    var steps:String,
    var calories:Double,
    var totalCal : Double,
    var timeInMin : Int,
    var date : String,
    var status:String,
    var workoutType:String,
    var uploadStatus:String,
    var time : String,
    var type:String,
    )
{
    /**
     * No-argument constructor that sets every field to zero or an empty string.
     */
    constructor() : this(0, "", "", "" ,
        "","","",
        "","",0.0,
        0.0,0,"","","","","","")
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var statusCode:Int = 0
}
