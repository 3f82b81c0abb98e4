package com.normetix.DB.DAO

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.normetix.DB.Entity.DBRecentVideoValues

/**
 * Rows are tracked by uuid for upload state and by videoId for playback position.
 */
@Dao
interface RecentVideoDAO {

    /**
     * REPLACE overwrites a row with the same primary key and returns the new rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addDBRecentVideos(dbRecentVideoValues: DBRecentVideoValues): Long

    // Marks the given recent videos as added to the server
    @Query("update recentVideoValues set addedToServer=1,updatedDateTime=DATETIME('now') where uuid in  (:uuid)")
    fun updateRecentAddedStatusByIds(status: String,uuid:List<String>):Int

    // Recent videos whose upload status differs from the given one
    @Query("select * from recentVideoValues where addedToServer!= :status")
    fun getRecentVideoToUpload(status: String):List<DBRecentVideoValues>


    /**
     * Sets the stop position on every row with this videoId. Returns the number of rows changed.
     */
    @Query("update recentVideoValues set stopedTime = :stopTime where videoId = :id")
    fun updateRecentVideo(id: Int,stopTime:Int):Int

}
