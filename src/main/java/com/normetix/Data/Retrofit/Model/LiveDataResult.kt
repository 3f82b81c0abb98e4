package com.normetix.Data.Retrofit.Model

import com.normetix.dto.ResultDTO

/**
 * params defaults to one empty string, not an empty array.
 */
class LiveDataResult {
    var errorType: Int = 0
    var isSuccess: Boolean = false
    /**
     * The same flag as isSuccess, under the name UpdateDataModel and AutoLoginTask set.
     */
    var success: Boolean
        get() = isSuccess
        @JvmName("setSuccessFlag") set(value) { isSuccess = value }
    var result: ResultDTO = ResultDTO()
    var requestType: String = ""
    var message: String = ""
    var url: String = ""
    var params: Array<String> = arrayOf("")
}
