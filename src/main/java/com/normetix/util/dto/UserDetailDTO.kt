package com.normetix.util.dto

/**
 * One extra user's mobile number in a plan subscription; isVerified turns true once
 * check-subscribed-mobile accepts the number.
 */
class UserDetailDTO {
    var phoneNumber: String? = null
    var countryCode: String = ""
    var isVerified: Boolean = false
}
