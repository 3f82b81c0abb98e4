/*
 * Mutable record of a glass count with user, date, time and status strings.
 */
package com.normetix.DB.Entity

data class DBUserWater(
    var id: Long,
    var userId: String,
    var totalGlass: Int,
    var uuid: String,
    var status: String,
    var uploadStatus: String,
    var date: String,
    var time: String,
) {
    constructor() : this(0, "", 0, "", "","", "", "")

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var statusCode: Int = 0
}
