/*
 * Logs body weight in user_weight, lists a profile's entries newest first by date, and marks
 * uploaded rows by uuid. Inserts replace any row with the same key.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBUserWeight

@Dao
interface UserWeightDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAllWeightLog(allFood: List<DBUserWeight>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addWeightLog(dbUserWeight: DBUserWeight): Long

    @Query("Select * from user_weight where profileId=:id order by date desc")
    fun getAllWeightLog(id: String): List<DBUserWeight>

    /**
     * Clears the entries of every profile.
     */
    @Query("Delete from user_weight")
    fun deleteAllWeightLog():Int

    @Query("UPDATE user_weight SET addedToServer=:status  WHERE  uuid in  (:uuid)")
    fun updateUploadStatusByUuid(status: String, uuid:List<String>): Int

}
