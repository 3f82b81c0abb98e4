/*
 * Carries a subscription record with its payment details as Gson fills it from JSON: plan fields,
 * dates, amounts, coupon and transaction values, plus success and message. Every value except id
 * is a nullable string, so absent keys read as null, and numbers or flags such as is_current must
 * be parsed by the caller. Properties with private setters can be changed only inside this class,
 * while Gson writes the fields directly during parsing.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {
    /**
     * Starts at -1 and keeps that value when the JSON has no id key, so -1 means the key was
     * absent unless the server itself sent -1.
     */
    @SerializedName("id")
    @Expose
    val id: Int? = -1

    @SerializedName("period")
    @Expose
    var period: String? = null
        private set

    @SerializedName("no_of_users")
    @Expose
    var noOfUsers: String? = null
        private set

    @SerializedName("plan_type")
    @Expose
    var planType: String? = null
        private set

    @SerializedName("plan_users")
    @Expose
    var planUsers: String? = null
        private set

    @SerializedName("status")
    @Expose
    var status: String? = null
        private set

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
        private set

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null
        private set

    @SerializedName("user_id")
    @Expose
    val userId: String? = ""

    @SerializedName("plan_id")
    @Expose
    var planId: String? = null
        private set

    /**
     * The JSON key name maps to planName here, whereas PlansDTO keeps it as name.
     */
    @SerializedName("name")
    @Expose
    var planName: String? = null
        private set

    @SerializedName("description")
    @Expose
    var description: String? = null
        private set

    @SerializedName("is_current")
    @Expose
    var isCurrent: String? = null
        private set

    @SerializedName("start_date")
    @Expose
    var startDate: String? = null
        private set

    @SerializedName("end_date")
    @Expose
    var endDate: String? = null
        private set

    @SerializedName("discount_amount")
    @Expose
    var discountAmount: String? = null
        private set

    @SerializedName("paid_amount")
    @Expose
    var paidAmount: String? = null
        private set

    @SerializedName("device_count")
    @Expose
    var deviceCount: String? = null
        private set

    @SerializedName("used_coupon")
    @Expose
    var usedCoupon: String? = null
        private set

    /**
     * success is a string here, so compare its text rather than treating it as a Boolean.
     */
    @SerializedName("success")
    @Expose
    var success: String? = null
        private set

    @SerializedName("meta_data")
    @Expose
    var metaData: String? = null
        private set

    @SerializedName("message")
    @Expose
    var message: String? = null
        private set

    @SerializedName("transaction_id")
    @Expose
    var transactionId: String? = null
        private set

    @SerializedName("amount")
    @Expose
    var amount: String? = null
        private set

    @SerializedName("payment_from")
    @Expose
    var paymentFrom: String? = null
        private set
}
