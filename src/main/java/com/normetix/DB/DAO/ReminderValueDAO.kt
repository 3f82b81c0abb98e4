/*
 * Keeps reminder settings in reminder_values, reading and updating them through the row with id 1.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBReminderValues

@Dao
interface ReminderValueDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addDBReminderValues(dbReminderValues: DBReminderValues):Long

    @Query("select waterIntervalIndex from reminder_values where id=1 limit 1")
    fun getWaterIntervalIndex():Int

    @Query("Delete from reminder_values")
    fun deleteAllReminderRecord():Int

    /**
     * Changes only the row with id 1. If addDBReminderValues never inserted that row, no row is
     * updated and 0 is returned.
     */
    @Query("update reminder_values set  waterIntervalIndex=:value where id = 1")
    fun updateWaterIntervalIndex(value: Int):Int
}
