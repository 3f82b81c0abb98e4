/*
 * Defines the app's Room database with eight entity tables and eight DAO getters, and hands out
 * one shared instance per process. Callers go through getInstance, which builds the database from
 * the application context on first use and returns that same object on later calls, then reach
 * each table through its DAO getter. destroyInstance closes the database so that a later
 * getInstance builds it again. The companion's INSTANCE field is the only state, and every thread
 * shares it.
 */
package com.normetix.DB

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.normetix.DB.DAO.DBFoodDAO
import com.normetix.DB.DAO.DBWorkoutDAO
import com.normetix.DB.DAO.RecentVideoDAO
import com.normetix.DB.DAO.ReminderValueDAO
import com.normetix.DB.DAO.UserMealDAO
import com.normetix.DB.DAO.UserWaterDAO
import com.normetix.DB.DAO.UserWeightDAO
import com.normetix.DB.DAO.UserWorkoutDAO
import com.normetix.DB.Entity.DBFood
import com.normetix.DB.Entity.DBRecentVideoValues
import com.normetix.DB.Entity.DBReminderValues
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.DB.Entity.DBUserWater
import com.normetix.DB.Entity.DBUserWeight
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.DB.Entity.DBWorkout

/**
 * Raising version without a matching Migration makes fallbackToDestructiveMigration drop and
 * recreate every table on open, so locally stored logs such as meals, water and workouts are lost.
 */
@Database(
    entities = [DBFood::class, DBWorkout::class, DBUserMeal::class, DBUserWater::class,
        DBUserWeight::class, DBUserWorkout::class, DBReminderValues::class, DBRecentVideoValues::class],
    version = 10,
    exportSchema = false,
)
abstract class BaseDB : RoomDatabase() {
    abstract fun foodDAO(): DBFoodDAO
    abstract fun workoutDAO(): DBWorkoutDAO
    abstract fun userMealsDAO(): UserMealDAO
    abstract fun userWaterDAO(): UserWaterDAO
    abstract fun userWeightDAO(): UserWeightDAO
    abstract fun userWorkoutDAO(): UserWorkoutDAO
    abstract fun reminderDAO(): ReminderValueDAO
    abstract fun recentVideoDAO(): RecentVideoDAO

    companion object {
        /**
         * Volatile so that a reference written under the lock is visible to threads that read it.
         */
        @Volatile
        private var INSTANCE: BaseDB? = null
        /**
         * The null check and the build both run under the class lock, so two threads calling at
         * once cannot build two databases. Passing applicationContext keeps the singleton from
         * holding on to an Activity.
         */
        fun getInstance(context: Context): BaseDB? {
            synchronized(BaseDB::class) {
                if (INSTANCE == null) {
                    INSTANCE =
                        Room.databaseBuilder(
                            context.applicationContext,
                            BaseDB::class.java, "NormeTix.db"
                        ).fallbackToDestructiveMigration().build()
                }

                return INSTANCE
            }
        }

        /**
         * Closes the database and drops the reference; the next getInstance builds a new database object.
         */
        fun destroyInstance() {
            // Closing comes before the reference is dropped, so the old object's connections are
            // released and are not left open once unreachable.
            INSTANCE?.close()
            INSTANCE = null
        }


    }
}
