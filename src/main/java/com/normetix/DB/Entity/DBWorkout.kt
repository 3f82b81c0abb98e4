/*
 * Mutable data class describing one workout; statusCode sits outside equals, hashCode and copy.
 */
package com.normetix.DB.Entity

data class DBWorkout(

    var id: Long,
    var workoutId: String,
    var name: String,
    var image: String,
    var status: String,
    var type:String,
    var fields : String
)
{
    constructor() : this(0, "", "", "" ,
        "","","")
    var statusCode:Int = 0
}
