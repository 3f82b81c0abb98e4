/*
 * Mutable holder for a result's fields, each with a default: text fields start empty, lists start
 * empty, data starts null, statusCode false and pageSize 10.
 */
package com.normetix.dto

class ResultDTO {
    var data: Any? = null
    var statusCode: Boolean = false
    var temp: Double = 0.0
    var message: String = ""
    var url: String = ""
    var totalComment: String = ""
    var pageSize: Int = 10
    /**
     * Lists hold Any, so callers must cast the elements they read back.
     */
    var list= ArrayList<Any>()
    var fileName: String = ""
    var content: String = ""
    var subList= ArrayList<Any>()
    var allSubServiceList= ArrayList<Any>()
    var categoryList= ArrayList<Any>()
    var hireCount: String = ""
    var totalTransaction: String = ""
    var cashBackEarned: String = ""
}
