/*
 * Reads water intake from user_water, counted in glasses, as at most one row per profile and day.
 * addFirstGlass inserts a day's first row, and later changes go through incrementWaterByDate or
 * updateWaterByDate by row id. Both of those reset addedToServer to 0, so getAllPendingWater lists
 * the row again until updateUploadStatusByUuid marks it.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBUserWater

@Dao
interface UserWaterDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addFirstGlass(dbUserWater: DBUserWater):Long

    /**
     * Sets an absolute count and resets addedToServer to 0, so the changed row is uploaded again.
     */
    @Query("UPDATE user_water SET glasses=:glass,addedToServer=0 where id= :id")
    fun updateWaterByDate(glass:Int, id:Long):Int

    /**
     * The addition happens in SQL from the stored value, so 3 glasses become 4 without the caller
     * reading the row first.
     */
    @Query("UPDATE user_water SET glasses=glasses+1,addedToServer=0 where id=:id")
    fun incrementWaterByDate(id:Long):Int

    @Query("Select * from user_water where date(date_stamp)=date(:date) and profile_id=:id limit 1")
    fun getWaterByDate(date:String, id: String):DBUserWater

    @Query("Select * from user_water where date(date_stamp)=date(:date)  and profile_id=:id limit 1")
    fun getAllWaterByDate(date:String, id: String):DBUserWater

    /**
     * Clears every water row of every profile.
     */
    @Query("Delete from user_water")
    fun deleteAllMeals():Int

    @Query("Select * from user_water where profile_id=:id and addedToServer!=:status")
    fun getAllPendingWater(id: String, status: String):List<DBUserWater>

    @Query("UPDATE user_water SET addedToServer=:status  WHERE  uuid in  (:uuid)")
    fun updateUploadStatusByUuid(status:String,uuid:List<String>):Int

    @Query("Select * from user_water")
    fun getAllWaterAnalysisData(): List<DBUserWater>
}
