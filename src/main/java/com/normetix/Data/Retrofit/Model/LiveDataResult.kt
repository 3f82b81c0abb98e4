package com.normetix.Data.Retrofit.Model

import com.normetix.dto.ResultDTO

/**
 * params defaults to one empty string, not an empty array.
 */
class LiveDataResult {
    var errorType: Int = 0
    var isSuccess: Boolean = false
    var result: ResultDTO = ResultDTO()
    var requestType: String = ""
    var message: String = ""
    var url: String = ""
    var params: Array<String> = arrayOf("")
}
