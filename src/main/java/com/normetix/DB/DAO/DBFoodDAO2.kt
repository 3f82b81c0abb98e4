/*
 * Declares the same Food table operations as DBFoodDAO, with the same SQL, but has no
 * getLastUpdatedStamp or updateFoodByFoodIds.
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
interface DBFoodDAO2 {

    /**
     * REPLACE overwrites any existing food with the same key and returns one row id per item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAllFood(allFood: List<DBFood>): List<Long>

    @Query("Select * from Food")
    fun getAllFood(): List<DBFood>

    @Query("Delete from Food")
    fun deleteAllFood():Int

    @Query("Select * from Food where fId=:fId")
    fun getFoodById(fId:String):DBFood

    @Query("Select lastId from DBLastUpdatedTimeStamp limit 1")
    fun getLastUpdated():String

    @Query("Select fId from Food order by fId  DESC  limit 1 ")
    fun getLastFoodId():String

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSingleMeal(dbUserMeal: DBUserMeal):Long

    @RawQuery
    fun deleteFoodByFoodIds(query: SimpleSQLiteQuery):Int



    @Query("Select * from food where fId=:foodId limit 1")
    fun getFoodDetailById(foodId: String): List<DBFood>

    /**
     * Ranks names that equal the keyword or start with it ahead of names that only contain it,
     * then sorts alphabetically.
     */
    @Query("Select * from food where foodName like '%' ||:keyword1||'%'order by case when foodName LIKE :keyword1 then 0 when foodName LIKE :keyword1 || '%' then 0 else 1 end ,foodName limit :limit ")
    fun getFoodByName( keyword1: String, orderBy: String,limit: Int): List<DBFood>

    @Query("Select * from food where fId<=:limit order by fId desc limit 15")
    fun getFoodInRange( limit: Int): List<DBFood>

    @Query("Select * from food where foodType=:type limit :limit")
    fun getFoodByType(type: String,limit: Int): List<DBFood>

    /**
     * With limit 20 and fromLimit 40, the query skips 40 matches and returns the next 20.
     */
    @Query("Select * from food where foodType=:type limit :limit offset :fromLimit")
    fun getFoodByTypeOffset(type: String,limit: Int,fromLimit: Int): List<DBFood>

    @RawQuery
    fun getFoodByNameQuery(query: SimpleSQLiteQuery):List<DBFood>
}
