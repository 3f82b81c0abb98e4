/*
 * Gson model of a promo code outcome. Every field, including the monetary amounts, is a nullable
 * string with a private setter, so outside code can only read it after deserialization.
 */
package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApplyPromoCodeResult {
    @Expose
    @SerializedName("promo_id")
    var promoId: String? = null
        private set
    @Expose
    @SerializedName("promocode")
    var promocode: String? = null
        private set
    @Expose
    @SerializedName("amount")
    var amount: String? = null
        private set
    @Expose
    @SerializedName("discount_amount")
    var discountAmount: String? = null
        private set
    @Expose
    @SerializedName("payble_amount")
    var payableAmount: String? = null
        private set
}
