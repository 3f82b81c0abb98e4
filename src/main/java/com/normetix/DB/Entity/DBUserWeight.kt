/*
 * Mutable record of a weight reading with user, date, time, content and status strings.
 */
package com.normetix.DB.Entity

data class DBUserWeight(
    var id: Long,
    var userId: String,
    var weight: Double,
    var uuid: String,
    var date: String,
    var content: String,
    var status: String,
    var uploadStatus: String,
    var time: String
) {
    /**
     * No-argument constructor sets both numbers to zero and every string to empty.
     */
    constructor() : this(
        0,
        "",
        0.0,
        "",
        "",
        "",
        "",
        "",
        ""
    )

    /**
     * Body property, so data-class equals, hashCode and copy skip it.
     */
    var statusCode: Int = 0
}
