/*
 * Wraps one SQLite table, songs, stored in songs.db at schema version 1. insertSongs writes four
 * fixed rows, and getItemByCat reads back the name and file of one category as Song objects in id
 * order. insertSongs never checks for rows that are already there, so calling it twice duplicates
 * every tone; deleteAllSongs empties the table first when a fresh reseed is needed.
 */
package com.soldenia.keyboardforiphone13.SqLiteDbHelper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The song table: each bundled tone's name, its file in res/raw and its category.
 */
class SongHelper(context: Context) : SQLiteOpenHelper(context, "songs.db", null, 1) {

    class Song(val name: String, val file: String)

    override fun onCreate(db: SQLiteDatabase) {
        /**
         * With no id given, SQLite assigns one in insert order, and getItemByCat relies on that
         * order.
         */
        db.execSQL("CREATE TABLE songs (id INTEGER PRIMARY KEY, name TEXT, file TEXT, category INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun deleteAllSongs() {
        writableDatabase.delete("songs", null, null)
    }

    /** Adds the tones bundled in res/raw. */
    fun insertSongs() {
        // Category 1 holds the three plain beeps and category 2 holds only the alert, so
        // getItemByCat("1") returns three songs.
        val songs = listOf(
            Triple("Low Beep", "beep_low", 1),
            Triple("Mid Beep", "beep_mid", 1),
            Triple("High Beep", "beep_high", 1),
            Triple("Alert Beep", "beep_alert", 2)
        )
        for ((name, file, category) in songs) {
            val values = ContentValues()
            values.put("name", name)
            values.put("file", file)
            values.put("category", category)
            writableDatabase.insert("songs", null, values)
        }
    }

    /**
     * The category arrives as text and is bound as a selection argument. A category with no rows
     * gives an empty list.
     */
    fun getItemByCat(category: String): ArrayList<Song> {
        val songs = ArrayList<Song>()
        readableDatabase.query(
            "songs", arrayOf("name", "file"), "category = ?", arrayOf(category), null, null, "id"
        ).use { cursor ->
            while (cursor.moveToNext()) songs.add(Song(cursor.getString(0), cursor.getString(1)))
        }
        return songs
    }
}
