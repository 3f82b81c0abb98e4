/*
 * Holds water reminder settings: an interval index and a reminder count.
 */
package com.normetix.DB.Entity

data class DBReminderValues(
    var id: Long,
    var waterIntervalIndex: Int,
    var waterRemindMeRTimes: Int,
) {
    // Not part of equals/hashCode/toString/copy
    var statusCode: Int = 0

    /**
     * Defaults id and both settings to zero.
     */
    constructor() : this(0, 0, 0,)
}
