/*
 * Holds one subscription plan that Gson parses from JSON. Each annotated property is bound to the
 * snake_case key named in its @SerializedName. Keys missing from the JSON leave the initial values
 * in place, so text fields read as empty strings rather than null. Amounts, counts and dates all
 * stay strings, so callers must parse them before doing arithmetic or comparisons. The last three
 * properties have no Gson annotations and start at empty, zero and false.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlansDTO {
    /**
     * The JSON key is id, but the property is named workoutId, so code must read it under that
     * name.
     */
    @SerializedName("id")
    @Expose
    var workoutId = 0

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("description")
    @Expose
    var description : String = ""

    @SerializedName("no_of_users")
    @Expose
    var no_of_users : String = ""

    @SerializedName("device_count")
    @Expose
    var device_count : String = ""

    @SerializedName("plan_type")
    @Expose
    var plan_type : String = ""

    @SerializedName("plan_users")
    @Expose
    var plan_users : String = ""

    @SerializedName("period")
    @Expose
    var period : String = ""

    @SerializedName("amount")
    @Expose
    var amount : String = ""

    @SerializedName("status")
    @Expose
    var status : String = ""

    @SerializedName("created_at")
    @Expose
    var created_at : String = ""

    @SerializedName("updated_at")
    @Expose
    var updated_at : String = ""

    /**
     * The reference is read-only, and its contents come from the JSON string array named duration.
     */
    @SerializedName("duration")
    @Expose
    val duration = ArrayList<String>()

    @SerializedName("deleted_at")
    @Expose
    var deleted_at : String = ""

    @SerializedName("plan_id")
    @Expose
    var planId : String = ""

    @SerializedName("is_current_plan")
    @Expose
    var isCurrentPlan : String=""

    @SerializedName("start_date")
    @Expose
    var startDate : String="";

    @SerializedName("end_date")
    @Expose
    var endDate : String = ""

    @SerializedName("half_yearly_amount")
    @Expose
    var halfyearlyamount : String = ""

    @SerializedName("monthly_amount")
    @Expose
    var monthlyamount : String = ""

    @SerializedName("quarterly_amount")
    @Expose
    var quarterlyamount : String = ""

    @SerializedName("yearly_amount")
    @Expose
    var yearlyamount : String = ""

    var img= "";

    var icon : Int = 0;

    var isChecked : Boolean=false;
}
