/*
 * Ships a prebuilt SQLite food file inside the app assets and runs raw SQL against it. On
 * construction the helper checks whether the file exists in the app's database directory, copies
 * it from assets if not, and records the result in isDatabaseExists. Each query method opens its
 * own read-write handle directly with SQLiteDatabase.openDatabase, which bypasses onCreate and
 * onUpgrade. deleteAllFood closes the handle again, while getAllFood leaves it open for the
 * returned cursor, so the caller closes the helper when done reading.
 */
package com.normetix.DB

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo

class DataBaseHelper(private val context: Context) :
    SQLiteOpenHelper(context, dbName, null, dbVersionNumber) {

    private var dataBase: SQLiteDatabase? = null
    private var isDatabaseExists = false

    init {
        if (checkDatabase()) {
            Log.e("-----", "Database exist")
            isDatabaseExists = true
        } else {
            isDatabaseExists = false
            Log.e("-----", "Database doesn't exist")
            createDatabase()
        }
    }

    /**
     * Left empty because the schema arrives inside the copied asset file.
     */
    override fun onCreate(db: SQLiteDatabase?) {
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    private fun createDatabase() {
        copyDatabase()
    }

    private fun checkDatabase(): Boolean {
        return File(context.getDatabasePath(dbName).path).exists()
    }

    // Copies the bundled database from the assets into the app's database directory
    private fun copyDatabase() {
        val newFile = File(context.getDatabasePath(dbName).path)
        // Creates the database directory, which may not exist yet on a fresh install, before the
        // output file is opened.
        newFile.parentFile?.mkdirs()
        // use closes both streams even if copyTo throws, and copyTo returns the number of bytes
        // written.
        context.assets.open(dbName).use { assetStream ->
            FileOutputStream(newFile).use { outputStream ->
                val bytesCopied = assetStream.copyTo(outputStream)
                Log.e("bytesCopied", bytesCopied.toString())
                outputStream.flush()
            }
        }
    }

    private fun openDatabase() {
        val path = context.getDatabasePath(dbName)
        dataBase = SQLiteDatabase.openDatabase(path.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    /**
     * A false value means this instance copied the asset during construction.
     */
    fun checkDatabaseExists(): Boolean {
        return isDatabaseExists
    }

    fun deleteAllFood(sql: String) {
        openDatabase()
        try {
            dataBase!!.execSQL(sql)
            Log.i("Inside execCursorQuery", sql)
        } catch (e: Exception) {
            Log.i("Inside exception", e.message)
        }
        close()
    }

    /**
     * Returns null if rawQuery throws, and the exception is only logged.
     */
    fun getAllFood(sql: String): Cursor? {
        openDatabase()
        var cursor: Cursor? = null
        try {
            cursor = dataBase!!.rawQuery(sql, null)
            Log.i("Inside execCursorQuery", sql)
        } catch (e: Exception) {
            Log.i("Inside exception", e.message)
        }
        return cursor
    }


    override fun close() {
        dataBase?.close()
        super.close()
    }

}
