/*
 * Holds one user record for Gson: each annotated property is bound to a snake_case JSON key
 * through @SerializedName, and the nested WeightLog, FoodPreferences and Goal classes model the
 * nested objects and arrays under those keys. Most numbers and yes/no flags are kept as strings,
 * so callers parse them where needed. Properties start with defaults, so a key missing from the
 * JSON leaves that default in place. An explicit JSON null is still written into the field, even
 * where the Kotlin type is non-null.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.normetix.util.dto.UtilityDTO
import java.util.ArrayList

/**
 * The class has a no-argument constructor, so Gson runs the initializers below before filling in
 * the fields it finds in the JSON.
 */
class UserDTO {

    /**
     * This is nullable with a null default, unlike the string fields, so a record without an "id"
     * key can be told apart from one with an id.
     */
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("google_id")
    var googleId: String = ""

    @Expose
    @SerializedName("facebook_id")
    var facebookId: String = ""

    /**
     * The balance is a string, not a number, so any arithmetic on it needs a parse first. An empty
     * string is the default when the key is absent.
     */
    @Expose
    @SerializedName("wallet_balance")
    var walletBalance: String = ""

    @Expose
    @SerializedName("reward_points")
    var rewardPoints: String? = ""

    @Expose
    @SerializedName("name")
    var name: String? = ""

    @Expose
    @SerializedName("email")
    var email: String? = ""

    @Expose
    @SerializedName("country_code")
    var countryCode: String = ""

    @Expose
    @SerializedName("phone_number")
    var phoneNumber: String = ""

    @Expose
    @SerializedName("gender")
    var gender: String = ""

    @Expose
    @SerializedName("age")
    var age: String = ""

    @Expose
    @SerializedName("weight")
    var weight: String = ""

    @Expose
    @SerializedName("bmi")
    var bmi: String = ""

    @Expose
    @SerializedName("weight_unit")
    var weightUnit: String = ""

    @Expose
    @SerializedName("height")
    var height: String = ""

    @Expose
    @SerializedName("height_unit")
    var heightUnit: String = ""

    @Expose
    @SerializedName("city")
    var city: String = ""

    @Expose
    @SerializedName("profile_image")
    var profileImage: String = ""

    @Expose
    @SerializedName("bio")
    var bio: String? = ""

    /**
     * Every verification and setting flag from here on is a string rather than a Boolean, so
     * checks must compare text.
     */
    @Expose
    @SerializedName("is_mail_verified")
    var isMailVerified: String = ""

    @Expose
    @SerializedName("is_phone_verified")
    var isPhoneVerified: String = ""

    @Expose
    @SerializedName("is_login")
    var isLogin: String = ""

    @Expose
    @SerializedName("is_blocked")
    var isBlocked: String = ""

    @Expose
    @SerializedName("is_approved")
    var isApproved: String = ""

    @Expose
    @SerializedName("is_sound_enable")
    var isSoundEnable: String = ""

    @Expose
    @SerializedName("is_vibration_enable")
    var isVibrationEnable: String = ""

    /**
     * This flag alone defaults to null rather than "", so callers need a null check before using
     * it.
     */
    @Expose
    @SerializedName("is_notification_enable")
    var isNotificationEnable: String? = null


    @Expose
    @SerializedName("is_online")
    var isOnline: String = ""

    @Expose
    @SerializedName("role")
    var role: String = ""

    @Expose
    @SerializedName("user_permission")
    var userPermission: String = ""

    @Expose
    @SerializedName("forgot_token")
    var forgotToken: String = ""

    @Expose
    @SerializedName("device_id")
    var deviceId: String = ""

    @Expose
    @SerializedName("token")
    var token: String = ""

    /**
     * This starts as an empty instance, so reading its lists is null-free unless the JSON sends an
     * explicit null.
     */
    @Expose
    @SerializedName("food_preferences")
    var foodPreferences: FoodPreferences = FoodPreferences()

    @Expose
    @SerializedName("goal")
    var goal: Goal = Goal()


    @Expose
    @SerializedName("weight_log")
    var weightLog: ArrayList<WeightLog> = ArrayList()

