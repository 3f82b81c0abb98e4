/*
 * Logs each profile's workouts in user_workout, finding rows either by uuid or by start day,
 * profile and type. deleteWorkoutById marks a row through its status, while hardDeleteWorkoutById
 * removes the row. Sync state lives in addedToServer, and the pending, deleted and updated lists
 * return rows whose flag differs from the value passed.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBUserWorkout

@Dao
interface UserWorkoutDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAllWorkout(dto: List<DBUserWorkout>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addWorkout(dto: DBUserWorkout): Long

    @Query("select * from user_workout where profileId=:id")
    fun getAllWorkout(id: String): List<DBUserWorkout>

    @Query("Delete from user_workout")
    fun deleteAllWorkout(): Int

    @Query("select * from user_workout where uuid=:uuid")
    fun getWorkoutByUUId(uuid: String): List<DBUserWorkout>

    /**
     * Because of limit 1, the list holds at most one non-deleted workout for that day, whatever
     * its type.
     */
    @Query("select * from user_workout where date(workoutStartDate)=date(:date) and profileId=:id and status!='delete' limit 1")
    fun getAllWorkoutByDate(date: String, id: String): List<DBUserWorkout>

    /**
     * Unlike getAllWorkoutByDate, this query still matches soft-deleted rows.
     */
    @Query("select * from user_workout where date(workoutStartDate)=date(:date) and profileId=:id and workoutType=:type limit 1")
    fun getAllWorkoutByDateAndType(date: String, id: String, type: String): List<DBUserWorkout>

    /**
     * Groups by the workoutStartDate day and rounds the sum to two decimals.
     */
    @Query("Select round(sum(burnCalories),2) from user_workout where date(workoutStartDate)=date(:date) and profileId=:id and status!='delete'")
    fun getTotalCaloriesBurntByDate(date: String, id: String): Double

    /**
     * Finds one workout by uuid and sets calories, type, steps and the upload flag in a single
     * statement.
     */
    @Query("update user_workout set burnCalories=:calories,workoutType=:workoutType,addedToServer=:uploadStatus,totalSteps=:steps where uuid=:uuid")
    fun updateWorkoutActivity(
        calories: Double,
        uuid: String,
        workoutType: String,
        select: String,
        measurement: String,
        uploadStatus: String,
        steps: Int
    ):Int

    /**
     * Matches by day, profile and type instead of uuid, so every row sharing those values changes,
     * soft-deleted ones included. addedToServer is left as it is.
     */
    @Query("update user_workout set burnCalories=:calories,totalSteps=:steps where date(workoutStartDate)=date(:date) and profileId=:id and workoutType=:type")
    fun updateWorkout(calories: Double, date: String, id: String, steps: Int,type:String):Int


    @Query("UPDATE user_workout SET addedToServer=:status  WHERE  uuid in  (:uuid)")
    fun updateUploadStatusByUUIDS(status: String, uuid: List<String>): Int

    @Query("UPDATE user_workout SET addedToServer=:status  WHERE uuid=:uuid")
    fun updateUploadStatusByUuid(status: String, uuid: String): Int


    @Query("Select * from user_workout ")
    fun getAllWaterAnalysisData(): List<DBUserWorkout>

    @Query("Select * from user_workout where profileId=:id and addedToServer!=:status")
    fun getAllPendingWorkout(id: String, status: String): List<DBUserWorkout>


    @Query("update user_workout set status=:status where uuid=:uuid")
    fun deleteWorkoutById(status: String, uuid: String): Int

    /**
     * Removes the row itself, so getAllDeletedWorkout no longer returns it.
     */
    @Query("Delete from user_workout where uuid=:uuid")
    fun hardDeleteWorkoutById(uuid: String): Int


    @Query("Select * from user_workout where status='delete' and profileId=:id and addedToServer!=:status")
    fun getAllDeletedWorkout(id: String, status: String):List<DBUserWorkout>

    @Query("Select * from user_workout where status='update' and profileId=:id and addedToServer!=:status")
    fun getAllUpdatedWorkout(id: String, status: String):List<DBUserWorkout>
}
