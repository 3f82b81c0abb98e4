/*
 * Stores the workout catalogue in the workout table and, separately, sums the calories a profile
 * burned on one day from the user_workout log.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBWorkout

@Dao
interface DBWorkoutDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAllWorkout(allWorkout: List<DBWorkout>):List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingleWorkout(dto:DBWorkout):Long

    @Query("Select * from workout ")
    fun getAllWorkout():List<DBWorkout>

    @Query("Select * from workout where workoutId=:workoutId ")
    fun getAllWorkoutById(workoutId: String):List<DBWorkout>

    @Query("Delete from Workout")
    fun deleteAllWorkout():Int

    /**
     * date() on both sides drops the time of day, so every entry on that day counts. Rows whose
     * status equals the status argument, 'delete' by default, are skipped, and the sum is rounded
     * to two places: 120.456 plus 30.1 gives 150.56.
     */
    @Query("select round(sum(burnCalories),2) from user_workout where date(date)=date(:date) and profileId=:id and status!=:status")
    fun getTotalCalorieBurntByDate(date:String,id:String,status:String="delete"):Double
}
