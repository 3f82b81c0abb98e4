/*
 * Holds a workout record in the shape Gson maps to JSON: summary figures at the top, a list of
 * Field entries, and in each Field an optional list of named Value pairs. Numeric figures are kept
 * as strings, so callers must parse them.
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class WorkoutDTO {
    var icon = 0
    var isChecked = false

    @SerializedName("exercise_id")
    @Expose
    var workoutId = 0
    var img: String = ""

    @SerializedName("uid")
    @Expose
    val uId: String = ""
    var content: String = ""

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("status")
    @Expose
    var status: String = ""

    @SerializedName("calories")
    @Expose
    var calories: String = "0.0"

    @SerializedName("select")
    @Expose
    var select: String = "0"

    @SerializedName("time")
    @Expose
    var time: String = "0"

    @SerializedName("distance")
    @Expose
    var distance: String = "0"

    @SerializedName("steps")
    @Expose
    var steps: String = "0"

    @SerializedName("date")
    @Expose
    var date: String = ""


    @SerializedName("workout_type")
    @Expose
    var workoutType: String = "0"
    @SerializedName("fields")
    @Expose
    var fields = ArrayList<Field>()


    class Field() {
        @SerializedName("value")
        @Expose
        var values: ArrayList<Value>? = null

        @SerializedName("id")
        @Expose
        var id: String = ""

        @SerializedName("exercise_id")
        @Expose
        var exerciseId: String = ""

        @SerializedName("name")
        @Expose
        var name: String = ""

        @SerializedName("type")
        @Expose
        var type: String = ""

    }

    class Value() {

        @SerializedName("name")
        @Expose
        var name: String = ""

        @SerializedName("value")
        @Expose
        var value: String = "0.0"

    }


}
