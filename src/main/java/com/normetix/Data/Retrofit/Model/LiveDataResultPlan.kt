/*
 * Holds a plan request's outcome; result is lateinit, so reading it before assignment throws.
 */
package com.normetix.Data.Retrofit.Model

import com.normetix.dto.GetPlan

class LiveDataResultPlan {
    var errorType: Int = 0
    var isSuccess: Boolean = false
    lateinit var result: GetPlan
    var requestType: String = ""
    var message: String = ""
    var url: String = ""
    var params: Array<String> = arrayOf("")
}
