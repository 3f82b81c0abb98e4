/*
 * Stores logged meals in user_meal and serves per-day lists, nutrient totals and sync queues.
 * Deletion is soft: deleteMealsById writes a status value, and most read queries skip rows whose
 * status is 'delete', either through a default status argument or a literal in the SQL. Upload
 * tracking runs through addedToServer. The pending and deleted lists return rows whose flag
 * differs from the value passed, and the updateUploadStatus methods write that flag for one uuid,
 * a list of uuids or every row.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBUserMeal

@Dao
interface UserMealDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAllMeal(card: List<DBUserMeal>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingleMeal(dbUserMeal: DBUserMeal): Long

    @Query("select * from user_meal ")
    fun getAllMeals(): List<DBUserMeal>

    @Query("Delete from user_meal")
    fun deleteAllMeals(): Int

    /**
     * The row stays in the table and only status is written. Passing 'delete' hides the meal from
     * every query that excludes that value.
     */
    @Query("update user_meal set status=:status where uuid=:uuid")
    fun deleteMealsById(status: String, uuid: String): Int

    @Query("select * from user_meal where cardType=:type ")
    fun getAllMealsByType(type: String): List<DBUserMeal>


    /**
     * There is no profileId condition, so meals of every profile with that card type and day are
     * returned. status!=:status also drops rows whose status is NULL, because comparing NULL with
     * any value is never true.
     */
    @Query("select * from user_meal where cardType=:type and date(meal_timestamp)=date(:date) and status!=:status")
    fun getAllMealsByTypeAndDate(type: String, date: String,status:String="delete"): List<DBUserMeal>

    @Query("select * from user_meal where date(meal_timestamp)=date(:date) and profileId=:id and status!=:status")
    fun getAllMealsByDate(date: String, id: String, status: String = "delete"): List<DBUserMeal>

    /**
     * Sums calories of the profile's non-deleted meals that day, rounded to two decimals: 250.333
     * and 99.5 give 349.83.
     */
    @Query("select round(sum(calories),2) from user_meal where date(meal_timestamp)=date(:date) and profileId=:id and status!=:status")
    fun getTotalCalorieEatenByDate(date: String, id: String, status: String = "delete"): Double

    @Query("select round(sum(carbs),2) from user_meal where date(meal_timestamp)=date(:date) and profileId=:id and status!=:status")
    fun getTotalCarbsByDate(date: String, id: String, status: String = "delete"): Double

    @Query("select round(sum(protein),2) from user_meal where date(meal_timestamp)=date(:date) and profileId=:id and status!=:status")
    fun getTotalProteinByDate(date: String, id: String, status: String = "delete"): Double

    /**
     * Lists soft-deleted meals whose addedToServer differs from status. A row stays in this list
     * until its flag is set to that value.
     */
    @Query("Select * from user_meal where status='delete' and profileId=:id and addedToServer!=:status")
    fun getAllDeletedMeals(id: String, status: String): List<DBUserMeal>

    /**
     * Requires both protein and calories to be nonzero, while the carbs, fat and fiber variants
     * test only their own nutrient.
     */
    @Query("select * from user_meal where protein!=0 and calories!=0 and date(meal_timestamp)=date(:date) and cardType=:mealType and status!='delete'")
    fun getAllProteinMealDataByDateAndType(date: String, mealType: String): List<DBUserMeal>

    @Query("select * from user_meal where carbs!=0 and date(meal_timestamp)=date(:date) and cardType=:mealType and status!='delete'")
    fun getAllCarbsMealDataByDateAndType(date: String, mealType: String): List<DBUserMeal>

    @Query("select * from user_meal where fat!=0 and date(meal_timestamp)=date(:date) and cardType=:mealType and status!='delete'")
    fun getAllFatsMealDataByDateAndType(date: String, mealType: String): List<DBUserMeal>

    @Query("select * from user_meal where fiber!=0 and date(meal_timestamp)=date(:date) and cardType=:mealType and status!='delete'")
    fun getAllFibreMealDataByDateAndType(date: String, mealType: String): List<DBUserMeal>

    /**
     * BETWEEN includes both end dates, and soft-deleted rows are not filtered out here.
     */
    @Query("Select * FROM user_meal where date(meal_timestamp) between date(:dateFrom) and date(:dateTo) and profileId=:id")
    fun getAllMealsBetweenDays(
        dateFrom: String,
        dateTo: String,
        id: String
    ): List<DBUserMeal>

    /**
     * Yields one rounded total per day that has at least one matching meal. Days without meals
     * produce no entry, so a seven-day range can return fewer than seven values, and the values
     * carry no date.
     */
    @Query("Select round(sum(calories),2) FROM user_meal where date(meal_timestamp) between date(:dateFrom) and date(:dateTo) and profileId=:id and status!=:status group by date(meal_timestamp)")
    fun getAllMealsCalorieCountsBetweenDays(
        dateFrom: String,
        dateTo: String,
        id: String,
        status: String = "delete"
    ): List<Double>

    /**
     * This query and the three after it have no profileId condition, so they cover every profile
     * stored.
     */
    @Query("select * from user_meal where protein!=0 and calories!=0 and date(meal_timestamp)=date(:date) and status!='delete'")
    fun getAllProteinMealDataByDate(date: String): List<DBUserMeal>

    @Query("select * from user_meal where carbs!=0 and date(meal_timestamp)=date(:date) and status!='delete'")
    fun getAllCarbsMealDataByDate(date: String): List<DBUserMeal>

    @Query("select * from user_meal where fat!=0 and date(meal_timestamp)=date(:date) and status!='delete'")
    fun getAllFatsMealDataByDate(date: String): List<DBUserMeal>

    @Query("select * from user_meal where fiber!=0 and date(meal_timestamp)=date(:date) and status!='delete'")
    fun getAllFibreMealDataByDate(date: String): List<DBUserMeal>

    /**
     * Picks rows whose status is anything other than 'none' and whose uuid is shorter than 15
     * characters. Rows with a NULL status are excluded too.
     */
    @Query("Select * from user_meal where status!='none' and LENGTH(uuid)<15")
    fun getCalculatedCalEaten(): List<DBUserMeal>


    /**
     * Overwrites one meal's food, unit, quantity and nutrients, and marks it customised with
     * is_customise=1. The status argument is written into updatedDateTime, and this statement
     * leaves addedToServer unchanged.
     */
    @Query("UPDATE user_meal SET foodId=:fId,weightSubId=:subId,weightUnit=:unit,calories=:calories,protein=:protein,carbs=:carbs,fat=:fats,fiber=:fiber,is_customise=1,quantity=:quantity,updatedDateTime=:status WHERE uuid=:uuid")
    fun updateMealById(
        fId: String,
        subId: String,
        unit: String,
        calories: Double,
        protein: Double,
        carbs: Double,
        fats: Double,
        fiber: Double,
        quantity: String,
        status: String,
        uuid: String
    ): Int

    /**
     * Room expands the list into the IN clause with one bound parameter per element, and an empty
     * list matches no rows.
     */
    @Query("UPDATE user_meal SET addedToServer=:status  WHERE  uuid in  (:uuid)")
    fun updateUploadStatusByUUIDS(status: String, uuid: List<String>): Int

    @Query("update user_meal set addedToServer=:status where uuid=:uuid")
    fun updateUploadStatusByUuid(status: String, uuid: String): Int

    /**
     * Writes the flag on every row of every profile.
     */
    @Query("update user_meal set addedToServer=:status")
    fun updateUploadStatusAll(status: String): Int


    /**
     * Only profileId and addedToServer are tested, so soft-deleted meals are returned along with
     * live ones.
     */
    @Query("Select * from user_meal where profileId=:id and addedToServer!=:status")
    fun getAllPendingMeals(id: String, status: String): List<DBUserMeal>
}
