/*
 * Response carrying success, message, app version, customer image and base URL, plus a nested
 * Result. Result groups option lists such as allergies, goals and cuisines as UtilityDTO entries,
 * together with the current plan, plan-active flag and one promotion. Only result and the nested
 * fields carry Expose, so a Gson limited to exposed fields leaves the top-level success and
 * strings at their defaults.
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.normetix.dto.CurrentPlanDTO

class UrlDTO {

    /**
     * Without Expose, this field and the other top-level keys depend on the Gson setup. A default
     * Gson reads them, while an Expose-only Gson leaves false and "".
     */
    @SerializedName("success")
    var success: Boolean = false
    @SerializedName("message")
    var message: String = ""
    @Expose
    @SerializedName("result")
    val result: com.normetix.util.dto.UrlDTO.Result? = null

    @SerializedName("app_version")
    var appVersion: String = ""
    /**
     * Holds whatever string sits under the JSON "customer" key.
     */
    @SerializedName("customer")
    var customerImage: String = ""
    @SerializedName("base_url")
    var baseUrl: String = ""

    /**
     * The empty primary constructor serves as the no-arg constructor, so the null defaults are set
     * before Gson copies keys in.
     */
    class Result() {
        @Expose
        @SerializedName("allergies")
        var allergies: List<com.normetix.util.dto.UtilityDTO>? = null
        /**
         * Unlike the neighbouring fields, this is a single PromotionsDTO object, not a list.
         */
        @Expose
        @SerializedName("promotions")
        var promotions: com.normetix.util.dto.PromotionsDTO? = null
        @Expose
        @SerializedName("app_messages")
        var appMessages: List<com.normetix.util.dto.UtilityDTO>? = null
        @Expose
        @SerializedName("current_plan")
        var currentPlan: CurrentPlanDTO? = null
        @Expose
        @SerializedName("diet_preference")
        var dietPreference: List<com.normetix.util.dto.UtilityDTO>? = null
        @Expose
        @SerializedName("formula")
        var formula: List<com.normetix.util.dto.UtilityDTO>? = null
        @Expose
        @SerializedName("goals")
        var goals: List<com.normetix.util.dto.UtilityDTO>? = null
        @Expose
        @SerializedName("how_quick")
        var howQuick: List<com.normetix.util.dto.UtilityDTO>? = null
        /**
         * Nullable, so null means the key was absent, which is kept separate from false.
         */
        @Expose
        @SerializedName("is_plan_active")
        var isPlanActive: Boolean? = null
        @Expose
        @SerializedName("daily_activity")
        var dailyActivity: List<com.normetix.util.dto.UtilityDTO>? = null
        @Expose
        @SerializedName("medical_conditions")
        var medicalConditions: List<com.normetix.util.dto.UtilityDTO>? = null
        @Expose
        @SerializedName("preferred_cuisine")
        var preferredCuisine: List<com.normetix.util.dto.UtilityDTO>? = null
    }
}
