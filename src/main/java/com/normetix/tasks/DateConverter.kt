/*
 * Converts between nullable epoch-millisecond Long timestamps and Date, mapping null to null in
 * both directions.
 */
package com.normetix.tasks

import java.util.Date

object DateConverter {

    fun toDate(timestamp: Long?): Date? {
        return timestamp?.let {
            Date(timestamp)
        }
    }

    fun toTimestamp(date: Date?): Long? {
        return date?.time
    }
}
