/*
 * Builds and runs the app's Room database over SQLite at schema version 7, with eight tables for
 * meals, foods, workouts, water, weight, user workouts, reminder values and recent videos. Room
 * calls the open-helper delegate at fixed moments: createAllTables and then onCreate for a new
 * file, validateMigration after migrations run, and onOpen each time a connection opens. The
 * CREATE TABLE statements, the expected TableInfo in validateMigration, the InvalidationTracker
 * table list and the deletes in clearAllTables all name the same tables, so a schema change has to
 * be repeated in every one of them. Each DAO accessor builds its DAO once around this database and
 * caches it in a volatile field.
 */
package com.normetix.DB;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.normetix.DB.DAO.DBFoodDAO;
import com.normetix.DB.DAO.DBFoodDAO_Impl;
import com.normetix.DB.DAO.DBWorkoutDAO;
import com.normetix.DB.DAO.DBWorkoutDAO_Impl;
import com.normetix.DB.DAO.RecentVideoDAO;
import com.normetix.DB.DAO.RecentVideoDAO_Impl;
import com.normetix.DB.DAO.ReminderValueDAO;
import com.normetix.DB.DAO.ReminderValueDAO_Impl;
import com.normetix.DB.DAO.UserMealDAO;
import com.normetix.DB.DAO.UserMealDAO_Impl;
import com.normetix.DB.DAO.UserWaterDAO;
import com.normetix.DB.DAO.UserWaterDAO_Impl;
import com.normetix.DB.DAO.UserWeightDAO;
import com.normetix.DB.DAO.UserWeightDAO_Impl;
import com.normetix.DB.DAO.UserWorkoutDAO;
import com.normetix.DB.DAO.UserWorkoutDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseDB_Impl extends BaseDB {
    // Each DAO cache stays null until its accessor first runs and never changes after that;
    // volatile lets the accessor's unlocked first read see a DAO that was fully built inside the
    // synchronized block.
    private volatile UserMealDAO _userMealDAO;

    private volatile DBFoodDAO _dBFoodDAO;

    private volatile DBWorkoutDAO _dBWorkoutDAO;

    private volatile UserWaterDAO _userWaterDAO;

    private volatile UserWeightDAO _userWeightDAO;

    private volatile UserWorkoutDAO _userWorkoutDAO;

    private volatile ReminderValueDAO _reminderValueDAO;

    private volatile RecentVideoDAO _recentVideoDAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 7 passed to the delegate is the schema version; opening a file stored at a lower
        // version makes Room run the registered migrations and then validateMigration, and a
        // change to any table here needs this number raised along with a migration.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // totalCal is the only dbUserMeal column left nullable, and validateMigration
                // expects it the same way (notNull false); the dbUserWorkout table further down
                // declares its own totalCal as NOT NULL, so the two columns differ on purpose.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbUserMeal` (`statusCode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `userId` TEXT NOT NULL, `fId` TEXT NOT NULL, `name` TEXT NOT NULL, `subId` TEXT NOT NULL, `unit` TEXT NOT NULL, `in_grams` TEXT NOT NULL, `calories` REAL NOT NULL, `totalCal` REAL, `protein` REAL NOT NULL, `carbs` REAL NOT NULL, `fats` REAL NOT NULL, `fiber` REAL NOT NULL, `quantity` TEXT NOT NULL, `mealType` TEXT NOT NULL, `date` TEXT NOT NULL, `status` TEXT NOT NULL, `uploadStatus` TEXT NOT NULL, `time` TEXT NOT NULL, `updated_at` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbFood` (`statusCode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `foodId` TEXT NOT NULL, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `keywords` TEXT NOT NULL, `status` TEXT NOT NULL, `mealType` TEXT NOT NULL, `units` TEXT NOT NULL, `diet_preference_name` TEXT NOT NULL, `food_type_name` TEXT NOT NULL, `preferred_cuisine_name` TEXT NOT NULL, `diet_preference` TEXT NOT NULL, `food_type` TEXT NOT NULL, `preferred_cuisine` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `updated` TEXT NOT NULL)");
                // The workout id column here is spelled workOutId, while dbUserWorkout spells it
                // workoutId; every query and the validation map must use the exact spelling of
                // their own table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbWorkout` (`statusCode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workOutId` TEXT NOT NULL, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `status` TEXT NOT NULL, `type` TEXT NOT NULL, `fields` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbUserWater` (`statusCode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `totalGlass` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `status` TEXT NOT NULL, `uploadStatus` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbUserWeight` (`statusCode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `weight` REAL NOT NULL, `uuid` TEXT NOT NULL, `date` TEXT NOT NULL, `content` TEXT NOT NULL, `status` TEXT NOT NULL, `uploadStatus` TEXT NOT NULL, `time` TEXT NOT NULL)");
                // select is an SQL keyword, and the backtick quoting is what lets it serve as a
                // column name; any hand-written SQL against this table must quote it the same way.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbUserWorkout` (`statusCode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `userId` TEXT NOT NULL, `workoutId` TEXT NOT NULL, `name` TEXT NOT NULL, `select` TEXT NOT NULL, `unit` TEXT NOT NULL, `measurement` TEXT NOT NULL, `steps` TEXT NOT NULL, `calories` REAL NOT NULL, `totalCal` REAL NOT NULL, `timeInMin` INTEGER NOT NULL, `date` TEXT NOT NULL, `status` TEXT NOT NULL, `workoutType` TEXT NOT NULL, `uploadStatus` TEXT NOT NULL, `time` TEXT NOT NULL, `type` TEXT NOT NULL)");
                // dbReminderValues and dbRecentVideoValues have no statusCode column, unlike the
                // six other tables, and their validation maps hold only the columns listed here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbReminderValues` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `waterIntervalIndex` INTEGER NOT NULL, `waterRemindMeRTimes` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `dbRecentVideoValues` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `video_id` TEXT NOT NULL, `stop_time` TEXT NOT NULL, `status` TEXT NOT NULL)");
                // room_master_table holds one row with id 42, whose identity_hash Room compares
                // with the first hash passed to RoomOpenHelper when a connection opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE overwrites the row with id 42, so a rebuild after
                // dropAllTables, which leaves room_master_table in place, still ends with exactly
                // one hash row; the literal has to stay equal to the first string passed to
                // RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c5488dcb1e5f6b6c20d30d7e2be82f4c\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `dbUserMeal`");
                _db.execSQL("DROP TABLE IF EXISTS `dbFood`");
                _db.execSQL("DROP TABLE IF EXISTS `dbWorkout`");
                _db.execSQL("DROP TABLE IF EXISTS `dbUserWater`");
                _db.execSQL("DROP TABLE IF EXISTS `dbUserWeight`");
                _db.execSQL("DROP TABLE IF EXISTS `dbUserWorkout`");
                _db.execSQL("DROP TABLE IF EXISTS `dbReminderValues`");
                _db.execSQL("DROP TABLE IF EXISTS `dbRecentVideoValues`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // Sets up the InvalidationTracker from createInvalidationTracker on this
                // connection; this must happen before the callbacks run so that writes they make
                // are tracked.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The initial size of 22 equals the number of dbUserMeal columns in the CREATE
                // TABLE statement; each entry records the column name, its SQL type, whether it is
                // NOT NULL and its position in the primary key.
                final HashMap<String, TableInfo.Column> _columnsDbUserMeal = new HashMap<String, TableInfo.Column>(22);
                _columnsDbUserMeal.put("statusCode", new TableInfo.Column("statusCode", "INTEGER", true, 0));
                // The trailing 1 marks id as the first and only primary-key column, and 0 on every
                // other column means it is not part of the key; the same pattern repeats in each
                // table below.
                _columnsDbUserMeal.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbUserMeal.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0));
                _columnsDbUserMeal.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsDbUserMeal.put("fId", new TableInfo.Column("fId", "TEXT", true, 0));
                _columnsDbUserMeal.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsDbUserMeal.put("subId", new TableInfo.Column("subId", "TEXT", true, 0));
                _columnsDbUserMeal.put("unit", new TableInfo.Column("unit", "TEXT", true, 0));
                _columnsDbUserMeal.put("in_grams", new TableInfo.Column("in_grams", "TEXT", true, 0));
                _columnsDbUserMeal.put("calories", new TableInfo.Column("calories", "REAL", true, 0));
                _columnsDbUserMeal.put("totalCal", new TableInfo.Column("totalCal", "REAL", false, 0));
                _columnsDbUserMeal.put("protein", new TableInfo.Column("protein", "REAL", true, 0));
                _columnsDbUserMeal.put("carbs", new TableInfo.Column("carbs", "REAL", true, 0));
                _columnsDbUserMeal.put("fats", new TableInfo.Column("fats", "REAL", true, 0));
                _columnsDbUserMeal.put("fiber", new TableInfo.Column("fiber", "REAL", true, 0));
                _columnsDbUserMeal.put("quantity", new TableInfo.Column("quantity", "TEXT", true, 0));
                _columnsDbUserMeal.put("mealType", new TableInfo.Column("mealType", "TEXT", true, 0));
                _columnsDbUserMeal.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                _columnsDbUserMeal.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                _columnsDbUserMeal.put("uploadStatus", new TableInfo.Column("uploadStatus", "TEXT", true, 0));
                _columnsDbUserMeal.put("time", new TableInfo.Column("time", "TEXT", true, 0));
                _columnsDbUserMeal.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0));
                // The empty foreign-key and index sets mean the table is expected to have neither;
                // a migration that adds an index to dbUserMeal would therefore fail this check
                // until the index is added here too.
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbUserMeal = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbUserMeal = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbUserMeal = new TableInfo("dbUserMeal", _columnsDbUserMeal, _foreignKeysDbUserMeal, _indicesDbUserMeal);
                // TableInfo.read reads the columns, foreign keys and indices that SQLite reports
                // for the named table on the migrated connection.
                final TableInfo _existingDbUserMeal = TableInfo.read(_db, "dbUserMeal");
                // Any difference fails the check: for example, if a migration from version 6
                // created totalCal as REAL NOT NULL, the read column has notNull true while the
                // expected one has false, and the exception prints both descriptions.
                if (! _infoDbUserMeal.equals(_existingDbUserMeal)) {
                    throw new IllegalStateException("Migration didn't properly handle dbUserMeal(com.normetix.DB.Entity.DBUserMeal).\n"
                            + " Expected:\n" + _infoDbUserMeal + "\n"
                            + " Found:\n" + _existingDbUserMeal);
                }
                // dbFood expects 17 columns, every one NOT NULL, with id as the only primary key,
                // just as its CREATE TABLE statement declares.
                final HashMap<String, TableInfo.Column> _columnsDbFood = new HashMap<String, TableInfo.Column>(17);
                _columnsDbFood.put("statusCode", new TableInfo.Column("statusCode", "INTEGER", true, 0));
                _columnsDbFood.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbFood.put("foodId", new TableInfo.Column("foodId", "TEXT", true, 0));
                _columnsDbFood.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsDbFood.put("image", new TableInfo.Column("image", "TEXT", true, 0));
                _columnsDbFood.put("keywords", new TableInfo.Column("keywords", "TEXT", true, 0));
                _columnsDbFood.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                _columnsDbFood.put("mealType", new TableInfo.Column("mealType", "TEXT", true, 0));
                _columnsDbFood.put("units", new TableInfo.Column("units", "TEXT", true, 0));
                _columnsDbFood.put("diet_preference_name", new TableInfo.Column("diet_preference_name", "TEXT", true, 0));
                _columnsDbFood.put("food_type_name", new TableInfo.Column("food_type_name", "TEXT", true, 0));
                _columnsDbFood.put("preferred_cuisine_name", new TableInfo.Column("preferred_cuisine_name", "TEXT", true, 0));
                _columnsDbFood.put("diet_preference", new TableInfo.Column("diet_preference", "TEXT", true, 0));
                _columnsDbFood.put("food_type", new TableInfo.Column("food_type", "TEXT", true, 0));
                _columnsDbFood.put("preferred_cuisine", new TableInfo.Column("preferred_cuisine", "TEXT", true, 0));
                _columnsDbFood.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0));
                _columnsDbFood.put("updated", new TableInfo.Column("updated", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbFood = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbFood = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbFood = new TableInfo("dbFood", _columnsDbFood, _foreignKeysDbFood, _indicesDbFood);
                final TableInfo _existingDbFood = TableInfo.read(_db, "dbFood");
                if (! _infoDbFood.equals(_existingDbFood)) {
                    throw new IllegalStateException("Migration didn't properly handle dbFood(com.normetix.DB.Entity.DBFood).\n"
                            + " Expected:\n" + _infoDbFood + "\n"
                            + " Found:\n" + _existingDbFood);
                }
                // dbWorkout expects 8 columns; fields, like the other text columns, is stored as
                // plain TEXT, so whatever structure it holds is handled outside SQLite.
                final HashMap<String, TableInfo.Column> _columnsDbWorkout = new HashMap<String, TableInfo.Column>(8);
                _columnsDbWorkout.put("statusCode", new TableInfo.Column("statusCode", "INTEGER", true, 0));
                _columnsDbWorkout.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbWorkout.put("workOutId", new TableInfo.Column("workOutId", "TEXT", true, 0));
                _columnsDbWorkout.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsDbWorkout.put("image", new TableInfo.Column("image", "TEXT", true, 0));
                _columnsDbWorkout.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                _columnsDbWorkout.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                _columnsDbWorkout.put("fields", new TableInfo.Column("fields", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbWorkout = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbWorkout = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbWorkout = new TableInfo("dbWorkout", _columnsDbWorkout, _foreignKeysDbWorkout, _indicesDbWorkout);
                final TableInfo _existingDbWorkout = TableInfo.read(_db, "dbWorkout");
                if (! _infoDbWorkout.equals(_existingDbWorkout)) {
                    throw new IllegalStateException("Migration didn't properly handle dbWorkout(com.normetix.DB.Entity.DBWorkout).\n"
                            + " Expected:\n" + _infoDbWorkout + "\n"
                            + " Found:\n" + _existingDbWorkout);
                }
                // dbUserWater keeps totalGlass as a NOT NULL INTEGER next to the text columns it
                // shares with the other user tables (uuid, status, uploadStatus, date and time).
                final HashMap<String, TableInfo.Column> _columnsDbUserWater = new HashMap<String, TableInfo.Column>(9);
                _columnsDbUserWater.put("statusCode", new TableInfo.Column("statusCode", "INTEGER", true, 0));
                _columnsDbUserWater.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbUserWater.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsDbUserWater.put("totalGlass", new TableInfo.Column("totalGlass", "INTEGER", true, 0));
                _columnsDbUserWater.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0));
                _columnsDbUserWater.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                _columnsDbUserWater.put("uploadStatus", new TableInfo.Column("uploadStatus", "TEXT", true, 0));
                _columnsDbUserWater.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                _columnsDbUserWater.put("time", new TableInfo.Column("time", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbUserWater = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbUserWater = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbUserWater = new TableInfo("dbUserWater", _columnsDbUserWater, _foreignKeysDbUserWater, _indicesDbUserWater);
                final TableInfo _existingDbUserWater = TableInfo.read(_db, "dbUserWater");
                if (! _infoDbUserWater.equals(_existingDbUserWater)) {
                    throw new IllegalStateException("Migration didn't properly handle dbUserWater(com.normetix.DB.Entity.DBUserWater).\n"
                            + " Expected:\n" + _infoDbUserWater + "\n"
                            + " Found:\n" + _existingDbUserWater);
                }
                // dbUserWeight stores weight as REAL and has the extra content column; its 10
                // entries must stay in step with its CREATE TABLE statement.
                final HashMap<String, TableInfo.Column> _columnsDbUserWeight = new HashMap<String, TableInfo.Column>(10);
                _columnsDbUserWeight.put("statusCode", new TableInfo.Column("statusCode", "INTEGER", true, 0));
                _columnsDbUserWeight.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbUserWeight.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsDbUserWeight.put("weight", new TableInfo.Column("weight", "REAL", true, 0));
                _columnsDbUserWeight.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0));
                _columnsDbUserWeight.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                _columnsDbUserWeight.put("content", new TableInfo.Column("content", "TEXT", true, 0));
                _columnsDbUserWeight.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                _columnsDbUserWeight.put("uploadStatus", new TableInfo.Column("uploadStatus", "TEXT", true, 0));
                _columnsDbUserWeight.put("time", new TableInfo.Column("time", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbUserWeight = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbUserWeight = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbUserWeight = new TableInfo("dbUserWeight", _columnsDbUserWeight, _foreignKeysDbUserWeight, _indicesDbUserWeight);
                final TableInfo _existingDbUserWeight = TableInfo.read(_db, "dbUserWeight");
                if (! _infoDbUserWeight.equals(_existingDbUserWeight)) {
                    throw new IllegalStateException("Migration didn't properly handle dbUserWeight(com.normetix.DB.Entity.DBUserWeight).\n"
                            + " Expected:\n" + _infoDbUserWeight + "\n"
                            + " Found:\n" + _existingDbUserWeight);
                }
                // dbUserWorkout expects 19 columns, including the quoted select column and
                // timeInMin as an INTEGER.
                final HashMap<String, TableInfo.Column> _columnsDbUserWorkout = new HashMap<String, TableInfo.Column>(19);
                _columnsDbUserWorkout.put("statusCode", new TableInfo.Column("statusCode", "INTEGER", true, 0));
                _columnsDbUserWorkout.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbUserWorkout.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0));
                _columnsDbUserWorkout.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsDbUserWorkout.put("workoutId", new TableInfo.Column("workoutId", "TEXT", true, 0));
                _columnsDbUserWorkout.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsDbUserWorkout.put("select", new TableInfo.Column("select", "TEXT", true, 0));
                _columnsDbUserWorkout.put("unit", new TableInfo.Column("unit", "TEXT", true, 0));
                _columnsDbUserWorkout.put("measurement", new TableInfo.Column("measurement", "TEXT", true, 0));
                _columnsDbUserWorkout.put("steps", new TableInfo.Column("steps", "TEXT", true, 0));
                _columnsDbUserWorkout.put("calories", new TableInfo.Column("calories", "REAL", true, 0));
                // Unlike the column of the same name in dbUserMeal, this totalCal is NOT NULL, and
                // a migration must declare it that way.
                _columnsDbUserWorkout.put("totalCal", new TableInfo.Column("totalCal", "REAL", true, 0));
                _columnsDbUserWorkout.put("timeInMin", new TableInfo.Column("timeInMin", "INTEGER", true, 0));
                _columnsDbUserWorkout.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                _columnsDbUserWorkout.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                _columnsDbUserWorkout.put("workoutType", new TableInfo.Column("workoutType", "TEXT", true, 0));
                _columnsDbUserWorkout.put("uploadStatus", new TableInfo.Column("uploadStatus", "TEXT", true, 0));
                _columnsDbUserWorkout.put("time", new TableInfo.Column("time", "TEXT", true, 0));
                _columnsDbUserWorkout.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbUserWorkout = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbUserWorkout = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbUserWorkout = new TableInfo("dbUserWorkout", _columnsDbUserWorkout, _foreignKeysDbUserWorkout, _indicesDbUserWorkout);
                final TableInfo _existingDbUserWorkout = TableInfo.read(_db, "dbUserWorkout");
                if (! _infoDbUserWorkout.equals(_existingDbUserWorkout)) {
                    throw new IllegalStateException("Migration didn't properly handle dbUserWorkout(com.normetix.DB.Entity.DBUserWorkout).\n"
                            + " Expected:\n" + _infoDbUserWorkout + "\n"
                            + " Found:\n" + _existingDbUserWorkout);
                }
                // dbReminderValues has only the id and two INTEGER columns and no statusCode, so
                // its expected map holds 3 entries.
                final HashMap<String, TableInfo.Column> _columnsDbReminderValues = new HashMap<String, TableInfo.Column>(3);
                _columnsDbReminderValues.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbReminderValues.put("waterIntervalIndex", new TableInfo.Column("waterIntervalIndex", "INTEGER", true, 0));
                _columnsDbReminderValues.put("waterRemindMeRTimes", new TableInfo.Column("waterRemindMeRTimes", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbReminderValues = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbReminderValues = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbReminderValues = new TableInfo("dbReminderValues", _columnsDbReminderValues, _foreignKeysDbReminderValues, _indicesDbReminderValues);
                final TableInfo _existingDbReminderValues = TableInfo.read(_db, "dbReminderValues");
                if (! _infoDbReminderValues.equals(_existingDbReminderValues)) {
                    throw new IllegalStateException("Migration didn't properly handle dbReminderValues(com.normetix.DB.Entity.DBReminderValues).\n"
                            + " Expected:\n" + _infoDbReminderValues + "\n"
                            + " Found:\n" + _existingDbReminderValues);
                }
                // The last table checked; if it matches, validateMigration returns normally and
                // Room goes on to record the new identity hash and open the database.
                final HashMap<String, TableInfo.Column> _columnsDbRecentVideoValues = new HashMap<String, TableInfo.Column>(4);
                _columnsDbRecentVideoValues.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDbRecentVideoValues.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 0));
                _columnsDbRecentVideoValues.put("stop_time", new TableInfo.Column("stop_time", "TEXT", true, 0));
                _columnsDbRecentVideoValues.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbRecentVideoValues = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbRecentVideoValues = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbRecentVideoValues = new TableInfo("dbRecentVideoValues", _columnsDbRecentVideoValues, _foreignKeysDbRecentVideoValues, _indicesDbRecentVideoValues);
                final TableInfo _existingDbRecentVideoValues = TableInfo.read(_db, "dbRecentVideoValues");
                if (! _infoDbRecentVideoValues.equals(_existingDbRecentVideoValues)) {
                    throw new IllegalStateException("Migration didn't properly handle dbRecentVideoValues(com.normetix.DB.Entity.DBRecentVideoValues).\n"
                            + " Expected:\n" + _infoDbRecentVideoValues + "\n"
                            + " Found:\n" + _existingDbRecentVideoValues);
                }
            }
        }, "c5488dcb1e5f6b6c20d30d7e2be82f4c", "ef97eb3e0c4e6359612f8e9015657c76");
        // Combines the context and file name from the Room configuration with the callback above,
        // so every open, create or upgrade of this file goes through RoomOpenHelper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the configuration, which lets the builder swap the SQLite
        // implementation without any change to this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "dbUserMeal","dbFood","dbWorkout","dbUserWater","dbUserWeight","dbUserWorkout","dbReminderValues","dbRecentVideoValues");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the database allows main-thread queries,
        // because the deletes and the VACUUM below can take a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Running all eight deletes in one transaction makes them succeed or fail as a group,
            // and observers see one change instead of eight.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `dbUserMeal`");
            _db.execSQL("DELETE FROM `dbFood`");
            _db.execSQL("DELETE FROM `dbWorkout`");
            _db.execSQL("DELETE FROM `dbUserWater`");
            _db.execSQL("DELETE FROM `dbUserWeight`");
            _db.execSQL("DELETE FROM `dbUserWorkout`");
            _db.execSQL("DELETE FROM `dbReminderValues`");
            _db.execSQL("DELETE FROM `dbRecentVideoValues`");
            // If a delete throws, this line is skipped, and endTransaction then rolls back all the
            // deletes made so far.
            super.setTransactionSuccessful();
        } finally {
            // Ending the transaction in finally releases the connection's transaction whether or
            // not the deletes succeeded, so the steps after it never run inside an open
            // transaction started here.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main file; the cursor is
            // closed right away because the result rows are not needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection, for example when this method was called from
            // inside runInTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserMealDAO userMealsDAO() {
        if (_userMealDAO != null) {
            return _userMealDAO;
        } else {
            // Locks on the database object itself, which every DAO accessor here shares, so first
            // calls to different accessors wait for one another only briefly.
            synchronized(this) {
                // A second null check is needed because another thread may have built the DAO
                // while this one waited for the lock.
                if(_userMealDAO == null) {
                    _userMealDAO = new UserMealDAO_Impl(this);
                }
                return _userMealDAO;
            }
        }
    }

    @Override
    public DBFoodDAO foodDAO() {
        if (_dBFoodDAO != null) {
            return _dBFoodDAO;
        } else {
            synchronized(this) {
                if(_dBFoodDAO == null) {
                    _dBFoodDAO = new DBFoodDAO_Impl(this);
                }
                return _dBFoodDAO;
            }
        }
    }

    @Override
    public DBWorkoutDAO workoutDAO() {
        if (_dBWorkoutDAO != null) {
            return _dBWorkoutDAO;
        } else {
            synchronized(this) {
                if(_dBWorkoutDAO == null) {
                    _dBWorkoutDAO = new DBWorkoutDAO_Impl(this);
                }
                return _dBWorkoutDAO;
            }
        }
    }

    @Override
    public UserWaterDAO userWaterDAO() {
        if (_userWaterDAO != null) {
            return _userWaterDAO;
        } else {
            synchronized(this) {
                if(_userWaterDAO == null) {
                    _userWaterDAO = new UserWaterDAO_Impl(this);
                }
                return _userWaterDAO;
            }
        }
    }

    @Override
    public UserWeightDAO userWeightDAO() {
        if (_userWeightDAO != null) {
            return _userWeightDAO;
        } else {
            synchronized(this) {
                if(_userWeightDAO == null) {
                    _userWeightDAO = new UserWeightDAO_Impl(this);
                }
                return _userWeightDAO;
            }
        }
    }

    @Override
    public UserWorkoutDAO userWorkoutDAO() {
        if (_userWorkoutDAO != null) {
            return _userWorkoutDAO;
        } else {
            synchronized(this) {
                if(_userWorkoutDAO == null) {
                    _userWorkoutDAO = new UserWorkoutDAO_Impl(this);
                }
                return _userWorkoutDAO;
            }
        }
    }

    @Override
    public ReminderValueDAO reminderDAO() {
        if (_reminderValueDAO != null) {
            return _reminderValueDAO;
        } else {
            synchronized(this) {
                if(_reminderValueDAO == null) {
                    _reminderValueDAO = new ReminderValueDAO_Impl(this);
                }
                return _reminderValueDAO;
            }
        }
    }

    @Override
    public RecentVideoDAO recentVideoDAO() {
        if (_recentVideoDAO != null) {
            return _recentVideoDAO;
        } else {
            synchronized(this) {
                if(_recentVideoDAO == null) {
                    _recentVideoDAO = new RecentVideoDAO_Impl(this);
                }
                return _recentVideoDAO;
            }
        }
    }
}
