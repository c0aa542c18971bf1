/*
 * Stores one expiration time per app-data file path in a SQLite table; every read or write goes
 * through withDatabase, which opens the database for that call only and closes it afterwards.
 */
package yo.lib.mp.model.appdata

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import rs.core.AppContext
import yo.sqldelight.AppdataFileEntity

/**
 * Keeps the [AppdataFileEntity] records in the app's SQLite database "appdata.db"; each call opens and closes it.
 */
object AppdataFileDatabase {
    /**
     * Opening the writable database creates the file and the table on first use; use closes the
     * helper, and the database with it, once block returns.
     */
    private fun <T> withDatabase(block: (SQLiteDatabase) -> T): T {
        val helper = object : SQLiteOpenHelper(AppContext.getContext(), "appdata.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE appdata_file (path TEXT NOT NULL PRIMARY KEY, expirationTime TEXT NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
        return helper.use { block(it.writableDatabase) }
    }

    fun selectAll(): List<AppdataFileEntity> = withDatabase { db ->
        val list = ArrayList<AppdataFileEntity>()
        // Columns are read by position in the SELECT order; an empty table gives an empty list.
        db.rawQuery("SELECT path, expirationTime FROM appdata_file", null).use { c ->
            while (c.moveToNext()) list.add(AppdataFileEntity(c.getString(0), c.getString(1)))
        }
        list
    }

    /**
     * Path is the primary key, so inserting a path already stored replaces its expiration time
     * instead of failing.
     */
    fun insert(entity: AppdataFileEntity) = withDatabase { db ->
        db.execSQL(
            "INSERT OR REPLACE INTO appdata_file (path, expirationTime) VALUES (?, ?)",
            arrayOf(entity.path, entity.expirationTime),
        )
    }

    fun delete(path: String) = withDatabase { db ->
        db.execSQL("DELETE FROM appdata_file WHERE path = ?", arrayOf(path))
    }
}
