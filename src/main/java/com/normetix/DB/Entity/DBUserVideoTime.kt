/*
 * Mutable record pairing a user and video id with a glass count, statuses and a date.
 */
package com.normetix.DB.Entity

data class DBUserVideoTime(
    var id: Long,
    var userId: String,
    var totalGlass:Int,
    var videoId: String,
    var uuid: String,
    var status: String,
    var uploadStatus: String,
    var date: String)
{
    constructor() : this(0,"", 0,"", "", "", "", "")
    var statusCode: Int = 0
}
