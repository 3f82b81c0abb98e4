/*
 * Holds a video id with its stop time and status, all mutable.
 */
package com.normetix.DB.Entity

data class DBRecentVideoValues(
    var id: Long,
    var videoId: String,
    var stopTime: String,
    var status: String,
) {
    // Not part of equals/hashCode/toString/copy
    var statusCode: Int = 0

    /**
     * Defaults: id 0 and every string empty.
     */
    constructor() : this(0, "", "", "",)
}
