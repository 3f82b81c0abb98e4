/*
 * Reads and writes the local food catalogue in the Food table, plus lookups in
 * DBLastUpdatedTimeStamp and a single insert into the user meal table. Bulk inserts replace rows
 * whose key already exists, so loading the catalogue again overwrites entries instead of failing.
 * Name search, paging by type and raw caller-built queries cover the read side.
 */
package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import com.normetix.DB.Entity.DBFood
import com.normetix.DB.Entity.DBUserMeal

@Dao
interface DBFoodDAO {

    /**
     * REPLACE deletes the conflicting row and inserts the new one. The returned list holds one row
     * id per input item, in input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAllFood(allFood: List<DBFood>): List<Long>

    @Query("Select * from Food")
    fun getAllFood(): List<DBFood>

    @Query("Delete from Food")
    fun deleteAllFood(): Int

    @Query("Select * from Food where fId=:fId")
    fun getFoodById(fId: String): DBFood

    @Query("Select lastId from DBLastUpdatedTimeStamp limit 1")
    fun getLastUpdated(): String

    @Query("Select  lastUpdated,serverLastUpdatedAt from DBLastUpdatedTimeStamp limit 1")
    fun getLastUpdatedStamp(): String

    @Query("Select fId from Food order by fId  DESC  limit 1 ")
    fun getLastFoodId(): String

    /**
     * Writes a DBUserMeal row, the same table that UserMealDAO.addSingleMeal writes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingleMeal(dbUserMeal: DBUserMeal): Long

    /**
     * The caller supplies the SQL, so Room cannot check it at compile time. The implementation
     * runs it as a write and returns the number of rows changed.
     */
    @RawQuery
    fun deleteFoodByFoodIds(query: SimpleSQLiteQuery): Int

    @RawQuery
    fun updateFoodByFoodIds(query: SimpleSQLiteQuery): Int

    @Query("Select * from food where fId=:foodId limit 1")
    fun getFoodDetailById(foodId: String): List<DBFood>

    /**
     * Rows containing keyword1 anywhere are ranked 0 when the name equals the keyword or starts
     * with it, and 1 otherwise, then sorted by name. SQLite LIKE ignores ASCII case, so for "egg"
     * the order is "Egg", "Eggplant", "Boiled egg".
     */
    @Query("Select * from food where foodName like '%' ||:keyword1||'%'order by case when foodName LIKE :keyword1 then 0 when foodName LIKE :keyword1 || '%' then 0 else 1 end ,foodName limit :limit ")
    fun getFoodByName(keyword1: String, orderBy: String, limit: Int): List<DBFood>

    /**
     * Steps backward through ids: limit 100 returns at most 15 rows with fId at or below 100,
     * highest first.
     */
    @Query("Select * from food where fId<=:limit order by fId desc limit 15")
    fun getFoodInRange(limit: Int): List<DBFood>

    @Query("Select * from food where foodType=:type limit :limit")
    fun getFoodByType(type: String, limit: Int): List<DBFood>

    /**
     * fromLimit is the count of matching rows skipped: limit 20 with fromLimit 40 returns matches
     * 41 to 60.
     */
    @Query("Select * from food where foodType=:type limit :limit offset :fromLimit")
    fun getFoodByTypeOffset(type: String, limit: Int, fromLimit: Int): List<DBFood>

    /**
     * Room maps each result row onto DBFood, so the caller's SQL must select the Food table's
     * columns.
     */
    @RawQuery
    fun getFoodByNameQuery(query: SimpleSQLiteQuery): List<DBFood>
}