    /**
     * These two are nullable and start as null, so a missing key leaves them null, not empty.
     */
    @Expose
    @SerializedName("medical_condition")
    var medicalCondition: UtilityDTO? = null

    @Expose
    @SerializedName("daily_activity")
    var dailyActivity: UtilityDTO? = null


    /**
     * The timestamps stay as raw strings, and no date parsing happens here.
     */
    @Expose
    @SerializedName("created_at") var createdAt: String? = null
    @Expose
    @SerializedName("updated_at") var updatedAt: String? = null

    var message: String = ""
    var statusCode: Boolean = true
    /**
     * This is a Long that starts at 0, so zero also means no value has been set.
     */
    var dob : Long = 0
    var check : Boolean = false
    var reminderDTO = ReminderDTO()
    var isGoalSubmit : Boolean = false

    var password: String = ""

    var notificationId: String = ""
    var deviceType: String = ""
    var appVersion: String = ""
    var osVersion: String = ""

    var image: String = ""
    var socialId: String = ""
    var socialType: String = ""

    var firstName: String = ""
    var lastName: String = ""
    var status: String = ""
    var toLossWeight: String = ""

    /**
     * One weight entry. Its weight defaults to "0.0" when the key is absent.
     */
    class WeightLog {
        @Expose
        @SerializedName("uid")
        var uid: String = ""

        @Expose
        @SerializedName("weight")
        var weight: String = "0.0"

        @Expose
        @SerializedName("user_id")
        var userId: String = ""

        @Expose
        @SerializedName("created_at")
        var createdAt: String = ""
    }

    /**
     * All three lists start empty, so an absent key yields an empty list.
     */
    class FoodPreferences {
        @Expose
        @SerializedName("diet_preference")
        var dietPreference: ArrayList<UtilityDTO> = ArrayList()

        @Expose
        @SerializedName("allergies")
        var allergies: ArrayList<UtilityDTO> = ArrayList()

        @Expose
        @SerializedName("preferred_cuisine")
        var preferredCuisine: ArrayList<UtilityDTO> = ArrayList()
    }

    /**
     * The defaults below differ by field, and any of them stays in place when the server leaves
     * that key out. Counts use "0", per-meal calories use "0.00", the step goal uses "1000", and
     * protein, carbs, fat and fiber start at nonzero values.
     */
    class Goal {

        @Expose
        @SerializedName("calorie_burnt")
        var totalCalBurnt: String = "0"

        @Expose
        @SerializedName("calorie_eaten")
        var totalCalEaten: String = "0"

        @Expose
        @SerializedName("total_glass_per_day")
        var totalGlassPerDay: String = "0"

        @Expose
        @SerializedName("daily_step_count")
        var dailyStepsCount: String = "1000"

        @Expose
        @SerializedName("ideal_weight_range")
        var idealWeightRange: String = ""

        @Expose
        @SerializedName("target_weight")
        var targetWeight: String = "0"

        @Expose
        @SerializedName("how_quick")
        var howQuick: String = ""

        @Expose
        @SerializedName("weeks")
        var weeks: String = "0"

        @Expose
        @SerializedName("days")
        var days: String = "0"

        @Expose
        @SerializedName("breakfast_cal")
        var breakfastCal: String = "0.00"

        @Expose
        @SerializedName("dinner_cal")
        var dinnerCal: String = "0.00"

        @Expose
        @SerializedName("lunch_cal")
        var lunchCal: String = "0.00"

        @Expose
        @SerializedName("morning_cal")
        var morningCal: String = "0.00"

        @Expose
        @SerializedName("evening_cal")
        var eveningCal: String = "0.00"

        /**
         * These nonzero defaults show through unchanged whenever the response omits the matching
         * keys.
         */
        @Expose
        @SerializedName("protein")
        var protein: String = "85.00"

        @Expose
        @SerializedName("carbs")
        var carbs: String = "60.00"

        @Expose
        @SerializedName("fat")
        var fat: String = "55.00"

        @Expose
        @SerializedName("fiber")
        var fiber: String = "80.00"

        /**
         * This one defaults to an empty string, not "0", so parsing it as a number needs an empty
         * check.
         */
        @Expose
        @SerializedName("initial_weight")
        var initialWeight: String = ""
    }
}
