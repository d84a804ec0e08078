/*
 * Stores favorites in one SQLite table, where each row links a sound id to a hero id under an
 * auto-increment key. The insert and delete methods write through writableDatabase. The two
 * getters read through readableDatabase, turn cursor rows into FavoriteModel objects and close the
 * cursor before returning.
 */
package com.daltevo.overvoice

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context?): SQLiteOpenHelper(context, DATABASE_NAME, null,
    DATABASE_VERSION
) {

    companion object{
        const val DATABASE_NAME = "OverVoice.db"
        /**
         * Raising this number drops and recreates the table on the next open, losing stored
         * favorites.
         */
        const val DATABASE_VERSION = 5
        private const val SQL_CREATE = "CREATE TABLE ${DBContract.FavoriteEntry.TABLE_NAME} (" +
                "${DBContract.FavoriteEntry.FAVORITE_ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "${DBContract.FavoriteEntry.SOUND_ID} INTEGER, " +
                "${DBContract.FavoriteEntry.HERO_ID} INTEGER)"
        private const val SQL_DELETE = "DROP TABLE IF EXISTS ${DBContract.FavoriteEntry.TABLE_NAME}"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(SQL_CREATE)
    }

    /**
     * Upgrades keep no data: the table is dropped, then rebuilt through onCreate.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL(SQL_DELETE)
        onCreate(db)
    }

    /**
     * favId is not written, so SQLite assigns the next key, and a FavoriteModel with a null favId
     * can be inserted.
     */
    fun insertFavorite(favorite: FavoriteModel){
        var values = ContentValues()
        values.put(DBContract.FavoriteEntry.SOUND_ID, favorite.soundId)
        values.put(DBContract.FavoriteEntry.HERO_ID, favorite.heroId)
        writableDatabase.insert(DBContract.FavoriteEntry.TABLE_NAME, null, values)
    }

    fun deleteFavorite(favId: Int){
        // The argument is digits only and has no wildcards, so LIKE matches only the exact id.
        val whereClause = "${DBContract.FavoriteEntry.FAVORITE_ID} LIKE ?"
        val ids = arrayOf(favId.toString())
        writableDatabase.delete(DBContract.FavoriteEntry.TABLE_NAME, whereClause, ids)
    }

    /**
     * Removes every row for the sound, so duplicates left by repeated inserts all go.
     */
    fun deleteFavoriteBySoundId(soundId: Int) {
        val whereClause = "${DBContract.FavoriteEntry.SOUND_ID} LIKE ?"
        val ids = arrayOf(soundId.toString())
        writableDatabase.delete(DBContract.FavoriteEntry.TABLE_NAME, whereClause, ids)
    }

    fun getAllFavorites(): ArrayList<FavoriteModel>{
        var favList = arrayListOf<FavoriteModel>()
        // Reads all columns of every row, with no ordering given.
        var cursor = readableDatabase.query(DBContract.FavoriteEntry.TABLE_NAME, null, null, null, null, null, null)
        while (cursor.moveToNext()){
            var favId = cursor.getInt(cursor.getColumnIndex(DBContract.FavoriteEntry.FAVORITE_ID))
            var soundID = cursor.getInt(cursor.getColumnIndex(DBContract.FavoriteEntry.SOUND_ID))
            var heroID = cursor.getInt(cursor.getColumnIndex(DBContract.FavoriteEntry.HERO_ID))
            var item = FavoriteModel(favId, soundID, heroID)
            favList.add(item)
        }
        cursor.close()
        return favList
    }

    /**
     * Returns the first matching row only, or null when the sound has no favorite; any later
     * duplicates are ignored.
     */
    fun getFavoriteBySoundId(id: Int): FavoriteModel?{
        var fav: FavoriteModel? = null
        val whereClause = "${DBContract.FavoriteEntry.SOUND_ID} = ?"
        val ids = arrayOf(id.toString())
        val cursor = readableDatabase.query(DBContract.FavoriteEntry.TABLE_NAME, null, whereClause, ids, null, null, null)
        if(cursor.moveToFirst()) {
            var favId = cursor.getInt(cursor.getColumnIndex(DBContract.FavoriteEntry.FAVORITE_ID))
            var soundId = cursor.getInt(cursor.getColumnIndex(DBContract.FavoriteEntry.SOUND_ID))
            var heroId = cursor.getInt(cursor.getColumnIndex(DBContract.FavoriteEntry.HERO_ID))
            fav = FavoriteModel(favId, soundId, heroId)
        }
        cursor.close()
        return fav
    }
}
